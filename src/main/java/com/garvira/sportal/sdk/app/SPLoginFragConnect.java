/*
 * Login page fragment for the gateway connection step. It shows host and port fields filled from
 * authModel, and a submit click checks them and calls authModel.vpnConnect. When a host and a
 * positive port are already stored, it clicks submit itself 50 ms after inflating, so a saved
 * gateway connects without any input.
 */
package com.garvira.sportal.sdk.app;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.garvira.comm.app.SPResourseKit;
import com.garvira.comm.utils.SPIntentUtil;
import com.garvira.comm.utils.SPStringUtil;
import com.garvira.comm.utils.SPViewUtil;
import com.garvira.sportal.sdk.auth.SPAuthViewKit;

/**
 * 连接网关
 */
public class SPLoginFragConnect extends SPLoginFragAbs {
	private EditText mHostText;
	private EditText mPortText;
	
	@Override
	public int index() 
	{
		return 0;
	}
	
	@Override
	protected int layoutResID(Context context) {
		return SPResourseKit.getResId(context, "layout", "sportal_page_login_conn");
	}

	@Override
	protected void onInflateView(LayoutInflater inf, ViewGroup vg,
			Bundle savedInstanceState) 
	{		
		mHostText = (EditText) findSubView("sportal_login_edit_vpnhost");
		mPortText = (EditText) findSubView("sportal_login_edit_vpnport");
		mSubmitBtn = (Button) findSubView("sportal_login_btn_connect");
		SPViewUtil.disableAutoKB(mContext, mHostText);
		mSubmitBtn.setOnClickListener(this);
		
		// 自动连接
		mHostText.setText(authModel.vpn_host);
		mPortText.setText(String.valueOf(authModel.vpn_port));
		// Auto connect only runs with a non-empty stored host and a port above 0.
		if (SPStringUtil.opt(authModel.vpn_host).length() > 0 &&
			authModel.vpn_port > 0)
		{
			SPIntentUtil.runOnMainThread(new Runnable() { 
				@Override public void run()
				{
					onClick(mSubmitBtn);
				}
			}, 50);
		}
	}	
	
	@Override
	public void onClick(View v) 
	{
		if (v == mSubmitBtn) {
			// The host is trimmed and the port is parsed by SPStringUtil.parseInt. Only a port
			// below 1, such as "0", is rejected here.
			String host = mHostText.getEditableText().toString().trim();
			int port = SPStringUtil.parseInt(mPortText.getEditableText().toString());
			if (TextUtils.isEmpty(host) || port < 1) {
				SPAuthViewKit.showMsgBox(getActivity(), "提示", "请输入正确的服务器地址和端口");
			} else {
				authModel.vpnConnect(host, port);
			}
		}
	}

}
