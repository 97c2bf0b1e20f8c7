/*
 * Stand-in for AndroidPicker (cn.qqtheme.framework), which no registry serves: own code written
 * from the app's callers, with only the members they use.
 */
package cn.qqtheme.framework.util;

import android.content.Context;

public class ConvertUtils {

    /** dp to pixels, rounded. */
    public static int toPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
