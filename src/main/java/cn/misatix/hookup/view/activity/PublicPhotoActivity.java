/*
 * Edits a fixed grid of photo slots and hands the whole list to the presenter on Save. Both photo
 * sources end in the same crop launcher: the album path passes the picked file's URI, and the
 * camera path first captures into a cache file and passes that URI on. Whichever path starts
 * records the target slot in mCurrentIndex, and the crop result writes a fresh entry at that
 * position. The presenter answers through onUploadPhotoSuccess, which closes the screen with
 * RESULT_OK, or through onAvatarCheckFailed, which lets the user clear the rejected slots.
 */
package cn.misatix.hookup.view.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.misatix.hookup.R;
import cn.misatix.hookup.base.ui.BaseMvpActivity;
import cn.misatix.hookup.net.request.PublicPicUpdateReq;
import cn.misatix.hookup.net.response.UserDetail;
import cn.misatix.hookup.presenter.PublicPhotoPresenter;
import cn.misatix.hookup.presenter.contact.PublicPhotoContact;
import cn.misatix.hookup.utils.CompatPicPicker;
import cn.misatix.hookup.utils.L;
import cn.misatix.hookup.utils.SingleClickListener;
import cn.misatix.hookup.utils.UserUtil;
import cn.misatix.hookup.view.widget.CompatAlertDialog;
import cn.misatix.hookup.view.widget.CornerImageView;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.kongzue.dialogx.dialogs.CustomDialog;
import com.kongzue.dialogx.interfaces.OnBindView;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import de.hdodenhof.circleimageview.CircleImageView;
import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.RuntimePermissions;

/**
 * The user's public photos in six slots. Slots start from the cached user detail's photo URLs; a
 * new photo comes from the camera or the album through CropActivity and is kept as a local path
 * until Save uploads everything. A slot is replaced, never edited, so an upload key recorded on
 * an old entry cannot leak into a new photo.
 */
@RuntimePermissions
public class PublicPhotoActivity extends BaseMvpActivity<PublicPhotoContact.View, PublicPhotoPresenter>
        implements PublicPhotoContact.View {

    /**
     * The grid always holds exactly this many entries; an empty slot is an entry with neither URL
     * nor local path.
     */
    private static final int MAX_PHOTO = 6;
    /**
     * Backing list of the adapter; after initView entries are only replaced with set, never added
     * or removed, so positions stay 0 to 5.
     */
    private final List<PublicPicUpdateReq> mPhotos = new ArrayList<>();
    private BaseQuickAdapter<PublicPicUpdateReq, BaseViewHolder> mPhotoAdapter;
    /**
     * -1 until the first pick starts; a crop result arriving while it is still -1 is ignored.
     */
    private int mCurrentIndex = -1;
    /**
     * Kept because the capture result intent does not carry back the output location.
     */
    private Uri mTakePhotoUri;

    /**
     * Registered in a field initializer because result launchers must be registered before the
     * activity is started.
     */
    private final ActivityResultLauncher<Uri> mCropPhotoLauncher = registerForActivityResult(new ActivityResultContract<Uri, String>() {
        @NonNull
        @Override
        public Intent createIntent(@NonNull Context context, Uri input) {
            Intent intent = new Intent(PublicPhotoActivity.this, CropActivity.class);
            intent.putExtra("EXT_KEY_URI", input);
            return intent;
        }

        @Override
        public String parseResult(int resultCode, @Nullable Intent intent) {
            // A cancelled crop or a missing intent yields null, which the callback below ignores.
            if (resultCode == RESULT_OK && intent != null) {
                return intent.getStringExtra("EXT_KEY_COMPLETE_PHOTO_PATH");
            }
            return null;
        }
    }, path -> {
        if (path == null || mCurrentIndex < 0) return;
        // The new entry holds only the local path, so the previous photo's URL is dropped along
        // with it.
        mPhotos.set(mCurrentIndex, new PublicPicUpdateReq(null, path));
        mPhotoAdapter.notifyItemChanged(mCurrentIndex);
    });

    private final ActivityResultLauncher<Uri> mTakePhotoLauncher = registerForActivityResult(new ActivityResultContract<Uri, Uri>() {
        @NonNull
        @Override
        public Intent createIntent(@NonNull Context context, Uri input) {
            // With EXTRA_OUTPUT the camera app writes the full image to the given URI instead of
            // returning it in the intent.
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, input);
            // Saved at launch so parseResult, which only gets the result code, can return it.
            mTakePhotoUri = input;
            return intent;
        }

        @Override
        public Uri parseResult(int resultCode, @Nullable Intent intent) {
            return resultCode == RESULT_OK ? mTakePhotoUri : null;
        }
    }, uri -> {
        // A captured photo goes straight to cropping, and the crop result then fills the slot.
        if (uri != null) mCropPhotoLauncher.launch(uri);
    });

    @Override
    protected int contentView() {
        return R.layout.activity_public_photo;
    }

    @Override
    public PublicPhotoPresenter initPresenter() {
        return new PublicPhotoPresenter();
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        ConstraintLayout mTitleBarCl = findViewById(R.id.mTitleBarCl);
        ImageView mBackIv = findViewById(R.id.mBackIv);
        TextView mRightTv = findViewById(R.id.mRightTv);
        RecyclerView mPhotoRlv = findViewById(R.id.mPhotoRlv);
        // Adds the status bar height to the title bar's own top padding so its content sits below
        // the status bar.
        mTitleBarCl.setPadding(0, BarUtils.getStatusBarHeight() + mTitleBarCl.getPaddingTop(), 0, mTitleBarCl.getPaddingBottom());

        UserDetail userDetail = UserUtil.getInstance().latestUserDetail();
        // A missing user detail or URL list leaves every slot empty.
        List<String> urls = userDetail == null ? null : userDetail.getPublicPicUrl();
        for (int i = 0; i < MAX_PHOTO; i++) {
            // Fills slots in order from the URLs: with 4 URLs, slots 4 and 5 stay empty, and URLs
            // past the sixth are not shown.
            mPhotos.add(new PublicPicUpdateReq(urls != null && i < urls.size() ? urls.get(i) : null, null));
        }

        mPhotoAdapter = new BaseQuickAdapter<PublicPicUpdateReq, BaseViewHolder>(R.layout.item_public_photo, mPhotos) {
            @Override
            protected void convert(@NonNull BaseViewHolder holder, PublicPicUpdateReq item) {
                CornerImageView mPhotoIv = holder.getView(R.id.mPhotoIv);
                mPhotoIv.setRoundCorner(SizeUtils.dp2px(8));
                Object source = source(item);
                // A slot counts as empty only when it has neither a local file nor a URL.
                boolean empty = source == null;
                holder.setVisible(R.id.mAddIv, empty);
                holder.setVisible(R.id.mCloseIv, !empty);
                if (empty) {
                    // The view is reset explicitly because holders are recycled and could still
                    // show another slot's image.
                    mPhotoIv.setImageResource(R.color.C_F0F5FA);
                } else {
                    // Glide accepts either the File or the URL string that source returns.
                    Glide.with(PublicPhotoActivity.this).load(source).placeholder(R.color.C_F0F5FA).into(mPhotoIv);
                }
            }
        };
        // Registering the close icon sends its taps to the child listener instead of the item
        // click.
        mPhotoAdapter.addChildClickViewIds(R.id.mCloseIv);
        mPhotoAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            // Removing a photo leaves an empty slot in place, so the grid keeps its six cells.
            mPhotos.set(position, new PublicPicUpdateReq(null, null));
            mPhotoAdapter.notifyItemChanged(position);
        });
        // Any slot, filled or empty, opens the source dialog; the tapped entry itself is passed
        // on, not its position.
        mPhotoAdapter.setOnItemClickListener((adapter, view, position) -> showGetPhotoDialog(mPhotos.get(position)));
        mPhotoRlv.setLayoutManager(new GridLayoutManager(this, 3));
        mPhotoRlv.setAdapter(mPhotoAdapter);

        mBackIv.setOnClickListener(v -> finish());
        mRightTv.setVisibility(View.VISIBLE);
        mRightTv.setText(R.string.save);
        // Debounced, so a double tap does not send the list twice.
        mRightTv.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // The live list is passed, so it holds every slot change made up to this tap.
                mPresenter.updatePhoto(mPhotos);
            }
        });
    }

    /**
     * What Glide loads for a slot: its local file before upload, else its URL; null when empty.
     */
    private static Object source(PublicPicUpdateReq req) {
        return !TextUtils.isEmpty(req.getLocalPath()) ? new File(req.getLocalPath()) : req.getFullUrl();
    }

    private void showGetPhotoDialog(PublicPicUpdateReq req) {
        // Bottom sheet with three choices; each button dismisses it before acting.
        CustomDialog.show(new OnBindView<CustomDialog>(R.layout.dialog_get_photo) {
                    @Override
                    public void onBind(CustomDialog dialog, View v) {
                        v.findViewById(R.id.mTakePhotoTv).setOnClickListener(new SingleClickListener() {
                            @Override
                            protected void onSingleClick(View view) {
                                dialog.dismiss();
                                // Goes through PermissionsDispatcher, so the camera permission is
                                // requested first and getPhotoByCamera runs only once it is
                                // granted.
                                PublicPhotoActivityPermissionsDispatcher.getPhotoByCameraWithPermissionCheck(PublicPhotoActivity.this, req);
                            }
                        });
                        v.findViewById(R.id.mAlbumTv).setOnClickListener(new SingleClickListener() {
                            @Override
                            protected void onSingleClick(View view) {
                                dialog.dismiss();
                                // No permission check here, since the picker handles the storage
                                // request itself.
                                getPhotoByAlbum(req);
                            }
                        });
                        v.findViewById(R.id.mCancel).setOnClickListener(view -> dialog.dismiss());
                    }
                }).setCancelable(true)
                .setAlign(CustomDialog.ALIGN.BOTTOM)
                .setMaskColor(getResources().getColor(R.color.C_8C262626, null));
    }

    private void getPhotoByAlbum(PublicPicUpdateReq req) {
        CompatPicPicker.getInstance().pickSinglePicByGallery(itemList -> {
            // An empty list means the picker was cancelled.
            if (itemList.isEmpty()) return;
            String path = ((LocalMedia) itemList.get(0)).getPath();
            if (TextUtils.isEmpty(path)) return;
            File file = new File(path);
            // An existing file path becomes a file URI; a content-scheme string, or a path with no
            // file behind it, is parsed as given.
            Uri uri = FileUtils.isFileExists(file) && !path.startsWith("content") ? Uri.fromFile(file) : Uri.parse(path);
            // The slot is resolved from the entry at pick time; if no entry in the list matches,
            // the index is -1 and the crop result is dropped.
            mCurrentIndex = mPhotos.indexOf(req);
            mCropPhotoLauncher.launch(uri);
        }, new AlertDialog.Builder(this)
                .setCancelable(true)
                .setTitle("Permission Denied")
                .setMessage(getString(R.string.storage_permission_denied_desc))
                .setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss())
                .setPositiveButton("Go Settings", (dialog, which) -> {
                    dialog.dismiss();
                    PermissionUtils.launchAppDetailsSettings();
                }).create());
    }

    @NeedsPermission(Manifest.permission.CAMERA)
    void getPhotoByCamera(PublicPicUpdateReq req) {
        // Captures go to a subfolder of the app's cache, which the URI built below lets the camera
        // app write into.
        File directory = new File(getCacheDir(), "photo");
        try {
            // If the folder cannot be created, the capture is skipped without a message.
            if (!directory.exists() && !directory.mkdirs()) {
                return;
            }
            // The timestamp name gives each capture its own file.
            File photoFile = new File(directory, System.currentTimeMillis() + ".jpg");
            if (!photoFile.createNewFile()) {
                L.d("create File is failed");
                return;
            }
            // The authority must match a provider declared for this package, or getUriForFile
            // throws.
            Uri uri = FileProvider.getUriForFile(this, AppUtils.getAppPackageName() + ".fileProvider", photoFile);
            // Same slot lookup as the album path: the index is -1 if the entry is no longer in the
            // list.
            mCurrentIndex = mPhotos.indexOf(req);
            mTakePhotoLauncher.launch(uri);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs after the user chose never to be asked again; no system prompt will appear, so the
     * dialog points to the app's settings.
     */
    @OnNeverAskAgain(Manifest.permission.CAMERA)
    void onCameraPermissionDeniedForever() {
        CompatAlertDialog.fixShow(new AlertDialog.Builder(this)
                .setCancelable(true)
                .setTitle("Permission Denied")
                .setMessage(getString(R.string.camera_permission_denied_desc))
                .setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss())
                .setPositiveButton("Go Settings", (dialog, which) -> {
                    dialog.dismiss();
                    PermissionUtils.launchAppDetailsSettings();
                }).create());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to PermissionsDispatcher, which then calls getPhotoByCamera or the
        // matching denial handler.
        PublicPhotoActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void onUploadPhotoSuccess(int pos) {
        // RESULT_OK tells the opening screen that the photos were saved.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Shows the first rejected photo with the server's reason; Retry empties the rejected slots so
     * the user can pick new ones.
     */
    @Override
    public void onAvatarCheckFailed(List<PublicPicUpdateReq> picUpdateReqList, String localLocalPath) {
        // The list must hold at least one entry, or get(0) throws; only this first photo is
        // previewed.
        PublicPicUpdateReq first = picUpdateReqList.get(0);
        Object source = source(first);
        // Back and outside taps cannot close this dialog; Retry is the only way out.
        CustomDialog.show(new OnBindView<CustomDialog>(R.layout.dialog_avatar_check_failed) {
            @Override
            public void onBind(CustomDialog dialog, View v) {
                CircleImageView mAvatarCiv = v.findViewById(R.id.mAvatarCiv);
                TextView mFailedDescTv = v.findViewById(R.id.mFailedDescTv);
                Glide.with(PublicPhotoActivity.this).load(source).into(mAvatarCiv);
                mFailedDescTv.setText(localLocalPath);
                v.findViewById(R.id.mRetryTv).setOnClickListener(v1 -> {
                    for (PublicPicUpdateReq req : picUpdateReqList) {
                        // Rejected entries are matched back to slots with indexOf; any entry no
                        // longer in the grid is skipped.
                        int index = mPhotos.indexOf(req);
                        if (index >= 0) mPhotos.set(index, new PublicPicUpdateReq(null, null));
                    }
                    // Several slots may have changed, so the whole grid is redrawn.
                    mPhotoAdapter.notifyDataSetChanged();
                    dialog.dismiss();
                });
            }
        }).setCancelable(false).setMaskColor(getResources().getColor(R.color.C_8C262626, null));
    }
}
