/*
 * Reacts only when all three conditions hold: the action is closing system dialogs, the reason
 * extra equals "homekey", and either service's static isStartTrail flag is set. Any other
 * broadcast is ignored. Because the constant sits on the left of each equals, a null action or
 * reason simply fails the test. With only a constructor that takes arguments, the receiver has to
 * be registered in code.
 */
package com.zenritro.hezz2.callback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenritro.hezz2.service.DailyPatrolService;
import com.zenritro.hezz2.service.TrailMapService;
import com.zenritro.hezz2.util.ToastUtils;

/**
 * 监听 Home 键（ACTION_CLOSE_SYSTEM_DIALOGS，reason=homekey）：巡河或巡查记录轨迹时提示轨迹仍在后台记录
 */
public class HomeWatcherReceiver extends BroadcastReceiver {

    /**
     * The toast uses this context from the constructor, not the ctx passed to onReceive.
     */
    private final Context context;

    public HomeWatcherReceiver(Context context) {
        this.context = context;
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())
                && "homekey".equals(intent.getStringExtra("reason"))
                && (TrailMapService.isStartTrail || DailyPatrolService.isStartTrail)) {
            ToastUtils.show(context, "轨迹仍在后台记录，结束巡河前请勿关闭应用");
        }
    }
}
