/*
 * Shows the details of one river reach whose ID arrives as the "data" intent extra. onCreate
 * requests the detail through DataHelperNew. The handler then fills the name, start, end, grade
 * and length views and rebuilds the chairman grid from the reply's user list. A receiver for
 * download-complete broadcasts is registered in onCreate and unregistered in onDestroy. download
 * hands a file URL to the system DownloadManager from a background thread, and the saved file is
 * named pdfString plus the URL's extension.
 */
package com.zenritro.hezz2.business.river;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.adapter.RiverInfoChairmansAdapter;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.base.Config;
import com.zenritro.hezz2.entity.ChairmanItem;
import com.zenritro.hezz2.entity.V3ReachDetail;
import com.zenritro.hezz2.util.DataHelper;
import com.zenritro.hezz2.util.DataHelperNew;
import com.zenritro.hezz2.util.Strings;
import com.zenritro.hezz2.util.ToastUtils;
import com.zenritro.hezz2.view.GridViewNoScroll;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RiverInfoActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mIvBackImageView;
    private RelativeLayout mRlDownLoad;
    private TextView mTvRiverName,mTvRiverStart,mTvRiverEnd,mTvRiverLevel,mTvRiverLength;
    private Button mBtnDownLoad;
    private List<ChairmanItem> mChairmanList;
    private RiverInfoChairmansAdapter mAdapter;
    private GridViewNoScroll mGvChairmans;
    private TextView mTvNoChairman;
    /**
     * pdfString is the base name for downloaded files; their extension is taken from the URL.
     */
    private String mReachID,pdfString ="一河一策";
    private V3ReachDetail mReachDetail;
    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired, or the
     * receiver outlives the activity.
     */
    private DownLoadCompleteReceiver receiver;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView; Android throws if a window feature
        // is requested after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_riverinfo);
        mReachID = this.getIntent().getStringExtra("data");
        initView();
        // With no ID, no request is sent and no dialog is shown, so the views keep their layout
        // defaults.
        if(!Strings.isNullOrEmpty(mReachID)){
            showWaitingDialog(R.string.dialog_project_title);
            DataHelperNew.getMyReachInfo(handler.obtainMessage(),mReachID);
        }
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        //DownLoadCompleteReceiver 广播接收者，检测到下载完成时给出提示
        receiver = new DownLoadCompleteReceiver();
        //注册广播接收器
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 初始化
     */
    private void initView() {

        mIvBackImageView = (ImageView) findViewById(R.id.iv_back);
        mIvBackImageView.setOnClickListener(this);

        mRlDownLoad = (RelativeLayout) findViewById(R.id.rl_download);

        mTvRiverName = (TextView) findViewById(R.id.tv_rname);
        mTvRiverStart = (TextView) findViewById(R.id.tv_rstart);
        mTvRiverEnd = (TextView) findViewById(R.id.tv_rend);
        mTvRiverLevel = (TextView) findViewById(R.id.tv_level);
        mTvRiverLength = (TextView) findViewById(R.id.tv_rlength);

        mTvNoChairman = (TextView)findViewById(R.id.tv_no_chairman);

        mBtnDownLoad = (Button)findViewById(R.id.btn_download);
        mBtnDownLoad.setOnClickListener(this);

        mGvChairmans = (GridViewNoScroll) findViewById(R.id.gv_chairmans);
        mChairmanList = new ArrayList<ChairmanItem>();
        // The adapter holds mChairmanList itself. The handler refills that same list in place and
        // calls notifyDataSetChanged, so the field must not be reassigned to a new list.
        mAdapter = new RiverInfoChairmansAdapter(this,mChairmanList);
        mGvChairmans.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow is handled, and it finishes the activity; any other view id does
        // nothing here.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }

    //子线程要通过Handler与具体的Activity交互
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @SuppressLint("ResourceAsColor")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The dialog is hidden for every message, success or failure, before the switch runs.
            hideWaitingDialog();

            switch (msg.what) {
                case DataHelperNew.GET_MYREACH_INFO:
                    // If the reply succeeds but carries a null object, nothing changes and no
                    // toast appears. Only a failed reply shows the toast.
                    if(DataHelper.isOk(msg)) {
                        mReachDetail = (V3ReachDetail) msg.obj;
                        if(mReachDetail != null){
                            mTvRiverName.setText(mReachDetail.reachName);
                            mTvRiverStart.setText(mReachDetail.startPoint);
                            mTvRiverEnd.setText(mReachDetail.endPoint);
                            // The length is shown with a kilometre unit appended.
                            mTvRiverLength.setText(mReachDetail.length + "千米");
                            mTvRiverLevel.setText(mReachDetail.gradeName);
                            // The list is cleared before refilling, so a repeated reply does not
                            // duplicate chairmen.
                            mChairmanList.clear();
                            if (mReachDetail.userList != null) {
                                for (V3ReachDetail.UserListBean u : mReachDetail.userList) {
                                    ChairmanItem item = new ChairmanItem();
                                    item.setChairmanname(u.userName);
                                    item.setChairmanphone(u.cellPhone);
                                    item.setChairmanlevel(u.grade);
                                    mChairmanList.add(item);
                                }
                            }
                            // An empty list, which includes a missing userList, shows the
                            // no-chairman text.
                            mTvNoChairman.setVisibility(mChairmanList.isEmpty() ? View.VISIBLE : View.GONE);
                            mAdapter.notifyDataSetChanged();
                        }
                    }else {
                        ToastUtils.show(RiverInfoActivity.this,"数据获取失败，请稍后重试!");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 通过系统下载管理器下载一河一策文件
     */
    private void download(String fileName, Context context) {
        ToastUtils.show(context, "正在下载...");
        // fileName is a path relative to Config.HOST_URL_IMAGE; the full download URL joins the
        // two.
        final String url = fileName;
        final Context myContext = context;
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // Takes the extension with its dot, from the last '.'. For example,
                    // "docs/plan.pdf" gives ".pdf", so the file is saved as pdfString + ".pdf".
                    // With no dot, lastIndexOf returns -1, substring throws, and the catch below
                    // ends the attempt.
                    String houzui = url.substring(url.lastIndexOf("."));
                    Log.w("==" + houzui, Config.HOST_URL_IMAGE + url);

                    // Creates Config.DIR_ROOT and an empty file there before enqueueing;
                    // createNewFile leaves an existing file untouched.
                    File directory = new File(Config.DIR_ROOT);
                    if (!directory.exists()) {
                        directory.mkdirs();
                    }
                    File destFile = new File(Config.DIR_ROOT + "/" + pdfString + houzui);
                    if (!destFile.exists()) {
                        destFile.createNewFile();
                    }
                    DownloadManager downloadManager = (DownloadManager) (getSystemService(DOWNLOAD_SERVICE));
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(Config.HOST_URL_IMAGE + url));
                    // 设置下载时出现的状态栏中的信息
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                    request.setTitle("下载");
                    request.setDescription("一河一策正在下载");
                    // The download will not proceed while the device is roaming.
                    request.setAllowedOverRoaming(false);
                    // 设置下载文件放置的目录
                    request.setDestinationInExternalFilesDir(myContext, Config.DIR_ROOT, pdfString + houzui);
                    // 启动下载
                    downloadManager.enqueue(request);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(receiver);
    }

    /**
     * 接受下载完成的广播的广播
     */
    private class DownLoadCompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every completion broadcast received shows the same toast; the message does not
            // depend on which download finished.
            if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                long completeDownLoadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                ToastUtils.show(context, "下载完成,请到文件管理中查看");
            } else if (intent.getAction().equals(DownloadManager.ACTION_NOTIFICATION_CLICKED)) {
                ToastUtils.show(context, "正在下载");
            }
        }
    }

}
