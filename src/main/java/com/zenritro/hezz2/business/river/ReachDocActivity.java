/*
 * Shows river documents in a list. onCreate binds an adapter to docInfos and asks DataHelper to
 * load the documents, passing a message obtained from handler. The reply arrives under
 * GET_RIVERDOC_INFO, where the same list is refilled and the adapter refreshed, or a failure toast
 * is shown.
 */
package com.zenritro.hezz2.business.river;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.adapter.HostTabCityReachAdapter;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.entity.RiverDocInfo;
import com.zenritro.hezz2.util.DataHelper;
import com.zenritro.hezz2.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 河道文档列表
 */
public class ReachDocActivity extends BaseActivity implements View.OnClickListener {
	
	private ImageView ivBack;
	private ListView lvReach;
	private List<RiverDocInfo> docInfos;
	private HostTabCityReachAdapter reachAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_city_reach);
		ivBack = (ImageView) findViewById(R.id.iv_back);
		ivBack.setOnClickListener(this);
		lvReach = (ListView) findViewById(R.id.lv_water);
		docInfos = new ArrayList<>();
		// The adapter holds docInfos itself, so the handler must change this list in place rather
		// than assign a new one.
		reachAdapter = new HostTabCityReachAdapter(this, docInfos);
		lvReach.setAdapter(reachAdapter);
		DataHelper.getRiverDocInfo(handler.obtainMessage());
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initView() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressLint("ResourceAsColor")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The waiting dialog is hidden on any message before the reply is checked.
			hideWaitingDialog();
			switch (msg.what) {
				case DataHelper.GET_RIVERDOC_INFO:
					if (DataHelper.isOk(msg)) {
						// The list is cleared on every successful reply, so a null or empty result
						// leaves an empty list on screen.
						docInfos.clear();
						ArrayList<RiverDocInfo> infos = (ArrayList<RiverDocInfo>)msg.obj;
						if(infos!=null && infos.size()>0) {
							docInfos.addAll((ArrayList<RiverDocInfo>)msg.obj);
						}
						reachAdapter.notifyDataSetChanged();
					} else {
						ToastUtils.show(ReachDocActivity.this, "河道文档信息获取失败");
					}
					break;
				default:
					break;
			}
		}
	};
}
