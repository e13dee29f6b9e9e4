/*
 * Loads one web page in a WebView under a title bar moved below the status bar, and puts the title
 * the page reports into that bar. The back arrow and the system back key share one path: it steps
 * back through the WebView's history first and closes the screen only when no history is left. The
 * WebView is destroyed before the activity.
 */
package cn.misatix.hookup.view.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import cn.misatix.hookup.R;
import cn.misatix.hookup.base.ui.BaseActivity;

import com.blankj.utilcode.util.BarUtils;

/**
 * Shows the page given in the "URL" extra; links open inside, and the page title becomes the
 * screen title.
 */
public class WebActivity extends BaseActivity {

    private WebView mWebView;

    @Override
    protected int contentView() {
        return R.layout.activity_web;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void initView(Bundle savedInstanceState) {
        String url = getIntent().getStringExtra("URL");
        // TextUtils.isEmpty is true for a missing extra (null) and for an empty string. The early
        // return leaves mWebView null, which is why onBackPressed and onDestroy check it.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        ConstraintLayout mTitleBarCl = findViewById(R.id.mTitleBarCl);
        ImageView mBackIv = findViewById(R.id.mBackIv);
        TextView mTitleTv = findViewById(R.id.mTitleTv);
        mWebView = findViewById(R.id.mWebView);
        // Adds the status bar height to the bar's existing top padding so its content clears the
        // status bar; left and right padding are reset to 0.
        mTitleBarCl.setPadding(0, BarUtils.getStatusBarHeight() + mTitleBarCl.getPaddingTop(), 0, mTitleBarCl.getPaddingBottom());
        // The arrow goes through onBackPressed, so it also steps back through page history.
        mBackIv.setOnClickListener(v -> onBackPressed());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient makes clicked links load in this WebView instead of being handed
        // to another app.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                mTitleTv.setText(title);
            }
        });
        mWebView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
