/*
 * Shows the signed-in user's components from the server as an expandable list grouped by type, and
 * opens a detail screen for a tapped entry. onCreate builds the view, which starts the first load,
 * and registers a receiver so that each "msg_reload_mytag" broadcast loads the list again. A load
 * shows a shared progress dialog, then fetches and parses JSON on ToolUtil.executorService. It
 * posts one message to mHandler, which runs on the main thread, dismisses the dialog and regroups
 * the components into list and map for the adapter.
 */
package com.zenritro.hezz2.business.mytag;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ExpandableListView;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.adapter.ComponentAdapter;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.base.Config;
import com.zenritro.hezz2.base.TagType;
import com.zenritro.hezz2.entity.Component;
import com.zenritro.hezz2.util.Dialogs;
import com.zenritro.hezz2.util.ToolUtil;
import com.zenritro.hezz2.base.BaseConstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我采集的河长巡查
 */
public class TagListActivity extends BaseActivity {

	private ExpandableListView lvComponent;	//部件列表
	private ComponentAdapter adapter;	//部件列表适配器
	private InputMethodManager imm;	//软键盘管理类
	private Dialog dialog;	//弹框
	private ReloadTagBroadcastReceiver reloadTagBroadcastReceiver;	//新增台账后更新列表视图
	/**
	 * Group keys, in the order each type is first met during a load; every key here is also a key
	 * of map.
	 */
	private ArrayList<TagType> list;	//分二级列表显示河长数据
	private HashMap<TagType, ArrayList<Component>> map;	//子类集合

	//处理从服务器获得的台账信息
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler()
	{
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) 
		{
			super.handleMessage(msg);
			// The dialog is dismissed before the switch, so it closes on failure as well as on
			// success; a failure message changes nothing else, and the previous list stays shown.
			if(dialog!=null&&dialog.isShowing())
				dialog.dismiss();
			switch (msg.what) {
			case BaseConstant.RESULT_SUCCESS:
				if(msg.obj!=null)
				{
					// Both collections are rebuilt on each load, so groups from an earlier load do
					// not remain. For example, components typed A, B, A give list [A, B], with map
					// A→[first, third] and B→[second].
					list = new ArrayList<TagType>(8);
					map = new HashMap<>(8);
					ArrayList<Component> componentList = (ArrayList<Component>)msg.obj;
					for (Component component : componentList) {
						TagType tagType = TagType.getById(component.getType());
						// A component whose type id TagType.getById does not resolve is left out
						// of every group.
						if(tagType==null) continue;
						if(map.containsKey(tagType)) {
							map.get(tagType).add(component);
						} else {
							ArrayList<Component> tempList = new ArrayList<Component>(8);
							tempList.add(component);
							list.add(tagType);
							map.put(tagType, tempList);
						}
					}
					adapter.setData(list, map);
					adapter.notifyDataSetChanged();
				}
				else
				{
					adapter.setData(null, null);
				}
				break;

			default:
				break;
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_tag_list);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		initView();
		reloadTagBroadcastReceiver = new ReloadTagBroadcastReceiver();
		registerReceiver(reloadTagBroadcastReceiver, new IntentFilter("msg_reload_mytag"));
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		lvComponent = (ExpandableListView) findViewById(R.id.lv_component);
		adapter = new ComponentAdapter(this);
		// The result comes back through mHandler on this same main thread, so it cannot be handled
		// until initView has returned and the adapter is attached.
		loadMyTagFromServer();
		lvComponent.setAdapter(adapter);
		lvComponent.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// The child is cast to Component and passed under the key "data" to
				// TagDetailActivity.
				Component component = (Component) adapter.getChild(groupPosition, childPosition);
				Intent intent = new Intent(TagListActivity.this, TagDetailActivity.class);
				intent.putExtra("data", component);
				startActivity(intent);
				// Returning false reports the click as not handled to the list.
				return false;
			}
		});
	}

	/**
	 * 从互联网获得巡查标的物信息
	 */
	private void loadMyTagFromServer(){
		// The dialog is created once and reused by every later reload.
		if(dialog==null)
			dialog=Dialogs.createProgressDialog(this, R.string.dialog_load_data);
		dialog.show();
		ToolUtil.executorService.submit(new Runnable()
		{
			@Override
			public void run()
			{
				Message msg=mHandler.obtainMessage();
				// The message starts as a failure. Only a response that parses and has resCode 1
				// switches it to success, so the "failure" string, bad JSON or any exception
				// thrown in the try all post a failure.
				msg.what=BaseConstant.RESULT_FAILURE;
				// The user id comes from the base activity's user; 10000 is passed to
				// ToolUtil.getWebGetData as its second argument.
				String result = ToolUtil.getWebGetData(Config.HOST_URLs3 + "/component/v1/component/list?maintainUser=" + user.getId(), 10000);
				try
				{
					if (!"failure".equals(result))
					{
						JSONObject json = new JSONObject(result);
						if (json.getInt("resCode") == 1) {
							List<Component> componentList = new ArrayList<Component>(
									16);
							JSONArray jsonArray = json.getJSONObject("data").getJSONArray("list");
							if (jsonArray != null) {
								int size = jsonArray.length();
								if (size > 0) {
									for (int i = 0; i < size; i++) {
										JSONObject jsonObject = jsonArray.getJSONObject(i);
										Component component = new Component();
										component.setId(jsonObject.optString("id"));
										component.setType(jsonObject.optString("subclassid"));
										component.setName(jsonObject.optString("name"));
										// The region id is taken from the integer "provinceid", so
										// a missing field becomes the string "0".
										component.setRegionId(String.valueOf(jsonObject.optInt("provinceid", 0)));
										component.setRegionName(jsonObject.optString("regionName"));
										component.setReachId(jsonObject.optString("reachid"));
										component.setReachName(jsonObject.optString("reachName"));
										component.setReachLevel(jsonObject.optInt("reachLevel"));
										// A missing coordinate becomes 0.0.
										component.setLongitude(jsonObject.optDouble("longitude", 0.0f));
										component.setLatitude(jsonObject.optDouble("latitude", 0.0f));
										component.setImgUrl(jsonObject.optString("imgUrl"));
										componentList.add(component);
									}
								}
							}
							msg.what=BaseConstant.RESULT_SUCCESS;
							msg.obj=componentList;
						}
					}
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
				// The message is sent after the try block, so a parse error still reaches the
				// handler as a failure.
				msg.sendToTarget();
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// This runs only for touch-downs that no view consumed, and it hides the soft keyboard
		// from the focused view's window when a view has focus.
		if(event.getAction()==MotionEvent.ACTION_DOWN)
		{
			if(getCurrentFocus()!=null&&getCurrentFocus().getWindowToken()!=null)
			{
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This pairs with the registration in onCreate.
		unregisterReceiver(reloadTagBroadcastReceiver);
	}
	// 新增河长巡查后更新列表视图
	class ReloadTagBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			loadMyTagFromServer();
		}

	}
}
