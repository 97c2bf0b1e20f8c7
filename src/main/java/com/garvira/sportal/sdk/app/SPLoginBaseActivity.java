/*
 * Base for login activities: onCreate prepares the native library, app, theme, window and tunnel
 * service, and later methods finish a login. After authentication a subclass calls updateAppSelf
 * or commitLogin. commitLogin queues up to three tasks in mPostLoginTasks (gesture check, NC
 * tunnel start, opening the main activity), and postRunLoginTasks runs only the head. Each task
 * that leads to another calls postRunLoginTasks again, from the gesture close callback or the VPN
 * consent result, so the tasks run in order on the UI thread.
 */
package com.garvira.sportal.sdk.app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garvira.PLog;
import com.garvira.comm.app.SPApplication;
import com.garvira.comm.app.SPResourseKit;
import com.garvira.comm.net.SPHttpDownloadPopup;
import com.garvira.comm.utils.SPErrorHandler;
import com.garvira.comm.utils.SPFileUtil;
import com.garvira.comm.utils.SPIntentUtil;
import com.garvira.comm.utils.SPMetaDataUtil;
import com.garvira.comm.utils.SPRunnable;
import com.garvira.comm.utils.SPViewUtil;
import com.garvira.comm.view.SPPopupClosedListener;
import com.garvira.comm.view.SPPopupMsgBox;
import com.garvira.sportal.entry.SPUserDataInfo;
import com.garvira.sportal.gateway.GatewayErrorText;
import com.garvira.sportal.jni.SPLibBridge;
import com.garvira.sportal.sdk.auth.SPAuthViewKit;
import com.garvira.sportal.sdk.gesture.SPGestureControl;
import com.garvira.sportal.sdk.gesture.SPGestureHolder;
import com.garvira.sportal.sdk.vpn.SPNCServiceManagement;
import com.garvira.sportal.service.PortalSession;

import java.util.ArrayList;
import java.util.List;

public class SPLoginBaseActivity extends FragmentActivity {

    /**
     * Request code that ties the VPN consent result in onActivityResult to startNC.
     */
    private static final int MY_VPN_REQUEST_CODE    = 0x8CAA;

    /**
     * Main activity class name read from the sp_activity metadata; jumpToAppPage loads it by
     * reflection.
     */
    protected String mMainClsName = null;
    /**
     * FIFO of post-login steps; postRunLoginTasks removes and runs the first one, so each step
     * must trigger the next.
     */
    protected List<Runnable> mPostLoginTasks = new ArrayList<>();

    public static void initSecurePortal(Context context) {
        SPLibBridge.initLibrary(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the task root continues; any other instance finishes at once and skips the setup
        // below.
        if (!this.isTaskRoot()) {
            PLog.v("SPLoginActivity", "SPLoginActivity !isTaskRoot enter!");
            finish();
            return;
        }

        if (!(getApplication() instanceof SPApplication)) {
            SPApplication.spInitApp(getApplication());
        }

        initSecurePortal(getApplicationContext());

        if (!SPLibBridge.isDebug()) {
            Thread.setDefaultUncaughtExceptionHandler(SPErrorHandler.instance());
        }

        GatewayErrorText.withErrorCode = false;

        mMainClsName = SPMetaDataUtil.readActivityValue(this, "sp_activity", null);

        SPFileUtil.verifyStoragePermissions(this);

        // The theme and the no-title feature are set here, before a subclass calls setContentView,
        // because requestWindowFeature must come before content is added.
        int theme = SPResourseKit.getResId(this, "style", "SPortalAppTheme");
        this.setTheme(theme);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

        // ADJUST_RESIZE shrinks the window when the keyboard opens, which is what
        // optimizeBannerView's layout listener detects; below API 23 the keyboard also starts
        // hidden.
        int softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
        if (Build.VERSION.SDK_INT < 23)
            softInputMode |= WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;
        getWindow().setSoftInputMode(softInputMode);

        SPTunnelService.spStart(this);
    }

    protected void optimizeBannerView(final View rootView, final ImageView topBanner) {
        Point size = SPViewUtil.screenSize(this);

        ViewGroup.LayoutParams param = topBanner.getLayoutParams();
        // Banner width is the shorter screen side and height is 5/8 of it; for example, 1080x1920
        // gives 1080x675.
        param.width = Math.min(size.x, size.y);
        param.height = param.width * 5 / 8;

        topBanner.setScaleType(ImageView.ScaleType.FIT_XY);
        topBanner.setLayoutParams(param);

        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                // The keyboard is guessed open when the visible frame ends more than 15% above the
                // root view's bottom, for example more than 288px on a 1920px root.
                rootView.getWindowVisibleDisplayFrame(r);
                int screenHeight = rootView.getRootView().getHeight();
                int heightDifference = screenHeight - r.bottom;
                boolean guessKeyboardOpen = heightDifference > screenHeight * 0.15;

                LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) topBanner.getLayoutParams();
                int topMargin = 0;
                // While the keyboard is open, a negative top margin slides the banner up and
                // leaves 48dp showing; if 48dp is 144px, a 675px banner gets 144 - 675 = -531.
                if (guessKeyboardOpen) {
                    float visibleBannerPx = SPViewUtil.dp2px(getApplicationContext(), 48.0F);
                    topMargin = (int) visibleBannerPx - param.height;
                }
                // Setting the params asks for another layout: only when the margin changes.
                if (param.topMargin != topMargin) {
                    param.topMargin = topMargin;
                    topBanner.setLayoutParams(param);
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles the VPN consent from startNC: on approval the NC service starts and the queue
        // moves on; on refusal a message box appears and the remaining tasks stay queued.
        if (requestCode == MY_VPN_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                SPNCServiceManagement.startOrStopNC(this, true, true, true);

                // continue with the remaining login tasks
                postRunLoginTasks();
            } else {
                SPAuthViewKit.showMsgBox(this, "提示", "启动 NC 隧道失败");
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    protected void startNC() {
        // prepare returns null once the user has already approved this app as a VPN, so consent is
        // asked only when needed and both paths end in onActivityResult.
        Intent vpnI = VpnService.prepare(getApplicationContext());
        if (vpnI != null) { // Started for the first time.
            this.startActivityForResult(vpnI, MY_VPN_REQUEST_CODE);
        } else {
            // Already prepared, start service directly.
            onActivityResult(MY_VPN_REQUEST_CODE, RESULT_OK, null);
        }
    }

    protected void updateAppSelf(final SPUserDataInfo userdata, final Bundle extras, final Runnable leaver) {
        // Passed to the download as its failure action: goes back and finishes this activity.
        final Runnable failure = new Runnable() {
            @Override
            public void run() {
                onBackPressed();
                finish();
            }
        };

        // pkgappUpgrade 1 forces the download and does not commit login here; 2 asks first, and
        // declining commits login with the session's latest user data; any other value commits at
        // once.
        if (userdata.policy.pkgappUpgrade == 1) {
            // download and install it mandatory
            SPHttpDownloadPopup.download(this, userdata.pkg_appinfo.appfile, null, true, failure);

        } else if (userdata.policy.pkgappUpgrade == 2) {
            SPPopupMsgBox.msgbox(this, "应用有更新",
                    "是否下载并升级？", new SPPopupClosedListener() {
                @Override
                public void onDismissPositive(DialogInterface d) {
                    SPHttpDownloadPopup.download(SPLoginBaseActivity.this,
                            userdata.pkg_appinfo.appfile, null, true, failure);
                }

                @Override
                public void onDismissNegative(DialogInterface d) {
                    SPUserDataInfo newest = PortalSession.instance(SPLoginBaseActivity.this).userdata();
                    commitLogin(newest, extras, leaver);
                }
            }, "立即升级", "下次再说", null);
        } else {
            commitLogin(userdata, extras, leaver);
        }
    }

    /**
     * Tasks are queued in a fixed order: the gesture check when gestureExpires > 0, the NC start
     * when it is enabled with at least one NC service, and the final step always.
     */
    protected void commitLogin(SPUserDataInfo userObject, final Bundle extras, final Runnable leaver) {
        // check gesture validate
        if (userObject.policy.gestureExpires > 0) {
            mPostLoginTasks.add(new SPRunnable<SPUserDataInfo>(userObject) {
                @Override
                public void run() {
                    gestureValidate(mUserObject);
                }
            });
        }

        if (userObject.policy.pkgappNCEnable && userObject.ncSvcList.size() > 0) {
            mPostLoginTasks.add(new Runnable() {
                @Override
                public void run() {
                    startNC();
                }
            });
        }

        // Final step, which does not call postRunLoginTasks: optional notification, then the
        // leaver, then the page jump scheduled with a delay of 200.
        mPostLoginTasks.add(new SPRunnable<SPUserDataInfo>(userObject) {
            @Override
            public void run() {
                if (mUserObject.policy.pkgappNotifyEnable) {
                    SPNotifyManager.showNotification(getApplicationContext(), true);
                }

                if (leaver != null)
                    leaver.run();

                SPIntentUtil.runOnMainThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            jumpToAppPage(false, extras);
                        }
                    }, 200
                );
            }
        });

        postRunLoginTasks();
    }

    protected void postRunLoginTasks() {
        // An empty queue does nothing; runOnUiThread runs the task at once when called on the UI
        // thread.
        if (!mPostLoginTasks.isEmpty()) {
            runOnUiThread(mPostLoginTasks.remove(0));
        }
    }

    protected void gestureValidate(SPUserDataInfo userdata) {
        PortalSession session = PortalSession.instance(this);
        // The gesture is checked for the session's current uid, and the close callback continues
        // the queue whether or not the gesture was verified.
        int lastUser = session.me().uid;
        SPGestureControl.startVerify(this, lastUser, userdata.policy.gestureExpires,
                userdata.policy.gestureLogin, new SPGestureHolder.OnGestureListener() {
            @Override
            public void OnGestureClose(boolean verified) {
                postRunLoginTasks();
            }
        });
    }

    protected void jumpToAppPage(boolean newTask, Bundle extras) {
        Intent mainI;
        try {
            mainI = new Intent(this, Class.forName(mMainClsName));
            // Both branches clear the task and start a new one; newTask false adds TASK_ON_HOME,
            // so back from the main activity goes to the home screen.
            int flags = newTask ? Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                    : Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                            | Intent.FLAG_ACTIVITY_TASK_ON_HOME;
            mainI.setFlags(flags);

            // Extras merge into the launching intent's extras, and putAll lets the given keys,
            // such as vpn_username, overwrite equal keys there.
            if (extras != null) {
                if (getIntent() != null && getIntent().getExtras() != null) {
                    Bundle bundle = getIntent().getExtras();
                    bundle.putAll(extras);
                    mainI.putExtras(bundle);
                } else {
                    mainI.putExtras(extras);
                }
            }

            startActivity(mainI);
            finish(); // 关闭当前页面
        } catch (Exception e) {
            // A missing or null class name makes Class.forName throw; the error is only logged and
            // this activity stays open.
            PLog.e("Failed to load main activity", e);
        }
    }
}
