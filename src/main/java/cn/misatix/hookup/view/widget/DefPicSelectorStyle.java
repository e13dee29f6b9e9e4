/*
 * Configures the picture selector's look: a white main list, navigation bar, title bar and bottom
 * bar, dark status bar icons, the C_262626 colour for title and cancel text, and a black back
 * icon.
 */
package cn.misatix.hookup.view.widget;

import android.content.Context;

import androidx.core.content.ContextCompat;

import cn.misatix.hookup.R;

import com.luck.picture.lib.style.BottomNavBarStyle;
import com.luck.picture.lib.style.PictureSelectorStyle;
import com.luck.picture.lib.style.SelectMainStyle;
import com.luck.picture.lib.style.TitleBarStyle;

public class DefPicSelectorStyle extends PictureSelectorStyle {

    public DefPicSelectorStyle(Context context){
        // Each section is read from the base style, changed, and set back. Colours are resolved
        // from the given context once, at construction.
        SelectMainStyle selectMainStyle = getSelectMainStyle();
        selectMainStyle.setDarkStatusBarBlack(true);
        selectMainStyle.setNavigationBarColor(ContextCompat.getColor(context, R.color.white));
        selectMainStyle.setMainListBackgroundColor(ContextCompat.getColor(context, R.color.white));
        setSelectMainStyle(selectMainStyle);
        TitleBarStyle titleBarStyle = getTitleBarStyle();
        titleBarStyle.setTitleTextColor(ContextCompat.getColor(context, R.color.C_262626));
        titleBarStyle.setTitleBackgroundColor(ContextCompat.getColor(context, R.color.white));
        titleBarStyle.setTitleLeftBackResource(R.drawable.ps_ic_black_back);
        titleBarStyle.setTitleCancelTextColor(ContextCompat.getColor(context, R.color.C_262626));
        setTitleBarStyle(titleBarStyle);
        BottomNavBarStyle bottomBarStyle = getBottomBarStyle();
        bottomBarStyle.setBottomNarBarBackgroundColor(ContextCompat.getColor(context, R.color.white));
        setBottomBarStyle(bottomBarStyle);

    }

}
