/*
 * Shows short toasts from any thread. Calls on the main looper show at once; other calls post the
 * same work to a main-looper handler. A null context is silently ignored.
 */
package com.zenritro.hezz2.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 短提示；非主线程调用时转到主线程显示
 */
public class ToastUtils {

    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void show(Context context, int resId) {
        if (context != null) {
            show(context, context.getText(resId));
        }
    }

    public static void show(final Context context, final CharSequence text) {
        if (context == null) {
            return;
        }
        // Toast needs a Looper on the calling thread, so calls from background threads switch to
        // the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
