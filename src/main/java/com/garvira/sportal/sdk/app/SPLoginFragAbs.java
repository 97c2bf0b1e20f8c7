/*
 * Base for the login stage fragments that SPLoginActivity swaps in. onCreateView inflates the
 * layout given by layoutResID, then lets the subclass bind its views through onInflateView, where
 * mSubmitBtn and mTokenText are expected to be set. The activity assigns authModel before adding
 * the fragment. A token returned from the token app fills mTokenText and may submit automatically,
 * while the model callbacks and onInactive default to doing nothing.
 */
package com.garvira.sportal.sdk.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.garvira.comm.app.SPResourseKit;
import com.garvira.comm.utils.SPIntentUtil;
import com.garvira.sportal.entry.SPAuthServerInfo;
import com.garvira.sportal.sdk.LibSecIDSDKLite;
import com.garvira.sportal.sdk.auth.SPAuthModel;
import com.garvira.sportal.sdk.auth.SPAuthViewKit;

public abstract class SPLoginFragAbs extends Fragment implements
        View.OnClickListener, SPAuthModel.OnAuthModelCallback {

    protected Context mContext = null;
    protected LayoutInflater mInflater = null;

    protected View mRootView;
    protected Button mSubmitBtn;
    protected EditText mTokenText;

    /**
     * SPLoginActivity assigns this before the fragment is added; onActivityResult and
     * onClickedBtnBack read it.
     */
    public SPAuthModel authModel;

    public abstract int index();

    protected abstract int layoutResID(Context context);

    protected abstract void onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mContext = getActivity().getApplicationContext();
        mInflater = inflater;
        mRootView = inflater.inflate(layoutResID(mContext), container, false);

        // mRootView is already inflated when onInflateView runs, so findSubView works there.
        onInflateView(inflater, container, savedInstanceState);

        mRootView.requestFocus();

        return mRootView;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the token app's result is handled here; other codes go to the default handling.
        if (requestCode == LibSecIDSDKLite.REQUEST_CODE_GEN_TOKEN) {
            if (resultCode == Activity.RESULT_OK) {
                // A missing secid_errcode reads as 0, which counts as success.
                int errcode = data.getIntExtra("secid_errcode", 0);
                if (errcode == 0) {
                    String otptoken = data.getStringExtra("totp_token");
                    // With sub_token > 0 the token is appended after any text already typed;
                    // otherwise it replaces the field.
                    if (authModel.currentAuthServer().sub_token > 0)
                        mTokenText.append(otptoken);
                    else
                        mTokenText.setText(otptoken);

                    // Auto-login from the package config or the saved record submits after a delay
                    // of 50 by calling onClick with the submit button.
                    if (authModel.pkgconfig.auth_autologin
                            || authModel.record.auto_login) {
                        SPIntentUtil.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                SPLoginFragAbs.this.onClick(mSubmitBtn);
                            }
                        }, 50);
                    }
                } else {
                    SPAuthViewKit.showMsgBox(getActivity(), "提示", "获取360ID安全口令失败: "
                            + data.getStringExtra("secid_errmsg"));
                }
            } else {
                SPAuthViewKit.showMsgBox(getActivity(), "提示", "获取360ID安全口令失败");
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Casts to whatever type the caller assigns, so a wrong type fails with ClassCastException at
     * that assignment.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    protected <T extends View> T findSubView(String name) {
        return (T) SPResourseKit.findViewByName(mRootView, name);
    }

    protected void onClickedBtnBack() {
        authModel.goBack();
    }

    public void setBusy(boolean busy) {
        // Does nothing when the subclass has bound no submit button.
        if (mSubmitBtn != null)
            mSubmitBtn.setEnabled(!busy);
    }

    /**
     * SPLoginActivity calls this before the fragment is replaced and when login ends; it is empty
     * by default.
     */
    public void onInactive() {

    }

    public void setNoticeText(String text) {

    }

    @Override
    public abstract void onClick(View view);

    @Override
    public void onAuthModelError(SPAuthModel model, int errno, String errmsg) {
        /* do nothing */
    }

    @Override
    public void onAuthModelBusy(SPAuthModel model, boolean busy, String msg) {
        /* do nothing */
    }

    @Override
    public void onAuthModelAuthChanged(SPAuthModel model, SPAuthServerInfo auth) {
        /* do nothing */
    }

    @Override
    public void onAuthModelStageChanged(SPAuthModel model, int stage) {
        /* do nothing */
    }
}
