/*
 * Sets up each screen in a fixed order in onCreate: first the layout from contentView, then bar
 * colours and modes, then the loading dialog, then the subclass's initView. Subclasses change how
 * the bars look by overriding the four hook methods, which initBar reads once during creation.
 */
package cn.misatix.hookup.base.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import cn.misatix.hookup.view.dialog.HookupLoading;
import cn.misatix.hookup.view.dialog.ILoading;

import com.blankj.utilcode.util.BarUtils;

public abstract class BaseActivity extends AppCompatActivity {
    public ILoading mLoading;

    protected abstract int contentView();

    public abstract void initView(Bundle savedInstanceState);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(contentView());

        initBar();

        // initDialog runs before initView, so mLoading is already set when subclasses build their
        // views.
        initDialog();

        initView(savedInstanceState);
    }

    private void initBar() {
        BarUtils.setStatusBarColor(BaseActivity.this, statusBarColor());
        BarUtils.setNavBarColor(BaseActivity.this, navBarColor());
        BarUtils.setNavBarVisibility(BaseActivity.this, isVisibleNavBar());
        // With the default true from isLightMode, BarUtils is asked for dark status-bar icons over
        // the transparent status bar.
        BarUtils.setStatusBarLightMode(BaseActivity.this, isLightMode());
    }

    public boolean isLightMode() {
        return true;
    }

    public boolean isVisibleNavBar() {
        return true;
    }

    public int statusBarColor() {
        return ContextCompat.getColor(this, android.R.color.transparent);
    }

    public int navBarColor() {
        return ContextCompat.getColor(this, android.R.color.white);
    }

    public void initDialog() {
        mLoading = new HookupLoading();
    }
}
