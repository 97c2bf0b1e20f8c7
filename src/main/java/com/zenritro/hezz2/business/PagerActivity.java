/*
 * Hosts the app's main screen: a ViewPager whose four pages are the decor views of tab activities
 * run through a LocalActivityManager, kept in step with a bottom RadioGroup. At start it redirects
 * to login when no user is loaded, then loads server patrol settings and password-strength data,
 * sets the map centre from the user's region, and starts background services. A main-thread
 * Handler receives the results of these requests and also rebroadcasts a refresh intent every two
 * seconds. A network-state receiver reuses or renews the session, relogging in on a worker thread
 * when needed. Back-key handling confirms or double-checks before logging out and closing every
 * activity.
 */
package com.zenritro.hezz2.business;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zenritro.hezz2.HttpParameters;
import com.zenritro.hezz2.HttpUrl;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.adapter.HomePagerAdapter;
import com.zenritro.hezz2.base.ActivityManager;
import com.zenritro.hezz2.base.ApplicationEx;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.base.BaseConstant;
import com.zenritro.hezz2.base.BaseInfo;
import com.zenritro.hezz2.base.Config;
import com.zenritro.hezz2.business.more.EditPasswordV2Activity;
import com.zenritro.hezz2.business.patrol.PatrolDailyHomeActivity;
import com.zenritro.hezz2.callback.HomeWatcherReceiver;
import com.zenritro.hezz2.callback.MyCallBack;
import com.zenritro.hezz2.entity.AdminRegion;
import com.zenritro.hezz2.entity.Daily;
import com.zenritro.hezz2.entity.PwdStrength;
import com.zenritro.hezz2.entity.User;
import com.zenritro.hezz2.map.LocationHelper;
import com.zenritro.hezz2.service.NewHzOnlineLocationService;
import com.zenritro.hezz2.service.TrailMapService;
import com.zenritro.hezz2.service.UserAttentionService;
import com.zenritro.hezz2.util.AppTimeHelper;
import com.zenritro.hezz2.util.DataHelperNew;
import com.zenritro.hezz2.util.Dialogs;
import com.zenritro.hezz2.util.Encrypt;
import com.zenritro.hezz2.util.SP;
import com.zenritro.hezz2.util.Strings;
import com.zenritro.hezz2.util.SyncLocationDataTaskForFirst;
import com.zenritro.hezz2.util.ToolUtil;
import com.zenritro.hezz2.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 河长巡app主界面
 */
public class PagerActivity extends BaseActivity {
    // 退出时间 
    private long exitTime = 0;
    private RadioButton mRadioHome;
    private RadioButton mRadioWork;
    private RadioButton mRadioEvent;
    private RadioButton mRadioPatrol;
    private ViewPager mViewPager;
    private HomePagerAdapter mAdapter;
    private RadioGroup mRadiogroup;
    private List<View> mList;
    private int current = 0;
    /**
     * Runs the tab activities whose windows become pager pages; the host forwards create, resume
     * and pause to it so the children follow its lifecycle.
     */
    private LocalActivityManager mLocal;
    /**
     * The "user_data" preferences: first-login flag, the saved account and password read by
     * LoginThread, the online settings written by getSystemSetting, and the user status.
     */
    private SharedPreferences mData;
    /**
     * Created lazily by showLoginDialog; the handler dismisses it and sets it to null on the next
     * message, so a later relogin builds a fresh dialog.
     */
    private Dialog loginDialog;
    private NetworkStateReceiver networkStateReceiver;

    private HomeWatcherReceiver mHomeKeyReceiver;

    /**
     * Runs on the main thread and receives DataHelperNew results, the client-id upload reply and
     * LoginThread's completion message; the what value picks the branch.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any message, whatever its what, ends a relogin wait; LoginThread finishes by sending
            // what 0, which lands here and closes the dialog.
            if (loginDialog != null && loginDialog.isShowing()) {
                loginDialog.dismiss();
                loginDialog = null;
            }
            // 每次处理消息都发送广播并在2秒后再次触发
            Intent intent = new Intent("myBroadCastReceiver");
            sendBroadcast(intent);
            // The delayed what=1 message comes back through this same method and posts the next
            // one, so the single message sent in onCreate keeps the broadcast going every two
            // seconds.
            this.sendEmptyMessageDelayed(1, 2 * 1000);
            if (msg.what == DataHelperNew.REGISTER_USER_ONLINE) {
                if (DataHelperNew.isOk(msg)) {
                    Intent serviceIntent = new Intent(PagerActivity.this, NewHzOnlineLocationService.class);
                    // 上线立即启动上报
                    if (user.isOnline() && !NewHzOnlineLocationService.isRun) {
                        PagerActivity.this.startService(serviceIntent);
                    }
                }
            } else if (msg.what == DataHelperNew.GET_PWD_STRENGTH) {
                // A failed strength request shows nothing.
                if(!DataHelperNew.isOk(msg)){
                    return;
                }
                PwdStrength pwdStrength = (PwdStrength) msg.obj;
                if(pwdStrength!=null){
                    long endTime = pwdStrength.getModifyTime();
                    long curTime = AppTimeHelper.get().nowInMillis();
                    // modifyTime is treated as the deadline: with modifyTime 1000 and now 1500 the
                    // dialog cannot be cancelled and only offers the password screen; before the
                    // deadline a cancel button is added.
                    if(curTime> endTime){ //必须修改密码
                        new AlertDialog.Builder(mContext).setTitle("密码强度校验").setMessage(pwdStrength.getModifyMsg() + pwdStrength.getMsg())
                                .setPositiveButton("修改密码", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(PagerActivity.this, EditPasswordV2Activity.class);
                                        startActivity(intent);
                                    }
                                }).setCancelable(false).create().show();
                    }else{
                        new AlertDialog.Builder(mContext).setTitle("密码强度校验").setMessage(pwdStrength.getModifyMsg() + pwdStrength.getMsg())
                                .setPositiveButton("修改密码", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(PagerActivity.this, EditPasswordV2Activity.class);
                                        startActivity(intent);
                                    }
                                })
                                .setNegativeButton("取消",new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).create().show();
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a loaded user the login screen opens and this activity finishes; onDestroy
        // checks user again because the network receiver is never registered on this path.
        if(user == null) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        // Starts the handler's two-second broadcast cycle.
        mHandler.sendEmptyMessage(1);
        setContentView(R.layout.activity_pager);
        if(Build.VERSION.SDK_INT>=21){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        // dispatchCreate has to run before initView, because getView starts the child activities
        // through this manager.
        mLocal = new LocalActivityManager(this, true);
        mLocal.dispatchCreate(savedInstanceState);
        networkStateReceiver = new NetworkStateReceiver();
        IntentFilter filter = new IntentFilter("com.zenritro.hezz2.networkstatechange");
        registerReceiver(networkStateReceiver, filter);
        mData = getSharedPreferences("user_data",Activity.MODE_PRIVATE);
        initView();
        // The flag is cleared only when a network is available, while the sync task runs whenever
        // the flag is still set, so a first launch without network repeats the sync on the next
        // launch.
        boolean isFirst = mData.getBoolean("login_isfirst", true);
        if (isFirst && Utils.checkNetworkInfo(this)) {
            mData.edit().putBoolean("login_isfirst", false).commit();
        }
        if (isFirst) {
            new SyncLocationDataTaskForFirst(this).execute();
        }
        Intent service = new Intent(mContext, UserAttentionService.class);
        // Started only when the service's static isRun flag is false, so a second launch does not
        // start it again.
        if (!UserAttentionService.isRun)
            startService(service);

        initData();
    }
    /**
     * 个推clientid发送给服务器
     */
    private void sendGeTuiId() {
        String gtId = (String) SP.get(mContext, "clientid", "");
        // Skipped when either the session key or the stored client id is empty; the reply reaches
        // mHandler as what 7, which has no branch of its own and only triggers the shared
        // dismiss-and-broadcast part.
        if (!TextUtils.isEmpty(user.getKey()) && !TextUtils.isEmpty(gtId)) {
            httpUtils.send(HttpRequest.HttpMethod.POST,
                    HttpUrl.SEND_GETUI_CLIEND_ID,
                    HttpParameters.getInstence(mContext).sendCliendId(user.getKey(), gtId),
                    new MyCallBack(new BaseInfo(), mHandler, 7));}
    }
    private void initView() {
        mViewPager = (ViewPager) findViewById(R.id.mypager);
        //ViewPager预加载页面数目
        mViewPager.setOffscreenPageLimit(4);
        mRadiogroup = (RadioGroup) findViewById(R.id.bottom);
        mRadioHome = (RadioButton) findViewById(R.id.main_pager);
        mRadioEvent = (RadioButton) findViewById(R.id.main_event);
        mRadioPatrol = (RadioButton) findViewById(R.id.main_patrol);
        mRadioWork = (RadioButton) findViewById(R.id.main_work);
        mList = new ArrayList<>();

        // Each insert at index 0 shifts earlier pages right, so the final order is home 0, work 1,
        // event 2, my 3; both listeners below depend on that order.
        mList.add(0, getView("my", new Intent(PagerActivity.this, MyTabActivity.class)));
        mList.add(0, getView("event", new Intent(PagerActivity.this, MapTabRestActivity.class)));
        mList.add(0, getView("work", new Intent(PagerActivity.this, WorkTabActivity.class)));
        mList.add(0, getView("home", new Intent(PagerActivity.this, HostTabActivity.class)));


        mAdapter = new HomePagerAdapter(mList);
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int first,
                                       float middle, int last) {
            }

            @Override
            public void onPageSelected(int current) {
                // Page 3 is the "my" page but checks mRadioPatrol; the radio listener maps that
                // button back to page 3.
                switch (current) {
                    case 0:
                        mRadioHome.setChecked(true);
                        break;

                    case 1:
                        mRadioWork.setChecked(true);
                        break;

                    case 2:
                        mRadioEvent.setChecked(true);
                        break;
                    case 3:
                        mRadioPatrol.setChecked(true);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        // current is 0 in the shown code, so the pager starts on the home page with the home
        // button checked.
        mViewPager.setCurrentItem(current);
        switch (current) {
            case 0:
                mRadiogroup.check(R.id.main_pager);
                break;

            case 1:
                mRadiogroup.check(R.id.main_event);
                break;
        }
        mRadiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Inverse of onPageSelected; setCurrentItem fires onPageSelected, which re-checks
                // the same button, so the two listeners do not loop.
                switch (checkedId) {
                    case R.id.main_pager:
                        mViewPager.setCurrentItem(0);
                        break;

                    case R.id.main_work:
                        mViewPager.setCurrentItem(1);
                        break;

                    case R.id.main_event:
                        mViewPager.setCurrentItem(2);
                        break;
                    case R.id.main_patrol:
                        mViewPager.setCurrentItem(3);
                        break;
                }
            }
        });
    }

    private void initData() {
        // 获取上报间隔时间设置
        getSystemSetting();
        // 密码强度校验：弱密码时提示修改
        DataHelperNew.getPasswordStrength(mHandler.obtainMessage());

        // Looks up the user's region; if its longitude or latitude is empty or zero it falls back
        // to a fixed area code, and the BaseConstant centre changes only when the chosen row has
        // both values. A missing region row or a DbException leaves the previous centre in place.
        AdminRegion admin = null;
        try {
            admin = dbUtils.findFirst(Selector.from(AdminRegion.class).where("areaCode", "=", user.getRegionId()));
            if (admin != null) {
                if (Strings.isNullOrEmptyOrZero(admin.getLongitude())
                        || Strings.isNullOrEmptyOrZero(admin.getLatitude())) {
                    admin = dbUtils.findFirst(Selector.from(AdminRegion.class).where("areaCode", "=", "120000000000"));
                }
                if (admin != null)
                    if (!Strings.isNullOrEmptyOrZero(admin.getLongitude())
                            & !Strings.isNullOrEmptyOrZero(admin.getLatitude())) {
                        BaseConstant.adminregion_center_longitude = Double.parseDouble(admin.getLongitude());
                        BaseConstant.adminregion_center_latitude = Double.parseDouble(admin.getLatitude());
                    }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The home-key receiver is registered only on API 26; onPause unregisters it whenever the
        // field has been set.
        if(Build.VERSION.SDK_INT == 26) {
            mHomeKeyReceiver = new HomeWatcherReceiver(this);
            registerReceiver(mHomeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        }
        sendBroadcast(new Intent("event_get_broad"));
        // Resumes the child tab activities together with the host.
        mLocal.dispatchResume();
        if (mViewPager != null){
            int currentItem = mViewPager.getCurrentItem();
            // There is no break after case 0, so pages 0 and 2 both reach the "patrol" lookup and
            // refresh it when it is a PatrolDailyHomeActivity.
            switch (currentItem){
                case 0:
                    mLocal.getActivity("home");
                case 2:
                    Activity patrolActivity = mLocal.getActivity("patrol");
                    if (patrolActivity !=null && patrolActivity instanceof PatrolDailyHomeActivity){
                        ((PatrolDailyHomeActivity)patrolActivity).refresh();
                    }
                    break;
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The casts rely on initView having started "home" as HostTabActivity and "my" as
        // MyTabActivity.
        HostTabActivity home = (HostTabActivity) mLocal.getActivity("home");
        MyTabActivity my = (MyTabActivity) mLocal.getActivity("my");
        home.handleActivityResult();
        my.handleActivityResult();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The tabs pause with this host; onResume resumes them.
        mLocal.dispatchPause(isFinishing());
        if(mHomeKeyReceiver != null) {
            unregisterReceiver(mHomeKeyReceiver);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Mirrors the early return in onCreate, where no receiver was registered.
        if (user == null) return;
        unregisterReceiver(networkStateReceiver);
        // The location service is stopped only while the user is online and the service reports
        // running.
        if (user.isOnline() && NewHzOnlineLocationService.isRun) {
            Intent intent = new Intent(this, NewHzOnlineLocationService.class);
            stopService(intent);
        }
        LocationHelper.get().stop();
        ApplicationEx.getInstance().exit();
    }

    /**
     * Results sent to the host are ignored here; the home and my tabs are refreshed in onRestart
     * instead.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    class NetworkStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The "__flag__" extra is true for a connected network and false when the network is
            // lost.
            boolean flag = intent.getBooleanExtra("__flag__", false);
            if (flag) {
                if (user != null) {
                    if (!user.isOnline()) {
                        // An offline user with no session key cannot resume, so a full relogin
                        // starts on a worker thread.
                        if (TextUtils.isEmpty(user.getKey())) {
                            showLoginDialog();
                            new LoginThread().start();
                            return;
                        }
                        long loginTime = user.getLoginTime();
                        long currentTime = AppTimeHelper.get().nowInMillis();
                        // 1800000 ms is 30 minutes: a login 40 minutes old gives 2400000 > 1800000
                        // and triggers a relogin, while one 10 minutes old is marked online again
                        // with a new login time.
                        if (currentTime - loginTime > 1800000L) {
                            showLoginDialog();
                            new LoginThread().start();
                            return;
                        }
                        user.setOnline(true);
                        user.setLoginTime(AppTimeHelper.get().nowInMillis());
                    }
                }
                // Sent only when no relogin was started, including when no user is loaded.
                Intent i = new Intent("com.zenritro.hezz2.event_refresh");
                sendBroadcast(i);
            } else {
                Toast.makeText(PagerActivity.this,  "网络连接异常", Toast.LENGTH_SHORT).show();
                if (user != null) {
                    user.setOnline(false);
                }
                // The offline state is also saved to preferences, not only to the in-memory user.
                mData.edit().putString("user_status", "offline").commit();
            }
        }
    }

    private void showLoginDialog() {
        if (loginDialog == null) {
            loginDialog = Dialogs.createProgressDialog(this, R.string.msg_relogin);
        }
        loginDialog.show();
    }

    /**
     * Relogs in with the saved credentials off the main thread, then updates and persists the
     * logged-in user.
     */
    private class LoginThread extends Thread {
        @Override
        public void run() {
            try {
                String username = mData.getString("account", "");
                String password = mData.getString("password", null);
                // The hash covers the uppercased saved account followed by the saved password,
                // while the username parameter comes from the in-memory user.
                String authPwd = Encrypt.encrypt((username.toUpperCase() + password), "SHA-1");
                StringBuilder urlBuilder = new StringBuilder();
                urlBuilder.append(Config.HOST_URLs).append("/login/validate").append("?");
                urlBuilder.append("username").append("=").append(user.getUsername());
                urlBuilder.append("&");
                urlBuilder.append("password").append("=").append(authPwd);
                String url = urlBuilder.toString();
                HashMap<String, String> app_device_info = Utils.getAppAndDeviceInfo();
                // Device and app details are appended as a JSON "data" parameter only when there
                // are any.
                if (!app_device_info.isEmpty()){
                    JSONObject jsonObject = new JSONObject();
                    for (Map.Entry<String, String> entry : app_device_info.entrySet()){
                        jsonObject.put(entry.getKey(), entry.getValue());
                    }
                    url = url + "&data=" + jsonObject.toString();
                }
                String result = ToolUtil.getWebGetData(url);
                // A "failure" result is skipped. Every field is read before any setter runs, so a
                // missing key throws JSONException into the catch below and leaves the user
                // unchanged.
                if (!"failure".equals(result)) {
                    JSONObject jo = new JSONObject(result);
                    String loginResult = jo.getString("result");
                    if ("success".equals(loginResult)) {
                        String key = jo.getString("key");
                        JSONObject userInfo = jo.getJSONObject("user");
                        String id = userInfo.getString("id");
                        String account = userInfo.getString("username");
                        String passwd = userInfo.getString("password");
                        String name = userInfo.getString("name");
                        String birthday = userInfo.getString("birthday");
                        String cellphone = userInfo.getString("cellphone");
                        String telephone = userInfo.getString("telephone");
                        String unitId = userInfo.getString("unitid");
                        String unitName = userInfo.getString("unitname");
                        String departmentId = userInfo.getString("departmentid");
                        String duty = userInfo.getString("duty");
                        String userType = userInfo.getString("usertype");
                        String assistantId = userInfo.getString("assistantid");
                        String provinceId = userInfo.getString("provinceid");
                        String provinceName = userInfo.getString("provinceName");
                        String cityId = userInfo.getString("cityid");
                        String cityName = userInfo.getString("cityName");
                        String countyId = userInfo.getString("countyid");
                        String countyName = userInfo.getString("countyName");
                        String townId = userInfo.getString("townid");
                        String townName = userInfo.getString("townName");
                        String villageId = userInfo.getString("villageid");
                        String villageName = userInfo.getString("villageName");
                        int regionLevel = userInfo.getInt("regionlevel");

                        // Role names are joined with a trailing ';', so roles "A" and "B" give
                        // "A;B;".
                        StringBuffer sb = new StringBuffer(128);
                        JSONArray roles = userInfo.getJSONArray("roles");
                        if (roles != null && roles.length() > 0) {
                            int length = roles.length();
                            for (int i = 0; i < length; i++) {
                                JSONObject role_jobj = roles.getJSONObject(i);
                                String role_name = role_jobj.getString("name");
                                sb.append(role_name);
                                sb.append(";");
                            }
                        }

                        if( villageId.equals("") && townId.equals("") && countyId.equals("") ){
                            cityId.equals("");
                        }

                        // This local user hides the field of the same name; it is the
                        // application's login user, updated, saved to the database, marked online
                        // and then republished through updateLoginUser.
                        User user = app.getLoginUser();
                        user.setId(id);
                        user.setUsername(account);
                        user.setPassword(passwd);
                        user.setName(name);
                        user.setCellphone(cellphone);
                        user.setProvinceId(provinceId);
                        user.setProvinceName(provinceName);
                        user.setCityId(cityId);
                        user.setCityName(cityName);
                        user.setCountyId(countyId);
                        user.setCountyName(countyName);
                        user.setTownId(townId);
                        user.setTownName(townName);
                        user.setVillageId(villageId);
                        user.setVillageName(villageName);
                        user.setUserLevel(regionLevel);
                        user.setRoles(sb.toString());
                        user.setKey(key);
                        user.setLoginTime(AppTimeHelper.get().nowInMillis());
                        dbUtils.update(user);
                        user.setOnline(true);
                        app.updateLoginUser();
                        Intent intent = new Intent("worktab_refresh");
                        sendBroadcast(intent);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Sent after success, failure and exceptions alike, so the handler always closes the
            // relogin dialog.
            mHandler.sendEmptyMessage(0);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the first down event of a back press is handled; key repeats and up events go to
        // the default dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0) {
            // While the soft-input mode is still unspecified, the first back press only sets it to
            // hidden and is consumed without exiting.
            if ((getWindow().getAttributes().softInputMode) == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                return true;
            }
            // A Daily row for TrailMapService.worklogId means a patrol is running; a lookup error
            // is treated as no patrol.
            Daily daily = null;
            try {
                daily = dbUtils.findById(Daily.class, TrailMapService.worklogId);
            } catch (DbException e) {
                e.printStackTrace();
            }
            if (daily != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.hint_info).setMessage("正在巡河中，确定退出吗？")
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                exit();
                            }
                        }).setNegativeButton(R.string.cancel, null).create().show();
                return true;
            } else {
                // Double-press exit: a press at 0 ms shows the toast, one at 1500 ms exits; a
                // second press at 2500 ms only shows the toast again. Since exitTime starts at 0,
                // the first press always shows the toast.
                if ((AppTimeHelper.get().nowInMillis() - exitTime) > 2000) {
                    Toast.makeText(getApplicationContext(), R.string.logout_title, Toast.LENGTH_SHORT).show();
                    exitTime = AppTimeHelper.get().nowInMillis();
                } else {
                    DataHelperNew.cancelUserOnline(mHandler.obtainMessage());
                    PagerActivity.this.exit();
                }
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    private View getView(String id, Intent intent) {
        // Starts or reuses the child activity under this id and returns its window's decor view
        // for use as a pager page.
        return mLocal.startActivity(id, intent).getDecorView();
    }

    private void exit() {
        // The logout request runs on the shared executor; exit does not wait for its reply.
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                ToolUtil.getWebGetData(Config.HOST_URLs3 + "/uip/login/logout?userId=" + user.getId());
            }
        });

        try {
            // Both pauses block the calling thread for 200 ms, giving the submitted logout request
            // and the closing activities time before the application exits.
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Finishes every activity registered with ActivityManager, including this one.
        ActivityManager.getInstance().popAllActivity();

        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        ApplicationEx.getInstance().exit();
    }

    private void getSystemSetting() {
        ToolUtil.executorService.submit(new Runnable() {
            // Defaults used when the server answers "failure": online reporting off and an
            // interval of "10".
            boolean isHzOnline = false;
            String interval = "10";
            @Override
            public void run() {
                try {
                    String onLine = ToolUtil.getWebGetData(Config.HOST_URLs3 + "/patrolMgr/v1/patrol/getPatrolSetting");
                    if (!"failure".equals(onLine)) {
                        JSONObject temp = new JSONObject(onLine);
                        JSONObject jsonData = temp.getJSONObject("data");
                        // optBoolean gives false when the flag is absent, but getString throws
                        // JSONException for a missing interval, and the catch then skips both
                        // preference writes.
                        isHzOnline = jsonData.optBoolean("activeOnlineFlag");
                        interval = jsonData.getString("interval");
                        // A true flag registers the user as online, and the reply opens the
                        // REGISTER_USER_ONLINE branch of the handler that starts the location
                        // service.
                        if (isHzOnline) DataHelperNew.registerUserOnline(mHandler.obtainMessage());
                    }
                    // Written on a "failure" answer as well, so the defaults replace any earlier
                    // saved settings.
                    mData.edit().putBoolean("online_or_off", isHzOnline).commit();
                    mData.edit().putString("online_interval", interval).commit();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
