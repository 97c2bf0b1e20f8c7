/*
 * Runs reach and water-body lookups on ToolUtil.executorService and returns results through a
 * main-looper Handler. Two lookups call the server with a GET built from Config.HOST_URLs3, and
 * one reads the local spatial database through SpatialDbHelper. IReachCallback carries parsed
 * Reach lists; Callback carries raw JSON text or a failure signal. Each method returns at once,
 * and its callback runs later on the UI thread.
 */
package com.zenritro.hezz2.util;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zenritro.hezz2.base.ApplicationEx;
import com.zenritro.hezz2.base.Config;
import com.zenritro.hezz2.base.SpatialDbHelper;
import com.zenritro.hezz2.entity.Reach;

import java.util.ArrayList;
import java.util.List;

/**
 * 河段查询；回调都在主线程执行
 */
public class ReachUtil {

    public interface IReachCallback {
        void onSuccess(List<Reach> reaches);
    }

    public interface Callback {
        void onSuccess(String json);

        void onFailure();
    }

    /**
     * Shared main-looper handler; both deliver and the JSON callback post through it.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 行政区内的河段（v1 接口，data 为河段数组）；失败时回调空列表
     */
    public static void queryReachByRegion(final String regionCode, final int grade, final IReachCallback callback) {
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                List<Reach> reaches = null;
                // Blocking request on the worker thread; regionCode and grade are appended to the
                // query string as they are.
                String body = ToolUtil.getWebGetData(Config.HOST_URLs3
                        + "/watersource/v1/reach/findReachByRegion?regionCode=" + regionCode + "&grade=" + grade);
                try {
                    JSONObject json = JSON.parseObject(body);
                    // Only resCode 1 counts as success. Any other code, or a body that fails to
                    // parse, ends in the empty list through the catch or the null fallback.
                    if (json.getIntValue("resCode") == 1) {
                        reaches = JSON.parseArray(json.getString("data"), Reach.class);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This method never delivers null, unlike queryReachByXY.
                deliver(callback, reaches != null ? reaches : new ArrayList<Reach>());
            }
        });
    }

    /**
     * 行政区内的坑塘与湖泊；原样回调服务器返回的 JSON
     */
    public static void queryPitpondAndLakesByRegion(final String regionCode, final int grade, final Callback callback) {
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                final String body = ToolUtil.getWebGetData(Config.HOST_URLs3
                        + "/watersource/v1/pitpondAndLake/findByRegion?regionCode=" + regionCode + "&grade=" + grade);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Both a null body and the literal text "failure" go to onFailure.
                        if (body == null || "failure".equals(body)) {
                            callback.onFailure();
                        } else {
                            callback.onSuccess(body);
                        }
                    }
                });
            }
        });
    }

    /**
     * 本地空间库中该点附近的河段；没有时回调 null
     */
    public static void queryReachByXY(final double x, final double y, final IReachCallback callback) {
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                List<Reach> reaches = null;
                try {
                    // An exception leaves reaches null, and null is delivered as it is.
                    reaches = SpatialDbHelper.queryReachByXY(ApplicationEx.getInstance().getDbUtils(), x, y);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                deliver(callback, reaches);
            }
        });
    }

    /**
     * Posts the result to the main thread; the callback is invoked without a null check.
     */
    private static void deliver(final IReachCallback callback, final List<Reach> reaches) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(reaches);
            }
        });
    }
}
