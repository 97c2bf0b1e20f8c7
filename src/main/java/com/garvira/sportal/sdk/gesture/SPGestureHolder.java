package com.garvira.sportal.sdk.gesture;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvira.comm.utils.SPViewUtil;
import com.garvira.comm.view.SPPopup;

/**
 * 手势密码界面：验证已设置的手势，或两次绘制一致后设置新手势(至少连接4个点)。
 * 可作为Activity的内容，也可作为全屏弹窗盖在当前Activity上(同时只有一个弹窗)
 */
public class SPGestureHolder implements SPGestureWidget.GPCallback {

    public interface OnGestureListener {
        void OnGestureClose(boolean verified);
    }

    private static final int MIN_POINTS = 4;
    private static SPGestureHolder mPopupHolder = null;

    private final Activity mActivity;
    private final boolean mVerify;
    private final OnGestureListener mListener;
    private final LinearLayout mRootView;
    private final TextView mTipText;
    private String mFirstCode = null;
    private Dialog mDialog = null;

    /**
     * @param verify 验证手势；尚未设置手势时改为先设置
     */
    public static SPGestureHolder build(Activity activity, boolean verify, OnGestureListener listener) {
        return new SPGestureHolder(activity, verify, listener);
    }

    public static void clearPopup() {
        if (mPopupHolder != null) {
            SPGestureHolder holder = mPopupHolder;
            mPopupHolder = null;
            holder.mDialog.dismiss();
        }
    }

    public static void replacePopup(Activity activity, boolean verify, OnGestureListener listener) {
        build(activity, verify, listener).popup(activity);
    }

    private SPGestureHolder(Activity activity, boolean verify, OnGestureListener listener) {
        mActivity = activity;
        mVerify = verify && SPGestureData.hasPassword(activity);
        mListener = listener;

        mRootView = new LinearLayout(activity);
        mRootView.setOrientation(LinearLayout.VERTICAL);
        mRootView.setBackgroundColor(Color.WHITE);
        mTipText = new TextView(activity);
        mTipText.setGravity(Gravity.CENTER);
        mTipText.setTextColor(Color.DKGRAY);
        int padding = (int) SPViewUtil.dp2px(activity, 24);
        mTipText.setPadding(padding, padding, padding, padding);
        mTipText.setText(mVerify ? "请绘制手势密码解锁" : "请设置手势密码");
        mRootView.addView(mTipText, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        FrameLayout pad = new FrameLayout(activity);
        mRootView.addView(pad, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        new SPGestureWidget(activity, this).setParentViewGroup(pad);
    }

    public View rootView() {
        return mRootView;
    }

    public void popup(Activity activity) {
        clearPopup();
        mDialog = new Dialog(activity, SPPopup.themeFS());
        mDialog.setCancelable(false);
        mDialog.setContentView(mRootView);
        mDialog.show();
        mPopupHolder = this;
    }

    @Override
    public void OnGestureCode(String code, SPGestureWidget gesture) {
        if (mVerify) {
            if (SPGestureData.validatePassword(mActivity, code)) {
                SPGestureData.setLastTime(0);
                close(gesture, true);
            } else {
                retry(gesture, "手势密码错误，请重新绘制");
            }
        } else if (code.length() < MIN_POINTS) {
            retry(gesture, "至少连接" + MIN_POINTS + "个点，请重新绘制");
        } else if (mFirstCode == null) {
            mFirstCode = code;
            mTipText.setText("请再次绘制手势密码");
            gesture.clearWithState(SPGestureWidget.STATE_CORRECT, 300, null);
        } else if (mFirstCode.equals(code)) {
            SPGestureData.setPassword(mActivity, code);
            close(gesture, true);
        } else {
            mFirstCode = null;
            retry(gesture, "两次绘制不一致，请重新设置");
        }
    }

    private void retry(SPGestureWidget gesture, String tip) {
        mTipText.setText(tip);
        gesture.clearWithState(SPGestureWidget.STATE_WRONG, 500, null);
    }

    private void close(SPGestureWidget gesture, final boolean verified) {
        gesture.clearWithState(SPGestureWidget.STATE_CORRECT, 300, new Runnable() {
            @Override
            public void run() {
                if (mPopupHolder == SPGestureHolder.this) {
                    clearPopup();
                }
                if (mListener != null) {
                    mListener.OnGestureClose(verified);
                }
            }
        });
    }
}
