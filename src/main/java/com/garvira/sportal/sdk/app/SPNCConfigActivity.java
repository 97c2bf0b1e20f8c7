/*
 * Builds its screen in code: centered text shows the tunnel state and any error code, and one
 * button stops the tunnel and closes the activity. The state is read once in onCreate and is not
 * refreshed while the screen stays open.
 */
package com.garvira.sportal.sdk.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvira.comm.utils.SPViewUtil;
import com.garvira.sportal.sdk.vpn.SPNCService;
import com.garvira.sportal.sdk.vpn.SPNCServiceManagement;

/**
 * Opened from the system VPN entry of the NC tunnel: shows the tunnel state and can stop it.
 */
public class SPNCConfigActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int padding = (int) SPViewUtil.dp2px(this, 24);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding(padding, padding, padding, padding);

        TextView state = new TextView(this);
        String[] names = {"已停止", "连接中", "已连接", "出错了"};
        int tunState = SPNCService.getTunState();
        // names covers states 0 to 3, and a state outside that range shows no label; the error
        // code prints as eight uppercase hex digits, such as 0F020001.
        state.setText("NC隧道" + (tunState >= 0 && tunState < names.length ? names[tunState] : "") + "\n"
                + (SPNCService.getErrorCode() != 0 ? String.format("错误码: %08X", SPNCService.getErrorCode()) : ""));
        state.setGravity(Gravity.CENTER);
        root.addView(state);

        Button stop = new Button(this);
        stop.setText("断开");
        // Disabled when the tunnel is already stopped.
        stop.setEnabled(tunState != SPNCServiceManagement.STATE_STOPED);
        stop.setOnClickListener(this);
        root.addView(stop);
        setContentView(root);
    }

    @Override
    public void onClick(View view) {
        SPNCServiceManagement.stopNC(this);
        finish();
    }
}
