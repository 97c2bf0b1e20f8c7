/*
 * Gives every screen shared setup: it registers itself with ActivityManager on create and removes
 * itself on destroy. It also hides the title bar, makes the status bar translucent on KitKat and
 * later, and initializes the push SDK with its service classes. Fields take the application,
 * logged-in user, HTTP client and database from ApplicationEx when the object is constructed. Two
 * independent progress dialogs can be shown and hidden separately.
 */
package com.zenritro.hezz2.base;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.igexin.sdk.PushManager;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.zenritro.hezz2.HttpParameters;
import com.zenritro.hezz2.entity.User;
import com.zenritro.hezz2.map.LocationHelper;
import com.zenritro.hezz2.service.DemoIntentService;
import com.zenritro.hezz2.service.DemoPushService;
import com.zenritro.hezz2.util.Dialogs;

import java.io.File;

public abstract class BaseActivity extends FragmentActivity {

    protected Context mContext;

    protected final ApplicationEx app = ApplicationEx.getInstance();
    /**
     * Field initializers run at construction, before onCreate, so this holds the user logged in at
     * that moment; a later setLoginUser is not seen here.
     */
    protected final User user = app.getLoginUser();

    /**
     * Static, so it is read once when the class first loads; a later ApplicationEx.setHttpUtils
     * does not change it.
     */
    protected static final HttpUtils httpUtils = ApplicationEx.getHttpUtils();
    /**
     * Blocks construction until ApplicationEx's InitWorker has finished preparing the database.
     */
    public final DbUtils dbUtils = app.getDbUtils();

    protected Dialog waitingDialog;

    protected Dialog waitingDialog2;

    protected HttpParameters httpParameters = HttpParameters.getInstence(this);

    protected int graphicId = -1;

    protected int graphicIdMove = -1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityManager.getInstance().pushActivity(this);

        // requestWindowFeature has to run before content is set, so subclasses must call
        // super.onCreate before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContext = this;

        initState();

        //个推
        PushManager.getInstance().initialize(this.getApplicationContext(), DemoPushService.class);
        PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), DemoIntentService.class);

    }

    protected void finishActivity() {
        this.finish();
    }

    /**
     * The dialog is created on the first call and reused afterward, so a later resId or message
     * does not change the text shown. All three overloads share this one dialog.
     */
    protected void showWaitingDialog(int resId) {
        if (waitingDialog == null) waitingDialog = Dialogs.createProgressDialog(this, resId);
        if (!waitingDialog.isShowing()) waitingDialog.show();
    }

    protected void showWaitingDialog(String message) {
        if (waitingDialog == null) waitingDialog = Dialogs.createProgressDialog(this, message);
        if (!waitingDialog.isShowing()) waitingDialog.show();
    }

    protected void showWaitingDialog(int resId, boolean cancelable) {
        if (waitingDialog == null)
            waitingDialog = Dialogs.createProgressDialog(this, resId, cancelable);
        if (!waitingDialog.isShowing()) waitingDialog.show();
    }

    protected void hideWaitingDialog() {
        if ((waitingDialog != null) && waitingDialog.isShowing())
            waitingDialog.dismiss();
    }


    /**
     * A second dialog independent of waitingDialog, so both can be shown at once; it keeps its
     * first message the same way.
     */
    protected void showWaitingDialogUp(int resId) {
        if (waitingDialog2 == null) waitingDialog2 = Dialogs.createProgressDialog(this, resId);
        if (!waitingDialog2.isShowing()) waitingDialog2.show();
    }

    protected void showWaitingDialogUp(String message) {
        if (waitingDialog2 == null) waitingDialog2 = Dialogs.createProgressDialog(this, message);
        if (!waitingDialog2.isShowing()) waitingDialog2.show();
    }

    protected void hideWaitingDialogUp() {
        if ((waitingDialog2 != null) && waitingDialog2.isShowing())
            waitingDialog2.dismiss();
    }

    /**
     * Joins Config.CameraSavePath and the name by plain concatenation, so the path must end with
     * its own separator; a null or empty name gives null.
     */
    public File getPhotoFile(String fileName) {
        if (!TextUtils.isEmpty(fileName))
            return new File(Config.CameraSavePath + fileName);
        else return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityManager.getInstance().popActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each time the screen returns to the foreground, LocationHelper checks GPS status using
        // this activity.
        LocationHelper.get().checkGpsStatus(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    protected void initState() {
        /** 设置状态栏透明 */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
