/*
 * Drives the login screen from an SPAuthModel whose callbacks land here. Each stage change swaps
 * one tagged fragment in the container. Busy reports show a reusable waiting dialog and disable
 * that fragment's submit button, and errors appear in a message box. When the model reaches
 * STAGE_AUTH_OVER, the session credentials go into extras and the base class runs the upgrade
 * check or the post-login task queue, which ends at the configured main activity.
 */
package com.garvira.sportal.sdk.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;

import com.garvira.PLog;
import com.garvira.comm.app.SPResourseKit;
import com.garvira.comm.view.SPPopupClosedListener;
import com.garvira.comm.view.SPPopupWaiting;
import com.garvira.sportal.entry.SPAuthServerInfo;
import com.garvira.sportal.sdk.auth.SPAuthModel;
import com.garvira.sportal.sdk.auth.SPAuthViewKit;
import com.garvira.sportal.service.PortalSession;

public class SPLoginActivity extends SPLoginBaseActivity implements SPAuthModel.OnAuthModelCallback, View.OnClickListener {

    private static final String FRAG_TAG_AUTH = "com.garvira.sslvpn.auth.fragment";

    /**
     * Stage whose fragment is on screen; changeFragment sets it and onAuthModelStageChanged
     * compares against it, so a repeated stage does not rebuild the fragment.
     */
    private int mStage;
    private SPAuthModel mAuthModel;
    private View mRootView, mInputBox;
    private ImageView mTopBanner;
    private AlertDialog mWaiting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This activity is the model's callback, and the model must exist before changeFragment
        // reads its stage and config.
        mAuthModel = new SPAuthModel(this, this, true);

        mRootView = View.inflate(this, SPResourseKit.getResId(this, "layout", "sportal_activity_login"), null);
        setContentView(mRootView);

        mTopBanner = (ImageView) SPResourseKit.findViewByName(mRootView, "sportal_login_banner");
        mInputBox = SPResourseKit.findViewByNameEx(mRootView, "sportal_login_frag_container");

        changeFragment();

        // Posted so it runs once the banner is attached and laid out; executePendingTransactions
        // forces the commit from changeFragment to finish before the notification is preset.
        mTopBanner.post(new Runnable() {
            @Override
            public void run() {
                optimizeBannerView(mRootView, mTopBanner);

                getSupportFragmentManager().executePendingTransactions();
                // preset notify manager
                SPNotifyManager.showNotification(SPLoginActivity.this, false);
            }
        });
    }

    private SPLoginFragAbs changeFragment() {
        SPLoginFragAbs auth;
        FragmentManager fm;
        FragmentTransaction ft;
        mStage = mAuthModel.stage;

        // With auto-login the inputs are hidden but keep their space, except at the code
        // validation stage, which needs user input.
        if (mAuthModel.pkgconfig.auth_autologin && mStage != SPAuthModel.STAGE_AUTH_VCODE)
            mInputBox.setVisibility(View.INVISIBLE);
        else
            mInputBox.setVisibility(View.VISIBLE);

        switch (mStage) {
        case SPAuthModel.STAGE_AUTH_UNAME:
            auth = new SPLoginFragAuth();
            break;
        case SPAuthModel.STAGE_AUTH_VCODE:
            auth = new SPLoginFragValidate();
            break;
        default:
            auth = new SPLoginFragConnect();
            break;
        }
        // The fragment reads the model through this field, so it is set before the transaction
        // adds the fragment.
        auth.authModel = mAuthModel;

        try {
            fm = getSupportFragmentManager();
            ft = fm.beginTransaction();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                ft.setCustomAnimations(android.R.anim.fade_in,
                        android.R.anim.fade_out);

            int resId = SPResourseKit.getId(this, "sportal_login_frag_container");
            // The single tag keeps at most one login fragment in the container, and the old one
            // gets onInactive before replace removes it.
            SPLoginFragAbs fragment = (SPLoginFragAbs) fm.findFragmentByTag(FRAG_TAG_AUTH);
            if (fragment == null)
                ft.add(resId, auth, FRAG_TAG_AUTH);
            else {
                fragment.onInactive();
                ft.replace(resId, auth, FRAG_TAG_AUTH);
            }
            ft.commit();

        } catch (Exception e) {
            // A failed transaction is only logged; the new fragment is still returned.
            PLog.e(e);
        }

        return auth;
    }


    @Override
    public void onAuthModelBusy(SPAuthModel model, boolean busy, String msg) {
        if (busy) {
            // The dialog is created on the first busy report and reused after that; its negative
            // button aborts the VPN attempt through the model.
            if (mWaiting == null) {
                mWaiting = SPPopupWaiting.create(this, "", new SPPopupClosedListener() {
                    @Override
                    public void onDismissNegative(DialogInterface d) {
                        super.onDismissNegative(d);
                        mAuthModel.vpnAbort();
                    }
                }, null, "取消", null).dialog();
            }
            mWaiting.setMessage(msg);
            mWaiting.show();

        } else if (mWaiting != null) {
            mWaiting.dismiss();
        }

        // Busy state also reaches the current fragment, which disables its submit button while
        // busy.
        SPLoginFragAbs fragment = (SPLoginFragAbs) getSupportFragmentManager().findFragmentByTag(FRAG_TAG_AUTH);
        if (fragment != null)
            fragment.setBusy(busy);
    }

    @Override
    public void onAuthModelError(SPAuthModel model, int errno, String errmsg) {
        SPAuthViewKit.showMsgBox(this, "错误", errmsg);
    }

    @Override
    public void onClick(View view) {
        /* do nothing */
    }

    @Override
    public void onAuthModelStageChanged(SPAuthModel model, int stage) {
        // Login finished: the model's tracks are saved, then the session username and password are
        // passed as extras to the main activity.
        if (stage == SPAuthModel.STAGE_AUTH_OVER) {
            model.saveTracks();
            PortalSession session = PortalSession.instance(this);
            Bundle extras = new Bundle();
            extras.putString("vpn_username", session.username);
            extras.putString("vpn_password", session.password);

            // The last post-login task runs this, so the shown fragment gets onInactive before the
            // app page opens.
            Runnable leaver = new Runnable() {
                @Override
                public void run() {
                    SPLoginFragAbs fragment = (SPLoginFragAbs) getSupportFragmentManager().
                            findFragmentByTag(FRAG_TAG_AUTH);
                    if (fragment != null)
                        fragment.onInactive();
                }
            };
            // An app package in the user data sends login through the upgrade path first;
            // otherwise login is committed at once.
            if (model.userdata.pkg_appinfo != null)
                updateAppSelf(model.userdata, extras, leaver);
            else
                commitLogin(model.userdata, extras, leaver);

        } else {
            // Any other stage rebuilds the fragment only if it differs from the one shown.
            if (mStage != stage)
                changeFragment();
        }
    }

    @Override
    public void onAuthModelAuthChanged(SPAuthModel model, SPAuthServerInfo auth) {
        // Server changes are passed on to the current fragment, if one is attached.
        SPLoginFragAbs fragment = (SPLoginFragAbs) getSupportFragmentManager().findFragmentByTag(FRAG_TAG_AUTH);
        if (fragment != null)
            fragment.onAuthModelAuthChanged(model, auth);
    }
}
