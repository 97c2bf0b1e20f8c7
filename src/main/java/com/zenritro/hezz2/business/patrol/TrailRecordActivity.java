/*
 * Shows the logged-in user's patrol trail records in a list, reading them from the local xUtils
 * database each time the screen resumes. When the user has no local records, and the app is
 * connected with the user online, a background task fetches the current month's records from the
 * server. It stores each record with its points and reports, downloads report images under
 * Config.CameraSavePath, then re-reads the database and posts the result to mHandler. mHandler
 * runs on the main thread, hides the wait dialog and refills trailRecordList, which backs the
 * adapter. Tapping a row opens TrailMapActivity, and long-pressing a finished, locally recorded
 * row offers to delete it with its points.
 */
package com.zenritro.hezz2.business.patrol;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.adapter.TrailRecordAdapter;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.base.Config;
import com.zenritro.hezz2.entity.TrailPoint;
import com.zenritro.hezz2.entity.TrailRecord;
import com.zenritro.hezz2.entity.TrailReport;
import com.zenritro.hezz2.service.TrailMapService;
import com.zenritro.hezz2.util.AppTimeHelper;
import com.zenritro.hezz2.util.DateUtil;
import com.zenritro.hezz2.util.Dialogs;
import com.zenritro.hezz2.util.ToolUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrailRecordActivity extends BaseActivity {

    /**
     * Created once in initView and handed to the adapter, so it is only changed in place (clear,
     * addAll, remove) and never reassigned. A new list would not be seen by the adapter.
     */
    private List<TrailRecord> trailRecordList;
    private TrailRecordAdapter trailRecordAdapter;
    private LinearLayout mShowLinear;

    /**
     * Progress dialog created lazily by showWaitDialog and reused on later calls. The timeout
     * thread and hideWaitDialog both check whether it is showing.
     */
    private Dialog mDialog;
    /**
     * The two message codes mHandler understands. The background load sends LOAD_DATA_COMPLETED
     * and the wait-dialog timer sends TIMEOUT.
     */
    private static final int LOAD_DATA_COMPLETED = 1001;
    private static final int TIMEOUT = 10012;
    private ListView lvTrailRecord;
    private Button btnBack;

    // Handler处理类--------------------------------------------
    private Handler mHandler = new Handler() {
        // Built at field initialisation without a Looper argument, so it handles messages on the
        // thread that created the activity. Every message, known or not, first hides the wait
        // dialog.
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            hideWaitDialog();
            switch (msg.what) {
                case LOAD_DATA_COMPLETED:
                    // A null obj means the database held no records for this user after the load,
                    // so the current rows are kept and the adapter is only refreshed.
                    if (msg.obj != null) {
                        trailRecordList.clear();
                        trailRecordList.addAll((List<TrailRecord>) msg.obj);
                    }
                    trailRecordAdapter.notifyDataSetChanged();

                    break;
                case TIMEOUT:
                    Toast.makeText(TrailRecordActivity.this, "超时,稍后再试", Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };

    // ===============================================
    // Init
    // ===============================================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before content is added, so this has to run before
        // setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_patrol_record);
        initView();
    }

    private void initView() {
        btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
        // The capacity of 32 is only an initial size; the list grows as records are added.
        trailRecordList = new ArrayList<>(32);
        trailRecordAdapter = new TrailRecordAdapter(this, trailRecordList);
        lvTrailRecord = (ListView) findViewById(R.id.traillistview);
        lvTrailRecord.setAdapter(trailRecordAdapter);
        lvTrailRecord.setOnItemClickListener(onItemClick);
        lvTrailRecord.setOnItemLongClickListener(onLongClick);
    }
    /**
     * 加载数据---
     */
    private void initData() {
        // Stays null if the query throws, which is then handled the same as finding no rows.
        List<TrailRecord> trailRecords = null;
        try {
            trailRecords = dbUtils.findAll(Selector.from(TrailRecord.class)
                    .where("userId", "=", user.getId())
                    .orderBy("startTime", true));
        } catch (DbException e) {
            e.printStackTrace();
        }
        // Local records always win: the server is asked only when the user has no stored records
        // at all. Because onResume calls this, every return to the screen repeats the check.
        if (trailRecords != null && trailRecords.size() > 0) {
            trailRecordList.clear();
            trailRecordList.addAll(trailRecords);
            trailRecordAdapter.notifyDataSetChanged();
        } else { // 本地无轨迹录时 手机网络轨迹记录
            getTrailData();
        }
    }
    /**
     * 网络获取-轨迹数据*****************************************
     */
    private void getTrailData() {
        // 判断当前是否联网
        if (app.isConnected() && user.isOnline()) {
            showWaitDialog();
            // All network and database work for the download runs on the shared executor, off the
            // main thread. Results reach the UI only through mHandler.
            ToolUtil.executorService.submit(new Runnable() {
                @Override
                public void run() {
                        // 轨迹记录---查询当月的轨迹记录
                        String urlStr = null;
                        // A six-digit year-month string built from the app's clock, which limits
                        // the query to the current month.
                        String month = DateUtil.formatDate(AppTimeHelper.get().now(), "yyyyMM");
                        urlStr = Config.HOST_URLs + "/patrol/locus?key=" + user.getKey() +
                                "&time=" + month + "&num=" + 40 + "&timecondition=1";

                        // The key value is masked before logging: "key=abc&time=..." is logged as
                        // "key=***&time=...", because [^&]* stops at the next parameter.
                        Log.w("======络上获取轨迹数据urlStr============", urlStr.replaceAll("key=[^&]*", "key=***"));
                        try {
                            String json = ToolUtil.getWebGetData(urlStr);
                            ToolUtil.println("Trail; " + json);
                            // getWebGetData signals a failed request with the string "failure",
                            // which is checked before parsing. A malformed body makes the
                            // JSONObject constructor throw, and the outer catch then skips the
                            // rest of the download.
                            if (!"failure".equals(json)) {
                                JSONObject objRoot = new JSONObject(json);
                                String result = objRoot.getString("result");
                                // 查询成功
                                if ("success".equals(result)) {
                                    JSONArray dataArray = objRoot.getJSONArray("data");

                                    JSONObject obj;
                                    JSONArray jsonArrayxyt;
                                    // One list is reused for every record. It is cleared only when
                                    // a record has points, and a record without points is skipped,
                                    // so stale points are never attached to the wrong record.
                                    List<TrailPoint> trailPoints = new ArrayList<>(1024);
                                    for (int i = 0; i < dataArray.length(); i++) {
                                        obj = dataArray.getJSONObject(i);
                                        // Each downloaded record gets a fresh local UUID rather
                                        // than the server id. isUpdate is set to true, which the
                                        // long-press handler uses to refuse deleting downloaded
                                        // records.
                                        TrailRecord tr = new TrailRecord();
                                        tr.setId(ToolUtil.getUUID());
                                        tr.setUserId(user.getId());
                                        tr.setIsUpdate(true);
                                        // optLong yields 0 when createtime is missing, so such a
                                        // record gets an update time of 0 instead of failing.
                                        tr.setUpdateTime(obj.optLong("createtime"));
                                        String json2 = obj.getString("coods");
                                        jsonArrayxyt = new JSONArray(json2);
                                        // 每条记录添加轨迹点前先清空集合
                                        if (jsonArrayxyt.length() > 0) {
                                            trailPoints.clear();
                                            for (int j = 0; j < jsonArrayxyt.length(); j++) {
                                                JSONObject object = jsonArrayxyt.getJSONObject(j);
                                                TrailPoint trailPoint = new TrailPoint();
                                                // Missing x or y become NaN and a missing t becomes
                                                // 0, because optDouble and optLong fall back rather
                                                // than throw.
                                                trailPoint.setLng(object.optDouble("x"));
                                                trailPoint.setLat(object.optDouble("y"));
                                                trailPoint.setCollectTime(object.optLong("t"));
                                                trailPoints.add(trailPoint);
                                            }
                                            // The first point supplies the start and the last
                                            // supplies the end. A record with one point gets
                                            // identical start and end values.
                                            TrailPoint trailPoint = trailPoints.get(0);
                                            tr.setStartLng(trailPoint.getLng());
                                            tr.setStartLat(trailPoint.getLat());
                                            tr.setStartTime(trailPoint.getCollectTime());
                                            TrailPoint trailPoint2 = trailPoints.get(trailPoints.size() - 1);
                                            tr.setEndLng(trailPoint2.getLng());
                                            tr.setEndLat(trailPoint2.getLat());
                                            tr.setEndTime(trailPoint2.getCollectTime());
                                            // The record is saved before its reports and points so
                                            // they can reference tr.getId(); its points are saved
                                            // right after it, before the report download.
                                            dbUtils.save(tr);
                                            for (TrailPoint trailPoint3 : trailPoints) {
                                                trailPoint3.setRecordId(tr.getId());
                                                dbUtils.save(trailPoint3);
                                            }
                                            //网络获取巡查上报信息
                                            String urlstr = Config.HOST_URLs + "/patrol/record?id=" + obj.getString("id")
                                                    + "&key=" + user.getKey();
                                            json = ToolUtil.getWebGetData(urlstr);
                                            if (!json.equals("failure")) {
                                                JSONObject jsonObject = new JSONObject(json);
                                                if (jsonObject.getString("result").equals("success")) {
                                                    JSONArray dataarray = jsonObject.getJSONArray("data");
                                                    List<TrailReport> trailReportList = new ArrayList<>();
                                                    for (int m = 0; m < dataarray.length(); m++) {
                                                        JSONObject object = dataarray.getJSONObject(m);
                                                        TrailReport trailReport = new TrailReport();
                                                        // These required getters throw when a field is
                                                        // missing. The outer catch then stops all remaining
                                                        // reports and records, while rows already saved stay
                                                        // in the database.
                                                        trailReport.setContent(object.getString("content"));
                                                        trailReport.setCreatetime(object.getLong("createtime"));
                                                        trailReport.setLat(object.getDouble("lat"));
                                                        trailReport.setLng(object.getDouble("lng"));
                                                        trailReport.setReachId(object.getString("reachId"));
                                                        trailReport.setReachName(object.getString("reachName"));
                                                        trailReport.setRecordId(tr.getId());
                                                        trailReport.setRegionId(object.getLong("regionId"));
                                                        trailReport.setRegionName(object.getString("regionName"));
                                                        trailReport.setTitle(object.getString("title"));
                                                        trailReport.setUserId(object.getString("userId"));
                                                        JSONArray array = object.getJSONArray("images");
                                                        // Every image name is appended with a leading ';',
                                                        // whether or not it is downloaded. For ["a","b"]
                                                        // this builds ";a;b", which the substring on the
                                                        // save line turns into "a;b".
                                                        String images = "";
                                                        for (int j = 0; j < array.length(); j++) {
                                                            images += ";" + array.getString(j);
                                                            // The first 17 characters of each image name form
                                                            // the subdirectory and the rest the file name; a
                                                            // name without characters after those 17 is skipped.
                                                            if (array.getString(j).length() <= 17) {
                                                                continue;
                                                            }
                                                            File dir = new File(Config.CameraSavePath + array.getString(j).substring(0, 17));
                                                            String name = array.getString(j).substring(17, array.getString(j).length());
                                                            File file = new File(dir, name);
                                                            // Both paths are resolved to canonical form, so a
                                                            // name whose directory or file part leads out of
                                                            // CameraSavePath, for example through "..", is
                                                            // skipped and not downloaded.
                                                            if (!isInsideFolder(new File(Config.CameraSavePath), file)) {
                                                                continue;
                                                            }
                                                            String url = Config.HOST_URL_IMAGE + array.getString(j);
                                                            URL imageUrl = new URL(url);
                                                            HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
                                                            // Only the connect timeout is set here, at 6000 ms;
                                                            // the read uses the connection's default.
                                                            conn.setConnectTimeout(6000);
                                                            // A non-200 status skips only this image.
                                                            if (conn.getResponseCode() != 200) { //使用getResponseCode()获得网络请求的状态码.如果为200则证明请求成功
                                                                conn.disconnect();
                                                                continue;
                                                            }
                                                            InputStream inputStream = conn.getInputStream(); //获取输入流
                                                            if (!dir.exists())
                                                                dir.mkdirs();
                                                            // Creating the file first is not required for the
                                                            // copy, since FileOutputStream creates or truncates
                                                            // the file itself.
                                                            if (!file.exists()) {
                                                                file.createNewFile();
                                                            }
                                                            // Blocks until the whole image body has been copied.
                                                            // The copy closes the connection's input stream, not
                                                            // the connection.
                                                            readAsFile(inputStream, file);
                                                        }

                                                        trailReport.setImages(images.length() > 0 ? images.substring(1, images.length()) : images);
                                                        trailReportList.add(trailReport);
                                                        // Each report is saved as it is parsed and carries
                                                        // the local record id, so it stays linked to the
                                                        // record saved earlier.
                                                        dbUtils.save(trailReport);
                                                    }
                                                    List<TrailReport> trailReports = dbUtils.findAll(Selector.from(TrailReport.class)
                                                            .where("recordId", "=", tr.getId()));
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    // This re-query runs whether the download succeeded, failed part-way or threw.
                    // LOAD_DATA_COMPLETED is therefore always sent, and the wait dialog is always
                    // dismissed by the handler.
                    List<TrailRecord> trailRecords = null;
                    try {
                         trailRecords = dbUtils.findAll(Selector.from(TrailRecord.class)
                                .where("userId", "=", user.getId())
                                .orderBy("startTime", true));
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
               
                    Message msg = mHandler.obtainMessage();
                    msg.what = LOAD_DATA_COMPLETED;
                    if (trailRecords != null && trailRecords.size() > 0) {
                        // trailRecordList backs the adapter, so the records are handed to the
                        // main thread and applied there by the handler.
                        msg.obj = trailRecords;
                    }
                    mHandler.sendMessage(msg);
                }//end run

            });
        }
    }

    /**
     * Returns whether target's canonical path lies under base. The separator is appended so that a
     * base of /a/b does not accept /a/bc/x, only paths starting with /a/b/. It throws IOException
     * if either path cannot be resolved.
     */
    private static boolean isInsideFolder(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath += File.separator;
        }
        return target.getCanonicalPath().startsWith(basePath);
    }

    /**
     * Copies the stream to the file in 1024-byte chunks until read returns -1, then closes the
     * output and the input. Any existing file content is replaced.
     */
    public static void readAsFile(InputStream inputStream, File outputFile) throws Exception {
        OutputStream outputStream = new FileOutputStream(outputFile);
        int len = 0;
        byte[] buffer = new byte[1024];
        while ((len = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, len);
        }
        outputStream.close();
        inputStream.close();
    }

    /**
     * LongClick删除点击事件--------------------------------------------------------------
     */
    AdapterView.OnItemLongClickListener onLongClick = new AdapterView.OnItemLongClickListener()
    {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id)
        {
            // position is captured when the long press happens and reused later in the confirm
            // callback.
            final TrailRecord item = trailRecordList.get(position);
            // Downloaded records and records with an end time of 0 cannot be deleted here.
            // Returning false leaves the long press unhandled, so no dialog appears.
            if (item.isUpdate() || item.getEndTime() == 0) {
                return false;
            }
            new AlertDialog.Builder(TrailRecordActivity.this)
                    .setTitle(R.string.patrol_hint)
                    .setMessage(R.string.patrol_isdelete_record)
                    .setPositiveButton(R.string.patrol_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The delete is limited to the current login user's rows, so a
                            // matching id owned by another user is left alone.
                            String currentUserId = app.getLoginUser().getId();
                            String id = item.getId();
                            try {
                                // 删除该轨迹记录的所有轨迹点
                                dbUtils.delete(TrailPoint.class, WhereBuilder.b("userId", "=", currentUserId)
                                        .and("recordId", "=", id));
                                // 删除轨迹记录
                                dbUtils.delete(TrailRecord.class, WhereBuilder.b("userId", "=", currentUserId)
                                        .and("id", "=", id));
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                            // The row is removed from the shared list by its position, and
                            // notifyDataSetChanged redraws the list.
                            trailRecordList.remove(position);
                            trailRecordAdapter.notifyDataSetChanged();
                        }
                    })
                    .setNegativeButton(R.string.patrol_no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create()
                    .show();
            return true;
        }
    };

    // ---------------------------------------------------
    // ItemClick
    // ---------------------------------------------------
    AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final TrailRecord item = trailRecordList.get(position);
            Intent intent = new Intent(TrailRecordActivity.this, TrailMapActivity.class);

            // When TrailMapService is recording and this row is the record being recorded, the map
            // is opened with the flag false and no record extra. Any other row is passed as "data"
            // with the flag true.
            if (TrailMapService.isStartTrail && item.getId().equals(TrailMapService.recordId)) // 显示当前轨迹，
            {
                intent.putExtra("__flag__", false);
            } else // 显示历史轨迹
            {
                intent.putExtra("__flag__", true);
                intent.putExtra("data", item);
            }
            startActivity(intent);
            // Applies the slide-in and slide-out transition to the activity switch just started.
            overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
        }
    };

    private void showWaitDialog() {
        if (mDialog == null) {
            mDialog = Dialogs.createProgressDialog(TrailRecordActivity.this, "数据读取中,请稍后...");
        }
        mDialog.show();

        // 启动计时
        new Thread() {
            @Override
            public void run() {
                int i = 0;// 计时
                while (i < 31) {
                    i++;
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // After about 31 seconds a still-visible dialog triggers TIMEOUT. The handler then
                // dismisses it and shows the timeout toast, even if the download is still running.
                if (i == 31 && mDialog != null && mDialog.isShowing()) {
                    Message msg = mHandler.obtainMessage();
                    msg.what = TIMEOUT;
                    mHandler.sendMessage(msg);

                }
            }
        }.start();
    }

    /**
     * Safe to call when the dialog was never created or is already hidden.
     */
    protected void hideWaitDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * 隐藏任务显示条动画
     */
    private Animation hideLayoutAnimation() {
        // Moves the bar down by its own layout height over 500 ms. fillAfter keeps it at the end
        // position once the animation ends.
        int height = mShowLinear.getLayoutParams().height;
        Animation hideAction = new TranslateAnimation(0, 0, 0, height);
        hideAction.setDuration(500);
        hideAction.setFillAfter(true);
        hideAction.setFillEnabled(true);
        return hideAction;
    }

    /**
     * 显示任务显示条动画
     */
    private Animation showLayoutAnimation() {
        int height = mShowLinear.getLayoutParams().height;
        // The reverse of hideLayoutAnimation: it starts one bar height below and slides back to
        // its normal place.
        Animation showAction = new TranslateAnimation(0, 0, height, 0);
        showAction.setDuration(500);
        showAction.setFillAfter(true);
        showAction.setFillEnabled(true);
        return showAction;
    }

    /**
     * ListView滑动--------------------------------------------------------------
     */
    AbsListView.OnScrollListener onScroll = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            // A fling hides the bar and coming to rest shows it again. A finger-driven scroll
            // leaves the bar unchanged.
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE://停止
                    ToolUtil.println("结束");
                    Animation showAction = showLayoutAnimation();
                    mShowLinear.startAnimation(showAction);
                    break;

                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL://滑动

                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING://滑动看不见触点时
                    ToolUtil.println("开始");
                    Animation hideAction = hideLayoutAnimation();
                    mShowLinear.startAnimation(hideAction);
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView absListView, int i, int i1, int i2) {
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here, not in onCreate, means the list is rebuilt from the database each time
        // the user returns, for example from TrailMapActivity.
        this.initData();
    }
}
