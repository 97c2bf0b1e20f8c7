/*
 * Keeps a process-wide stack of open screens, so that all of them can be closed at once on exit or
 * logout. Screens are added with pushActivity and taken out with popActivity(Activity);
 * popAllActivity finishes every one and empties the list. Every method locks on the single
 * instance.
 */
package com.zenritro.hezz2.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 打开的界面列表，用于退出或注销时关闭全部界面
 */
public class ActivityManager {

    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static final ActivityManager instance = new ActivityManager();

    /**
     * In push order; the last entry is the top screen.
     */
    private final List<Activity> activities = new ArrayList<Activity>();

    public static ActivityManager getInstance() {
        return instance;
    }

    public synchronized void pushActivity(Activity activity) {
        activities.add(activity);
    }

    /**
     * 关闭最上面的界面
     */
    public synchronized void popActivity() {
        if (!activities.isEmpty()) {
            // Removes the top entry and finishes it in a single step.
            activities.remove(activities.size() - 1).finish();
        }
    }

    /**
     * 从列表中移除（界面销毁时调用）
     */
    public synchronized void popActivity(Activity activity) {
        // Only drops the entry and never calls finish, because the screen is already being
        // destroyed; an activity that is not in the list is ignored.
        activities.remove(activity);
    }

    /**
     * 关闭全部界面
     */
    public synchronized void popAllActivity() {
        // Walks from the top down and skips screens already finishing, so none is finished twice.
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // Cleared after the loop, because removing entries while indexing would shift positions.
        activities.clear();
    }
}
