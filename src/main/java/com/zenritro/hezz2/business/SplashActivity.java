/*
 * Shows the splash layout, makes sure the image cache path exists as a directory, and opens
 * LoginActivity with a true "__flag__" extra when a delayed message arrives 3 s after creation. A
 * "connected" broadcast restarts that 3 s countdown. VPN login results come back through
 * onVPNLoginMessage. On success, establishVPNTunnel may ask the system for VPN consent, and the
 * flow then continues in onActivityResult. On failure, the first login step is retried. vpnUtils's
 * receiver is registered only between onResume and onPause, while mReceiver lives from onCreate to
 * onDestroy.
 */
package com.zenritro.hezz2.business;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.VpnService;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.garvira.comm.view.SPPopupMsgBox;
import com.garvira.sportal.sdk.LibSecIDSDKLite;
import com.garvira.sportal.sdk.SPVPNClient;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.base.Config;
import com.zenritro.hezz2.util.ToastUtils;
import com.zenritro.hezz2.util.VPNUtils;

import java.io.File;

//启动页代码
public class SplashActivity extends BaseActivity implements SPVPNClient.OnVPNLoginCallback {

    private VPNUtils vpnUtils;
    private VPNIsOkReceiver mReceiver;
    /**
     * Shared by the message posted in onCreate, the replacement posted by VPNIsOkReceiver and the
     * handler's switch; removeMessages only cancels the pending jump because all three use this
     * value.
     */
    private static final int MSG_JUMP_TO_LOGIN = 1100;//跳转消息的标识
    //收到延迟消息后跳转到登录页
    private Handler myHandler = new Handler() {
        // Only MSG_JUMP_TO_LOGIN acts: it starts the login screen, finishes this activity and then
        // sets the slide animation for that switch; any other what value is ignored.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_JUMP_TO_LOGIN:
                    Intent mIntent = new Intent(SplashActivity.this, LoginActivity.class);
                    mIntent.putExtra("__flag__", Boolean.TRUE);
                    startActivity(mIntent);
                    finish();
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
                    break;
                default:
                    break;
            }


        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);


        TelephonyManager tMgr =(TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        tMgr.getDeviceId();
        //获取手机号码
        String line1Number = tMgr.getLine1Number();
        System.out.println(line1Number);

        // This activity is passed as both arguments; as an SPVPNClient.OnVPNLoginCallback it can
        // receive login results in onVPNLoginMessage.
        vpnUtils = new VPNUtils(this, this);
        mReceiver = new VPNIsOkReceiver();
        // Registered here and unregistered in onDestroy, so the receiver keeps listening while the
        // activity is paused.
        IntentFilter mFilter = new IntentFilter("connected");
        registerReceiver(mReceiver, mFilter);

        // First scheduling of the jump: with no "connected" broadcast, the login screen opens 3000
        // ms after creation.
        Message msg = myHandler.obtainMessage();
        msg.what = MSG_JUMP_TO_LOGIN;
        myHandler.sendMessageDelayed(msg, 3000);

        // A plain file at ImageCachePath is deleted and replaced by a directory, but nothing is
        // created if the delete fails; an existing directory is left as is, and a missing path is
        // created with any missing parents.
        File pathFile = new File(Config.ImageCachePath);
        if (pathFile.exists()) {
            if (pathFile.isFile()) {
                boolean isSuccess = pathFile.delete();
                if (isSuccess) {
                    pathFile.mkdirs();
                }
            }
        } else {
            pathFile.mkdirs();
        }
    }


    /**
     * Code 0 counts as success and moves on to the tunnel step; any other code shows a toast and
     * restarts at loginFirstStep, so each failure triggers another attempt.
     */
    @Override
    public void onVPNLoginMessage(int arg0, String arg1) {
        Log.e("-----xiyang","闪屏 " + arg0 + "信息---" + arg1);
        if (arg0 == 0) {
            establishVPNTunnel();
        } else {
            ToastUtils.show(SplashActivity.this, "VPN登录失败");
            vpnUtils.loginFirstStep();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // The request code establishVPNTunnel uses for the system VPN consent screen.
            case SPVPNClient.REQUEST_CODE_VPN_TUNNEL:
                // With consent the tunnel is started and login completed; if the consent screen is
                // cancelled nothing more happens here and only the splash timer moves on.
                if (resultCode == Activity.RESULT_OK) {
                    SPVPNClient.startVPNTunnel(this, true, 10);
                    vpnUtils.accomplishVPNLogin();
                }
                break;
            case LibSecIDSDKLite.REQUEST_CODE_GEN_TOKEN:
                if (resultCode == Activity.RESULT_OK) {
                    // A missing secid_errcode extra defaults to 0 and is treated as success, so
                    // totp_token is passed on to the secondary login.
                    int errorcode = data.getIntExtra("secid_errcode", 0);
                    if (errorcode == 0) {
                        String token = data.getStringExtra("totp_token");

                        vpnUtils.loginSecondaryWith360IDToken(token);

                    } else {
                        String errmsg = data.getStringExtra("secid_errmsg");
                        SPPopupMsgBox.popup(this, "提示", "获取360ID安全口令失败: " + errmsg);
                    }

                } else {
                    SPPopupMsgBox.popup(this, "提示", "获取360ID安全口令失败");
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * If the SDK says a tunnel is needed, consent is requested first and login completes in
     * onActivityResult; otherwise login completes right away.
     */
    private void establishVPNTunnel() {
        if (SPVPNClient.needsNCVpnTunnel() == true) {
            // prepare returns null when VPN consent is already granted. In that case the result
            // handler is called directly with RESULT_OK and a null Intent, which that case never
            // reads.
            @SuppressLint("NewApi") Intent nIntent = VpnService.prepare(getApplicationContext());
            if (nIntent != null) {
                startActivityForResult(nIntent, SPVPNClient.REQUEST_CODE_VPN_TUNNEL);
            } else {
                onActivityResult(SPVPNClient.REQUEST_CODE_VPN_TUNNEL, Activity.RESULT_OK, nIntent);
            }
        } else {
            vpnUtils.accomplishVPNLogin();
        }
    }

    /**
     * Each "connected" broadcast replaces any pending jump message with one 3 s later.
     */
    class VPNIsOkReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Removing before posting keeps a stream of broadcasts postponing the jump instead of
            // stacking several launches of the login screen.
            myHandler.removeMessages(MSG_JUMP_TO_LOGIN);
            Message sendMsg = myHandler.obtainMessage();
            sendMsg.what = MSG_JUMP_TO_LOGIN;
            myHandler.sendMessageDelayed(sendMsg, 3000);
        }

    }

    /**
     * Paired with onPause, so vpnUtils's receiver listens only while this screen is in the
     * foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        vpnUtils.registerReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        vpnUtils.unRegisterReceiver();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Matches the registerReceiver call in onCreate.
        unregisterReceiver(mReceiver);
    }
}
