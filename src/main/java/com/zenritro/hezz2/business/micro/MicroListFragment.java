/*
 * Lists the water bodies of the current region in a pull-to-refresh list. Items are loaded through
 * DataHelper with a message from mHandler, which stops the loading indicators and, on a good
 * reply, replaces the list contents. A receiver for the "microWhere_change" broadcast reloads the
 * list when the region changes. Tapping a row opens MicroDetailActivity with that item's id.
 */
package com.zenritro.hezz2.business.micro;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.adapter.MicroListAdapter;
import com.zenritro.hezz2.base.BaseConstant;
import com.zenritro.hezz2.entity.Micro;
import com.zenritro.hezz2.entity.MicroRegionData;
import com.zenritro.hezz2.util.DataHelper;
import com.zenritro.hezz2.util.Dialogs;

import java.util.ArrayList;

/**
 * 小微水体列表
 */
public class MicroListFragment extends Fragment implements AdapterView.OnItemClickListener {

	private SwipeRefreshLayout mSwipelayout;
	private ListView lv;
	private MicroListAdapter adapter;
	private ArrayList<Micro> microList;
	private View view;
	private RegionChangeBroadcastReceiver regionChangeBroadcastReceiver;
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		// 已有视图时复用，不再重新加载布局
		if (view == null) {
			view = inflater.inflate(R.layout.activity_micro_list, container, false);

		}
		// initView runs on every onCreateView, so each call rebuilds the list and adapter and
		// starts a fresh load, even when the view is reused.
		initView();
		return view;
	}

	/**
	 * 初始化view控件
	 */
	private void initView() {
		mSwipelayout = (SwipeRefreshLayout)view.findViewById(R.id.id_swipe_ly);
		mSwipelayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				initData();
			}
		});
		mSwipelayout.setColorScheme(android.R.color.holo_green_dark, android.R.color.holo_green_light,
				android.R.color.holo_orange_light, android.R.color.holo_red_light);
		lv = (ListView)view.findViewById(R.id.id_listview);
		lv.setOnItemClickListener(this);

		microList = new ArrayList<Micro>();
		adapter = new MicroListAdapter(getContext(),microList);
		lv.setAdapter(adapter);
		initData();

		// The null check registers the receiver only once per fragment instance; onDestroy
		// unregisters it and clears the field.
		if (regionChangeBroadcastReceiver == null) {
			regionChangeBroadcastReceiver = new RegionChangeBroadcastReceiver();
			getActivity().registerReceiver(regionChangeBroadcastReceiver,
					new IntentFilter("microWhere_change"));
		}
	}

	/**
	 * 列表子项点击事件监听
	 * @param parent
	 * @param view
	 * @param position
	 * @param id
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getContext(), MicroDetailActivity.class);
		// Positions map straight onto microList because the adapter is built on that same list.
		intent.putExtra("id", microList.get(position).getId());
		startActivity(intent);
	}

	/**
	 * 网络请求
	 */
	private void initData() {
		// The dialog is made once and reused; BaseConstant.regionid must parse as a long, or the
		// load call below throws NumberFormatException.
		if(dialog == null){
			dialog = Dialogs.createProgressDialog(getContext(), R.string.dialog_load_data);
		}
		dialog.show();

		// 请求当前区域的小微水体数据
		DataHelper.getMicroRegionData(mHandler.obtainMessage(), Long.parseLong(BaseConstant.regionid));

	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Any reply dismisses the dialog and stops the refresh spinner before its type is
			// checked, so a failed load still ends the loading state.
			if (dialog != null && dialog.isShowing()) {// 网络请求结束后取消dialog显示
				dialog.dismiss();
			}
			mSwipelayout.setRefreshing(false);
			switch (msg.what) {
				case DataHelper.MICRO_REGION_DATA:// 劣V类水—小微水体
					if (DataHelper.isOk(msg)) {
						// The list is cleared only after a good reply, so a failed reload keeps
						// the previous rows.
						microList.clear();
						MicroRegionData data = (MicroRegionData) msg.obj;
						microList.addAll(data.getData());
						adapter.notifyDataSetChanged();
					}
					break;
			}
		}
	};
	private Dialog dialog;

	@Override
	public void onDestroy() {
		super.onDestroy();

		// 注销监听
		getActivity().unregisterReceiver(regionChangeBroadcastReceiver);
		regionChangeBroadcastReceiver = null;
	}

	/**
	 * 区域变化广播接收器，收到后刷新列表
	 */
	class RegionChangeBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Reloads without showing the dialog; the handler still stops the spinner when the
			// reply arrives.
			if (intent.getAction().equals("microWhere_change")) {
				// 刷新列表
				DataHelper.getMicroRegionData(mHandler.obtainMessage(), Long.parseLong(BaseConstant.regionid));
			}
		}
	}
}
