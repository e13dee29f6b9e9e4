/*
 * Checks the public-photo editor reached from the profile editor for a user who starts with three
 * photos on the server. Slot 0 is first replaced with a photo too small to save, which is refused
 * with a toast. It is then replaced again, slot 1 is deleted and slot 3 is filled. Saving finishes
 * the screen and leaves two uploaded photos first in the stored list and the untouched third
 * original last.
 */
package cn.misatix.hookup.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cn.misatix.hookup.R;
import cn.misatix.hookup.TestEnv;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class PublicPhotoActivityTest {

    @BeforeClass
    public static void server() {
        TestEnv.SERVER.getPort();
    }

    /**
     * Measures and lays out the list at a fixed 480 by 1000 px before the lookup. Without a layout
     * pass the RecyclerView has no bound holders, so findViewHolderForAdapterPosition would return
     * null.
     */
    private static View slot(PublicPhotoActivity a, int position) {
        RecyclerView rv = a.findViewById(R.id.mPhotoRlv);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 1000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Fills the slot through the album route: a tap opens the dialog, the album entry is chosen,
     * and the gallery answers with a fixed photo. The crop screen's result is then faked with
     * TestEnv.photo(kb), so only kb decides what file the editor receives.
     */
    private static void pick(PublicPhotoActivity a, int position, int kb) {
        TestEnv.galleryReady();
        slot(a, position).performClick();
        TestEnv.clickInDialog(R.id.mAlbumTv);
        TestEnv.galleryPicked(TestEnv.photo(10));
        TestEnv.answer(a, new Intent().putExtra(CropActivity.EXT_KEY_COMPLETE_PHOTO_PATH, TestEnv.photo(kb).getPath()));
    }

    @Test
    public void smallPhotoRefusedThenReplaceDeleteKeepAndAddAreSaved() {
        Store.User u = TestEnv.newUser("Gia", 2);
        List<String> old = List.of(TestEnv.SERVER.store.url("photo/a.jpg"), TestEnv.SERVER.store.url("photo/b.jpg"), TestEnv.SERVER.store.url("photo/c.jpg"));
        u.publicPicUrl.addAll(old);
        TestEnv.logIn(u);
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        edit.findViewById(R.id.mPublicPic).performClick();
        PublicPhotoActivity a = Robolectric.buildActivity(PublicPhotoActivity.class, shadowOf(edit).getNextStartedActivity()).setup().get();
        pick(a, 0, 40);
        a.findViewById(R.id.mRightTv).performClick();
        // The result passed as 40 is refused on save, while the one passed as 60 is accepted
        // later, so the editor's size limit falls between the two.
        assertEquals(a.getString(R.string.min_pic_error), TestEnv.toast());
        pick(a, 0, 60);
        slot(a, 1).findViewById(R.id.mCloseIv).performClick();
        pick(a, 3, 60);
        TestEnv.tap(a.findViewById(R.id.mRightTv));
        // The save runs asynchronously, so the stored list is read only after the screen has
        // finished.
        TestEnv.waitFor(a::isFinishing);
        assertEquals(3, u.publicPicUrl.size());
        assertTrue(u.publicPicUrl.get(0).startsWith(TestEnv.SERVER.store.ossUrl + "photo/"));
        assertTrue(u.publicPicUrl.get(1).startsWith(TestEnv.SERVER.store.ossUrl + "photo/"));
        assertEquals(old.get(2), u.publicPicUrl.get(2));
    }
}
