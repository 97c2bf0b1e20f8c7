/*
 * Runs a timed gesture lock tied to the app lifecycle, keeping the user id, the expiry in
 * milliseconds and the listener in static fields. startVerify sets these fields and registers the
 * single GestureTrigger with SPAppLifecycleHandler. Going to the background records the time in
 * SPGestureData, and coming back to the foreground pops an SPGestureHolder verification once more
 * than expireMills has passed. A zero expiry instead unregisters the trigger and deletes the
 * stored password. replaceVerify and closePopup post their work to the main thread.
 */
package com.garvira.sportal.sdk.gesture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.garvira.comm.app.SPAppLifecycleHandler;
import com.garvira.comm.utils.SPIntentUtil;
import com.garvira.comm.utils.SPRunnable;
import com.garvira.sportal.sdk.app.SPGestureActivity;

public class SPGestureControl {

    /*** 配置手势
     * @param context 上下文
     */
    public static void configGesture(Context context) {
        try {
            context.startActivity(new Intent(context, SPGestureActivity.class));
        } catch (Exception e) {
        }
    }

    /*** 开始验证手势
     * @param activity 当前activity上下文
     * @param uid 登录用户ID
     * @param second 解锁过期时间（秒），最小1秒，0表示不使用解锁功能
     * @param verifyNow 是否弹出验证解锁密码
     * @param callback 手势回调
     */
    public static void startVerify(Activity activity, int uid, int second, boolean verifyNow, SPGestureHolder.OnGestureListener callback) {
        SPGestureControl.uid = uid;
        // Negative seconds clamp to 0 and take the disabling branch; 30 seconds gives 30000 ms.
        SPGestureControl.expireMills = Math.max(0, second * 1000L);
        SPGestureControl.callback = callback;
        if (SPGestureControl.expireMills > 0) {
            // This is always the same GestureTrigger instance, so the removal in the else branch
            // matches what was added here.
            SPAppLifecycleHandler.addActivateListener(GestureTrigger.instance());
            if (uid > 0 && verifyNow) {
                // Back-dates the last time by one full period, so any further elapsed time exceeds
                // expireMills and replaceVerify treats verification as due. A nonzero value also
                // stops onAppDeactive from stamping a newer time.
                SPGestureData.setLastTime(System.currentTimeMillis() - SPGestureControl.expireMills);
                SPGestureHolder.build(activity, true, callback).popup(activity);
            } else if (callback != null) {
                try {
                    callback.OnGestureClose(true);
                } catch (Exception e) {
                }
            }
        } else {
            // Disabling resets the timer, stops the lifecycle callbacks and deletes the saved
            // pattern.
            SPGestureData.setLastTime(0);
            SPAppLifecycleHandler.removeActivateListener(GestureTrigger.instance());
            SPGestureData.setPassword(activity, null);
        }
    }

    /*** 替换显示解锁或设置窗口
     * @param activity 当前activity上下文
     * @param needVerify 是否直接需要验证解锁
     * @param callback 手势回调
     */
    public static void replaceVerify(Activity activity, boolean needVerify, SPGestureHolder.OnGestureListener callback) {
        // Runs 100 ms later on the main thread; the activity is handed to SPRunnable and read back
        // inside as mUserObject.
        SPIntentUtil.runOnMainThread(new SPRunnable<Activity>(activity) {
            @Override
            public void run() {
                // Example: with expireMills 60000, lastTime 1000 and now 70000, elapsed 69000 >
                // 60000 gives true. A lastTime of 0 (no time recorded) gives false unless
                // needVerify is set.
                boolean verify = needVerify || (uid > 0 && expireMills > 0 && SPGestureData.getLastTime() > 0 && (System.currentTimeMillis() - SPGestureData.getLastTime()) > SPGestureControl.expireMills);
                SPGestureHolder.replacePopup(mUserObject, verify, callback);
            }
        }, 100);
    }

    /*** 关闭手势弹出窗口
     */
    public static void closePopup() {
        SPIntentUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                SPGestureHolder.clearPopup();
            }
        }, 0);
    }

    /*** 停止验证手势
     */
    public static void stopVerify() {
        // Makes isEnabled false and turns the foreground checks into no-ops; the listener and the
        // lifecycle registration are left in place.
        SPGestureControl.uid = 0;
        SPGestureControl.expireMills = 0;
    }

    /*** 是否启动手势功能
     * @return 是否启动。true启动，false没启动
     */
    public static boolean isEnabled() {
        return SPGestureControl.uid > 0 && SPGestureControl.expireMills > 0;
    }

    /*** 获取过期时间
     * @return 毫秒数
     */
    public static long getExpireMills() {
        return SPGestureControl.expireMills;
    }

    /*** 清理手势数据
     * @param context 上下文对象
     */
    public static void clearData(Context context) {
        SPGestureData.setLastTime(0);
        SPGestureData.setPassword(context, null);
    }

    private static void onAppActive(Activity activity, SPGestureHolder.OnGestureListener callback) {
        Intent intent = activity.getIntent();
        // The "sp_gesture_disable" extra skips the check for one foreground entry. It is reset on
        // the activity's intent so the next return is checked again.
        if (intent != null && intent.getBooleanExtra("sp_gesture_disable", false)) {
            intent.putExtra("sp_gesture_disable", false);
            return;
        }

        if (SPGestureControl.uid > 0 && SPGestureControl.expireMills > 0) {
            // A lastTime of 0 means no background time was recorded, so nothing pops up; the popup
            // is posted 100 ms later on the main thread.
            if (SPGestureData.getLastTime() > 0 && (System.currentTimeMillis() - SPGestureData.getLastTime()) > SPGestureControl.expireMills) {
                SPIntentUtil.runOnMainThread(new SPRunnable<Activity>(activity) {
                    @Override
                    public void run() {
                        SPGestureHolder.build(mUserObject, true, callback).popup(mUserObject);
                    }
                }, 100);
            }
        }
    }

    private static void onAppDeactive(Context context) {
        // Any open popup is removed when the app leaves the foreground.
        SPGestureHolder.clearPopup();

        // Only stamps when no time is held, so repeated trips to the background keep the earliest
        // time and the lock cannot be pushed back. It stores 0 while the lock is disabled.
        if (SPGestureData.getLastTime() == 0) {
            SPGestureData.setLastTime(SPGestureControl.uid > 0 && SPGestureControl.expireMills > 0 ? System.currentTimeMillis() : 0);
        }
    }

    private static int uid = 0;
    private static long expireMills = 0;
    private static SPGestureHolder.OnGestureListener callback = null;

    public static class GestureTrigger implements SPAppLifecycleHandler.OnAppActivateListener {
        private GestureTrigger() {
        }

        private static GestureTrigger _instance = null;

        /**
         * Synchronized lazy singleton, so add and remove calls always refer to one listener
         * object.
         */
        private synchronized static GestureTrigger instance() {
            if (_instance == null) {
                _instance = new GestureTrigger();
            }

            return _instance;
        }

        @Override
        public void onAppEnterForeround(Activity activity) {
            onAppActive(activity, callback);
        }

        @Override
        public void onAppEnterBackground(Context context) {
            onAppDeactive(context);
        }
    }

    public static final int POINT_STATE_NORMAL = 0; //State normal
    public static final int POINT_STATE_SELECTED = 1; //State selected
    public static final int POINT_STATE_WRONG = 2; //State error
}
