/*
 * Wraps one PopupWindow around the caller's view and holds it for the object's lifetime. Callers
 * build it, optionally call setAnimation, then show it at a location or as a drop-down. The show
 * and dismiss methods check isShowing first, so calling them twice in a row does nothing the
 * second time.
 */
package com.zenritro.hezz2.business.mediarecord;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 以给定视图为内容的弹出窗（录音提示、选择列表、编辑框等），点击外部或返回键关闭
 */
public class PopupWindowFactory {

    private final PopupWindow mPop;

    public PopupWindowFactory(Context context, View view) {
        this(context, view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public PopupWindowFactory(Context context, View view, int width, int height) {
        // The last argument makes the window focusable, so it receives key events such as back.
        mPop = new PopupWindow(view, width, height, true);
        // A background drawable is required for outside taps and the back key to dismiss a
        // PopupWindow on older Android versions. A transparent one adds nothing visible.
        mPop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPop.setOutsideTouchable(true);
    }

    public PopupWindow getPopupWindow() {
        return mPop;
    }

    public void setAnimation() {
        mPop.setAnimationStyle(android.R.style.Animation_Dialog);
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        if (!mPop.isShowing()) {
            mPop.showAtLocation(parent, gravity, x, y);
        }
    }

    public void showAsDropDown(View anchor, int xoff, int yoff) {
        if (!mPop.isShowing()) {
            mPop.showAsDropDown(anchor, xoff, yoff);
        }
    }

    public void dismiss() {
        if (mPop.isShowing()) {
            mPop.dismiss();
        }
    }
}
