/*
 * Shows the members of a phone meeting and drives the meeting through a server. The member list
 * arrives in the launching intent, and its first entry is sent as host. A worker thread posts to
 * /meet/begin; on success the UI handler starts a loop that polls /meet/status every two seconds.
 * The loop copies each member's call status into a map that the list adapter reads. Ending the
 * meeting goes through a confirm dialog and /meet/end. All worker results come back as message
 * codes 1001–1006 to one handler, which also dismisses the wait dialog.
 */
package com.zenritro.hezz2.business.meeting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.base.Config;
import com.zenritro.hezz2.entity.MemberInfo;
import com.zenritro.hezz2.util.Dialogs;
import com.zenritro.hezz2.util.ToolUtil;
import com.zenritro.hezz2.base.BaseConstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/*
 * 会议中 与会人显示界面
 */
public class ContactActivity extends BaseActivity {
    private ListView mMeetListview;
    private DialogPhoneAdapter mDialogAdapter;
    /**
     * Phone number to status snapshot that getView reads; it is only changed on the UI thread, in
     * case 1006 of mHandler.
     */
    private Map<String, String> mListMapStatus = new HashMap<>();// 获取拨出状态list
    /**
     * Scratch map the poll thread rebuilds on each successful status reply, keyed by cellphone.
     */
    private Map<String, String> mPhoneStatus = new HashMap<>();// cell对应状态
    /**
     * Members from the intent, in the order sent to the server; index 0 is sent as host by both
     * startMeet and endMeet.
     */
    private List<MemberInfo> mCopyList = new ArrayList<>();
    /**
     * Set by the startMeet worker when the server accepts the meeting, then sent with every status
     * poll and with the end request.
     */
    private String meetID = "";
    /**
     * Volatile because the UI thread clears it and the poll thread reads it on each loop pass.
     */
    private volatile boolean isMeeting = true;
    private SharedPreferences mData;
    /**
     * Wait dialog, created on first use and reused after that.
     */
    private Dialog mDialog;
    private Button mBack;
    private Button mCloseMeeting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_meeting_contact);
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Lets the status loop exit at its next check instead of polling after the screen is gone.
        isMeeting = false;
        super.onDestroy();
    }

    private void initData() {
        // The field is replaced by the intent's list; if that extra is absent, no adapter is set
        // and no meeting starts.
        mCopyList.clear();
        mCopyList = getIntent().getParcelableArrayListExtra("meet_selephone_list");
        if (null != mCopyList) {
            mDialogAdapter = new DialogPhoneAdapter(ContactActivity.this, mCopyList);
            mMeetListview.setAdapter(mDialogAdapter);
            startMeet();
        }
    }

    private void startMeet() {
        // With no members, neither the wait dialog nor a request is made.
        if (mCopyList.size() == 0) {
            return;
        }
        // Stays up until the handler gets any message, or until the 31-second timer reports a
        // timeout.
        showWaitDialog();
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                String key = mData.getString("user_key", "");
                String url = Config.HOST_URLs + "/meet/begin";
                StringBuffer buffer = new StringBuffer();
                buffer.append("key=");
                buffer.append(key);
                // For members A (111) and B (222) the body becomes
                // key=…&host=111&members[0].name=A&members[0].number=111&members[1].name=B&members[1].number=222.
                for (int i = 0; i < mCopyList.size(); i++) {
                    MemberInfo bean = mCopyList.get(i);
                    if (i == 0) {
                        buffer.append("&host=");
                        buffer.append(bean.getCellphone());
                    }
                    buffer.append("&members["+ i + "].name=");
                    buffer.append(bean.getName());
                    buffer.append("&members[" + i + "].number=");
                    buffer.append(bean.getCellphone());
                }
                Log.w("==开会==", url + "?" + buffer.toString());
                // Obtained before the request so that every path, including an exception, sends
                // exactly one reply code.
                Message msg = mHandler.obtainMessage();
                String result = null;
                try {
                    result = ToolUtil.getWebPostData(url, buffer.toString());
                    ToolUtil.println("Start: " + result);
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject json = new JSONObject(result);
                        // Only a JSON reply whose "result" field is exactly "success" counts; the
                        // meeting id then comes from data.meetId.
                        if ("success".equals(json.getString("result"))) {
                            JSONObject data = json.getJSONObject("data");
                            meetID = data.getString("meetId");
                            msg.what = 1002;// 获取成功
                        } else {
                            msg.what = 1001;// 获取失败
                        }
                    } else {
                        msg.what = 1001;// 获取失败
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = 1001;// 获取失败
                }
                mHandler.sendMessage(msg);
            }
        });
    }

    // 会议结束
    private void endMeet() {
        // Runs without the wait dialog; the reply still triggers hideWaitDialog, which does
        // nothing when no dialog is showing.
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                String key = mData.getString("user_key", "");
                String url = Config.HOST_URLs + "/meet/end";
                StringBuffer buffer = new StringBuffer();
                buffer.append("key=");
                buffer.append(key);
                buffer.append("&meetId=");
                buffer.append(meetID);
                for (int i = 0; i < mCopyList.size(); i++) {
                    MemberInfo bean = mCopyList.get(i);
                    if (i == 0) {
                        buffer.append("&host=");
                        buffer.append(bean.getCellphone());
                    }
                    buffer.append("&members["+i+"].name=");
                    buffer.append(bean.getName());
                    buffer.append("&members["+i+"].number=");
                    buffer.append(bean.getCellphone());
                }

                String result = ToolUtil.getWebPostData(url, buffer.toString());
                ToolUtil.println("end: " + result);
                Message msg = mHandler.obtainMessage();
                if (!TextUtils.isEmpty(result)) {
                    // Unlike startMeet, success here is a plain substring test on the raw reply,
                    // so any text containing "success" gives 1004.
                    if (result.contains("success")) {
                        msg.what = 1004;// 获取成功
                    } else {
                        msg.what = 1003;// 获取失败
                    }
                } else {
                    msg.what = 1003;
                }
                mHandler.sendMessage(msg);
            }
        });
    }

    // 获取列表状态
    private void getStatus() {
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                // This loops until isMeeting turns false. The 1004 case and onDestroy set it false,
                // so the poll keeps running after a failed end only while the activity is alive.
                while(isMeeting){
                    String key = mData.getString("user_key", "");
                    String url = Config.HOST_URLs + "/meet/status";
                    Log.w("==开会状态===", url + "?key=" + key + "&meetId=" + meetID);
                    // Each pass reads the key again, so a change in preferences takes effect on
                    // the next poll.
                    String result = ToolUtil.getWebPostData(url, "key=" + key + "&meetId=" + meetID
                            + "&hostPh");
                    ToolUtil.println("status: " + result);
                    Message msg = mHandler.obtainMessage();
                    try {
                        if (!TextUtils.isEmpty(result)) {
                            JSONObject json = new JSONObject(result);
                            if ("success".equals(json.getString("result"))) {
                                msg.what = 1006;// 获取成功
                                // mPhoneStatus is filled on the worker thread and only copied into
                                // mListMapStatus on the UI thread in case 1006. That keeps the
                                // adapter reading a map that the poll does not touch.
                                mPhoneStatus.clear();
                                JSONObject data = json.getJSONObject("data");
                                // Every member needs an entry in data under its cellphone. If one
                                // is missing, getString throws and the pass reports 1005, and the
                                // partly filled map is never copied.
                                for (int i = 0; i < mCopyList.size(); i++) {
                                    MemberInfo bean = mCopyList.get(i);
                                    String phoneStatus = data.getString(bean.getCellphone());
                                    mPhoneStatus.put(bean.getCellphone(), phoneStatus);
                                }
                            } else {
                                msg.what = 1005;// 获取失败
                            }
                        } else {
                            msg.what = 1005;// 获取失败
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        msg.what = 1005;// 获取失败
                    }
                    mHandler.sendMessage(msg);
                    try {
                        // Sets the gap between polls, so status refreshes about every two seconds
                        // plus the request time.
                        Thread.sleep(2000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Built in a field initializer, so it binds to the UI thread's looper and every case runs
     * there. Each message first hides the wait dialog, whatever its code.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            hideWaitDialog();
            switch (msg.what) {
                // Falls through into 1001, so a timeout shows the same failure toast and closes
                // the screen.
                case BaseConstant.RESULT_TIMEOUT:
                    // 等待超时
                case 1001:
                    // 发起会议失败
                    Toast.makeText(ContactActivity.this, "会议发起失败", Toast.LENGTH_LONG)
                            .show();
                    finishActivity();
                    break;
                case 1002:
                    // 发起会议成功
                    Toast.makeText(ContactActivity.this, "会议发起成功", Toast.LENGTH_LONG)
                            .show();
                    // Polling starts only after a successful begin, so meetID is already set when
                    // the first status request is sent.
                    getStatus();
                    break;
                case 1003:
                    // 结束会议失败
                    Toast.makeText(ContactActivity.this, "会议关闭失败", Toast.LENGTH_LONG)
                            .show();
                    // The screen and the poll loop stay alive, so the user can confirm the end
                    // again.
                    break;
                case 1004:
                    // 结束会议
                    isMeeting = false;
                    Toast.makeText(ContactActivity.this, "会议关闭成功", Toast.LENGTH_LONG)
                            .show();
                    // Broadcasts the bare action "meeting_status" with no extras.
                    Intent intent = new Intent("meeting_status");
                    sendBroadcast(intent);
                    finishActivity();
                    break;
                case 1006:
                    // 获取拨出状态成功
                    mListMapStatus.clear();
                    // Copies the worker's map in one step on the UI thread before redrawing the
                    // list.
                    mListMapStatus.putAll(mPhoneStatus);
                    mDialogAdapter.notifyDataSetChanged();
                    break;
                case 1005:
                    // 获取拨出状态失败
                    break;
            }
        }

        ;
    };

    /*
     * 接收与会人返回状态
     */
    private Handler sssCall = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (mDialogAdapter != null) {
                mDialogAdapter.notifyDataSetChanged();
            }
        }
    };

    class DialogPhoneAdapter extends BaseAdapter {
        LayoutInflater minflater;
        Context mContext;
        List<MemberInfo> list;

        public DialogPhoneAdapter(Context context, List<MemberInfo> list) {
            mContext = context;
            this.list = list;
            minflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses row views through the Holder kept in each view's tag, so findViewById runs only
         * when a row is first inflated.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                holder = new Holder();
                convertView = minflater.inflate(R.layout.dialog_item, null);
                holder.mImage = (ImageView) convertView.findViewById(R.id.image);
                holder.mName = (TextView) convertView.findViewById(R.id.ET_reachname);
                holder.mNumber = (TextView) convertView.findViewById(R.id.number);
                holder.mStatus = (TextView) convertView.findViewById(R.id.status);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            MemberInfo bean = list.get(position);
            // Only "offline", "ringing" and "active" change the icon and text. A missing or other
            // status leaves those two views as they were.
            String status = mListMapStatus.get(bean.getCellphone());
            if ("offline".equals(status)) {
                holder.mImage.setBackgroundResource(R.drawable.kongxian00);
                holder.mStatus.setText(R.string.dialog_null);
            } else if ("ringing".equals(status)) {
                holder.mImage.setBackgroundResource(R.drawable.shook00);
                holder.mStatus.setText(R.string.dialog_ring);
            } else if ("active".equals(status)) {
                holder.mImage.setBackgroundResource(R.drawable.calling00);
                holder.mStatus.setText(R.string.dialog_call);
            }
            String name = bean.getName();
            holder.mName.setText(name);
            String number = bean.getCellphone();
            holder.mNumber.setText(number);
            return convertView;
        }

        class Holder {
            ImageView mImage;
            TextView mName;
            TextView mNumber;
            TextView mStatus;
        }
    }

    /**
     * Must run before initData because the startMeet worker reads mData; onCreate keeps that
     * order.
     */
    private void initView() {
        mBack = (Button) findViewById(R.id.btn_back);
        mCloseMeeting = (Button) findViewById(R.id.closemeeting);
        mMeetListview = (ListView) findViewById(R.id.lv_component);
        mBack.setOnClickListener(onClick);
        mCloseMeeting.setOnClickListener(onClick);
        mData = getSharedPreferences("user_data", MODE_PRIVATE);
    }

    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both buttons show the same confirm dialog, so leaving the screen always means asking
            // to end the meeting.
            switch (v.getId()) {
                case R.id.btn_back:
                case R.id.closemeeting:
                    new AlertDialog.Builder(ContactActivity.this)
                            .setTitle(R.string.daily_hint)
                            .setMessage(R.string.meet_isclose)
                            .setPositiveButton(R.string.daily_dialog_ok,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                int which) {
                                            // The screen closes only after the server confirms
                                            // with 1004; this tap alone does not finish it.
                                            endMeet();
                                        }
                                    })
                            .setNegativeButton(R.string.daily_dialog_no,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                int which) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                    break;
            }
        }
    };

    protected void hideWaitDialog() {
        if (null != mDialog && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * Starts a one-shot thread that sleeps 31 one-second steps and then checks whether the dialog
     * is still up.
     */
    private void showWaitDialog() {
        if (mDialog == null) {
            mDialog = Dialogs.createProgressDialog(ContactActivity.this, "处理中,请稍等...");
        }
        mDialog.show();
        new Thread() {
            public void run() {
                int i = 0;
                while (i < 31) {
                    i++;
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // A timeout is posted only if the dialog is still showing, that is, if no reply
                // has reached the handler in that time.
                if (i == 31 && mDialog != null && mDialog.isShowing()) {
                    Message msg = mHandler.obtainMessage();
                    msg.what = BaseConstant.RESULT_TIMEOUT;
                    mHandler.sendMessage(msg);
                }
            }

            ;
        }.start();
    }
}
