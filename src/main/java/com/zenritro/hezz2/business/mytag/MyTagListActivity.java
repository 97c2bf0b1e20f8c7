/*
 * Lists the components maintained by the current user, fetched from the server and grouped by
 * TagType in an expandable list. loadMyTagFromServer shows a progress dialog and runs the request
 * on ToolUtil.executorService. The parsed list comes back to the main thread as a message to
 * mHandler, which dismisses the dialog and rebuilds the groups for the adapter. A
 * "msg_reload_mytag" broadcast, registered in onCreate and unregistered in onDestroy, repeats the
 * load. Tapping a child opens TagDetailActivity with that component.
 */
package com.zenritro.hezz2.business.mytag;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ExpandableListView;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.adapter.ComponentAdapter;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.base.Config;
import com.zenritro.hezz2.base.TagType;
import com.zenritro.hezz2.entity.Component;
import com.zenritro.hezz2.util.DateUtil;
import com.zenritro.hezz2.util.Dialogs;
import com.zenritro.hezz2.util.ToolUtil;
import com.zenritro.hezz2.base.BaseConstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyTagListActivity extends BaseActivity implements View.OnClickListener {

	private Button btnBack;
	private Button btnNewTag;
	private ExpandableListView lvComponent;
	/**
	 * Group keys in the order each type first appears in the response; map holds the components
	 * under each key.
	 */
	private ArrayList<TagType> list;
	private HashMap<TagType, ArrayList<Component>> map;
	private Dialog dialog;
	private ComponentAdapter adapter;
	private InputMethodManager imm;
	private ReloadTagBroadcastReceiver reloadTagBroadcastReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_tag_list);
		initView();
		reloadTagBroadcastReceiver = new ReloadTagBroadcastReceiver();
		// Any sender of this action triggers a full reload; the receiver is removed in onDestroy
		// to match.
		registerReceiver(reloadTagBroadcastReceiver, new IntentFilter(
				"msg_reload_mytag"));
	}

	private void initView() {
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		btnNewTag = (Button) findViewById(R.id.btn_new_tag);
		btnNewTag.setOnClickListener(this);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		lvComponent = (ExpandableListView) findViewById(R.id.lv_component);
		adapter = new ComponentAdapter(this);
		// The load can start before setAdapter because its result arrives as a main-thread
		// message, which runs only after onCreate returns.
		loadMyTagFromServer();
		lvComponent.setAdapter(adapter);
		lvComponent.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				Component component = (Component) adapter.getChild(
						groupPosition, childPosition);
				Intent intent = new Intent(MyTagListActivity.this,TagDetailActivity.class);
				intent.putExtra("data", component);
				startActivity(intent);
				return false;
			}
		});
	}

	private void loadMyTagFromServer() {
		// The dialog is created once and then reused for every later reload.
		if (dialog == null) {
			dialog = Dialogs.createProgressDialog(this,
					R.string.dialog_load_data);
		}
		dialog.show();
		ToolUtil.executorService.submit(new Runnable() {
			@Override
			public void run() {
				Message msg = mHandler.obtainMessage();
				// The message starts as a failure and becomes a success only at the end of a full
				// parse, so network errors, a non-1 resCode or a parse exception all still reach
				// the handler and close the dialog.
				msg.what = BaseConstant.RESULT_FAILURE;
				// Filters the request by the id of the user field inherited from BaseActivity.
				String url = Config.HOST_URLs3
						+ "/component/v1/component/list?maintainUser="
						+ user.getId();
				String result = ToolUtil.getWebGetData(url, 10000);
				try {
					if (!"failure".equals(result)) {
						JSONObject json = new JSONObject(result);
						int resCode = json.getInt("resCode");
						if (resCode == 1) {
							List<Component> list = new ArrayList<Component>(16);
							JSONObject data = json.getJSONObject("data");
							JSONArray jsonArray = data.getJSONArray("list");
							if (jsonArray != null) {
								int length = jsonArray.length();
								if (length > 0) {
									for (int i = 0; i < length; i++) {
										JSONObject jsonObj = jsonArray
												.getJSONObject(i);
										Component component = new Component();
										component.setId(jsonObj
												.optString("id"));
										component.setType(jsonObj
												.optString("subclassid"));
										component.setName(jsonObj
												.optString("name"));
										component.setRegionName(jsonObj
												.optString("regionName"));
										component.setReachId(jsonObj
												.optString("reachid"));
										component.setReachName(jsonObj
												.optString("reachName"));
										// optDouble falls back to 0 when a coordinate is missing
										// or not numeric.
										component.setLongitude(jsonObj
												.optDouble("longitude",
														(double) 0));
										component.setLatitude(jsonObj
												.optDouble("latitude",
														(double) 0));
										// The photo object is optional; without it imgUrl stays
										// unset on the component.
										JSONObject object = jsonObj
												.optJSONObject("mdPhotos");
										if (object != null) {
											String imgUrl = object
													.optString("fileurl");
											component.setImgUrl(imgUrl);
										}
										list.add(component);
									}
								}
							}
							// Success is reported even for an empty list, so msg.obj is then an
							// empty list rather than null.
							msg.what = BaseConstant.RESULT_SUCCESS;
							msg.obj = list;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				msg.sendToTarget();
			}
		});
	}

	/**
	 * Created on the main thread, so handleMessage runs there and can touch the dialog and the
	 * adapter.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// Only success updates the list; on failure the previous data stays on screen.
			switch (msg.what) {
			case BaseConstant.RESULT_SUCCESS:
				if (msg.obj != null) {
					// Both structures are rebuilt on every load, so a reload replaces all earlier
					// groups instead of adding to them.
					list = new ArrayList<TagType>(8);
					map = new HashMap<TagType, ArrayList<Component>>(8);
					ArrayList<Component> components = (ArrayList<Component>) msg.obj;
					for (Component component : components) {
						// Components whose type id has no TagType are dropped. For example, types
						// A, B, A give list [A, B], with two components under A and one under B.
						TagType type = TagType.getById(component.getType());
						if (type != null) {
							if (map.containsKey(type)) {
								map.get(type).add(component);
							} else {
								ArrayList<Component> arrayList = new ArrayList<Component>(
										8);
								arrayList.add(component);
								list.add(type);
								map.put(type, arrayList);
							}
						}
					}
					adapter.setData(list, map);
					adapter.notifyDataSetChanged();
				} else {
					// 无数据
					adapter.setData(null, null);
				}
				break;
			}
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only touches that no child view consumed reach this method; a press then hides the soft
		// keyboard of the focused view.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(reloadTagBroadcastReceiver);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_new_tag:
			if (!DateUtil.isFastDoubleClick()) {
				startActivity(new Intent(this, AddTagActivity.class));
			}
			break;
		}
	}

	/**
	 * Each broadcast shows the progress dialog again and replaces the list with fresh server data.
	 */
	class ReloadTagBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			loadMyTagFromServer();
		}
	}
}
