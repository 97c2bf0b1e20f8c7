/*
 * Factory for indeterminate spinner ProgressDialogs. Every overload funnels into the String
 * version, which sets the style and stops outside touches from dismissing the dialog. The caller
 * still has to call show.
 */
package com.zenritro.hezz2.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * 等待对话框
 */
public class Dialogs {

    public static Dialog createProgressDialog(Context context) {
        return createProgressDialog(context, "加载中,请稍候...");
    }

    public static Dialog createProgressDialog(Context context, int resId) {
        return createProgressDialog(context, context.getString(resId));
    }

    /**
     * Only this overload changes cancelability; the others keep the ProgressDialog default.
     */
    public static Dialog createProgressDialog(Context context, int resId, boolean cancelable) {
        Dialog dialog = createProgressDialog(context, context.getString(resId));
        dialog.setCancelable(cancelable);
        return dialog;
    }

    public static Dialog createProgressDialog(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(message);
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
