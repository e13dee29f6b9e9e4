/*
 * Widens chat image layouts to a minimum width, scales height up in proportion, and caps that
 * height. Both limits are static fields computed once inside getInstance, so getInstance must run
 * before checkAndResetWidth reads them.
 */
package cn.misatix.hookup.utils;

import android.view.ViewGroup;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;

public class ChatImageWidthResetUtil {

    /**
     * 130 dp converted to pixels at first getInstance; zero before then.
     */
    private static int imageMinWidth;

    /**
     * Half the screen width in pixels, read once at first getInstance and not updated afterwards.
     */
    private static int imageMaxHeight;

    private static ChatImageWidthResetUtil mInstance;

    private ChatImageWidthResetUtil() {
        // 空构造，防止其他地方构造对象
    }

    /**
     * 获取单例
     */
    public static ChatImageWidthResetUtil getInstance() {
        if (null == mInstance) {
            synchronized (ChatImageWidthResetUtil.class) {
                if (null == mInstance) {
                    mInstance = new ChatImageWidthResetUtil();
                    imageMinWidth = SizeUtils.dp2px(130);
                    imageMaxHeight = ScreenUtils.getScreenWidth() / 2;
                }
            }
        }
        return mInstance;
    }

    public int getImageMinWidth() {
        return imageMinWidth;
    }

    /**
     * Edits and returns the same params object; width must be a positive pixel size, since a width
     * of 0 divides by zero and negative layout constants also count as below the minimum.
     */
    public ViewGroup.LayoutParams checkAndResetWidth(ViewGroup.LayoutParams params) {

        int viewWidth = params.width;
        int viewHeight = params.height;

        //1.判断当前宽度是否小于设置的最小值；
        //2.小于，将控件width设置为最小值；
        //3.将height按照宽度缩小值同比例缩小；

        if (viewWidth < imageMinWidth) {
            params.width = imageMinWidth;
            // Height grows by the same ratio as width, with integer division: minimum 390 px,
            // width 260, height 200 gives 200 + 130 * 200 / 260 = 300.
            params.height = viewHeight + (imageMinWidth - viewWidth) * viewHeight / viewWidth;

            // The cap applies only when the width was raised; an image already wide enough keeps
            // its height even above the cap.
            if (params.height > imageMaxHeight) {
                params.height = imageMaxHeight;
            }
        }
        return params;
    }
}
