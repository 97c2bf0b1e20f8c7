/*
 * Process-wide singleton that counts how many activities exist and how many are started, and turns
 * the started count into a foreground/background signal for listeners. After registerToApplication
 * the Application feeds it activity callbacks. onActivityStarted and onActivityStopped move
 * mActives, and each time that count crosses zero updateActivationState flips mIsActivated and
 * notifies every activate listener. Resume listeners are called on every activity resume whatever
 * the state. All static entry points share the one instance that instance() creates lazily.
 */
package com.garvira.comm.app;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class SPAppLifecycleHandler implements ComponentCallbacks2, Application.ActivityLifecycleCallbacks {

    public static interface OnAppActivateListener {
        void onAppEnterForeround(final Activity activity);

        void onAppEnterBackground(final Context context);
    }

    public static interface OnActivityResumeListener {
        void onActivityResume(final Activity activity);
    }

    private static SPAppLifecycleHandler _instance = null;

    /**
     * Activities created and not yet destroyed; clamped at zero on the way down.
     */
    private int mAlives = 0;
    /**
     * Started activities not yet stopped; the app counts as being in the foreground while this is
     * above zero.
     */
    private int mActives = 0;
    private boolean mFirstTime = true;
    private boolean mIsAlive = false;
    private boolean mIsActivated = false;
    private List<OnAppActivateListener> mActivateListeners = new ArrayList<OnAppActivateListener>();
    private List<OnActivityResumeListener> mResumeListeners = new ArrayList<OnActivityResumeListener>();
    /**
     * Application context set by registerToApplication and passed to background callbacks; null
     * until then.
     */
    private Context mContext;

    public static boolean isActivated() {
        return instance().mIsActivated;
    }

    /**
     * Unregistering first resets the counters and keeps the handler from being registered twice,
     * which would count every activity event double.
     */
    public static void registerToApplication(Application application) {
        SPAppLifecycleHandler.unregisterToApplication(application);
        final SPAppLifecycleHandler handler = SPAppLifecycleHandler.instance();
        handler.mContext = application.getApplicationContext();
        application.registerActivityLifecycleCallbacks(handler);
        application.registerComponentCallbacks(handler);
    }

    public static void unregisterToApplication(Application application) {
        final SPAppLifecycleHandler handler = SPAppLifecycleHandler.instance();
        // Counters restart at zero, so activities already running at registration are not counted;
        // the Math.max clamps in the stop and destroy handlers keep the counts from going negative
        // when those activities end.
        handler.mActives = 0;
        handler.mAlives = 0;
        handler.mIsAlive = false;
        handler.mIsActivated = false;
        application.unregisterActivityLifecycleCallbacks(handler);
        application.unregisterComponentCallbacks(handler);
    }

    public static void addActivateListener(OnAppActivateListener listener) {
        final SPAppLifecycleHandler handler = SPAppLifecycleHandler.instance();
        if (!handler.mActivateListeners.contains(listener)) {
            handler.mActivateListeners.add(listener);
        }
    }

    public static void removeActivateListener(OnAppActivateListener listener) {
        final SPAppLifecycleHandler handler = SPAppLifecycleHandler.instance();
        handler.mActivateListeners.remove(listener);
    }

    public static void addResumeListener(OnActivityResumeListener listener) {
        final SPAppLifecycleHandler handler = SPAppLifecycleHandler.instance();
        if (!handler.mResumeListeners.contains(listener)) {
            handler.mResumeListeners.add(listener);
        }
    }

    public static void removeResumeListener(OnActivityResumeListener listener) {
        final SPAppLifecycleHandler handler = SPAppLifecycleHandler.instance();
        handler.mResumeListeners.remove(listener);
    }

    private SPAppLifecycleHandler() {
    }

    private static synchronized SPAppLifecycleHandler instance() {
        if (SPAppLifecycleHandler._instance == null) {
            _instance = new SPAppLifecycleHandler();
        }
        return _instance;
    }

    private void updateAliveState(boolean alive, final Activity activity) {
        if (mIsAlive != alive) {
            mIsAlive = alive;
        }
    }

    /**
     * Listeners fire only on a change. Example: A starts (0 to 1, foreground with A); if B starts
     * before A stops, the count goes 1 to 2 to 1 with no callback; when B stops it reaches 0 and
     * background fires with the application context.
     */
    private void updateActivationState(boolean active, final Activity activity) {
        if (mIsActivated != active) {
            mIsActivated = active;
            // The list is iterated directly, so adding or removing activate listeners from inside
            // a callback throws ConcurrentModificationException.
            for (OnAppActivateListener listener : mActivateListeners) {
                if (mIsActivated) {
                    listener.onAppEnterForeround(activity);
                } else {
                    listener.onAppEnterBackground(this.mContext);
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        mAlives++;
        updateAliveState(mAlives > 0, activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        mActives++;
        updateActivationState(mActives > 0, activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (mFirstTime) {
            mFirstTime = false;
        }
        for (OnActivityResumeListener listener : mResumeListeners) {
            listener.onActivityResume(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    public void onPowerOff(final Context context) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        mActives = Math.max(0, mActives - 1);
        updateActivationState(mActives > 0, activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        mAlives = Math.max(0, mAlives - 1);
        updateAliveState(mAlives > 0, activity);
    }

    @Override
    public void onTrimMemory(int level) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onLowMemory() {
    }
}
