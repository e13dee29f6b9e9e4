package cn.misatix.hookup.view.widget;

import android.app.AlertDialog;
import android.content.DialogInterface;

import cn.misatix.hookup.R;

/**
 * Shows a platform AlertDialog with the app's button colour, so the buttons stay readable whatever
 * the device theme.
 */
public class CompatAlertDialog {

    public static void fixShow(AlertDialog dialog) {
        dialog.show();
        int color = dialog.getContext().getColor(R.color.C_974DFF);
        if (dialog.getButton(DialogInterface.BUTTON_POSITIVE) != null) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(color);
        }
        if (dialog.getButton(DialogInterface.BUTTON_NEGATIVE) != null) {
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(color);
        }
    }
}
