/*
 * Lets a supervisor pick a river reach for a supervision patrol log and then opens the matching
 * log screen. onCreate binds the list to an adapter that shares filterReaches and reachIds,
 * requests the user's reaches through DataHelper, and loads today's supervision logs from the
 * local database into writtenDailyMap, whose keys are then copied into reachIds. The handler fills
 * reaches and filterReaches from the reply or, on failure, from a per-user SharedPreferences
 * cache, and typing in the search box narrows filterReaches by name. A click opens edit mode for a
 * reach that already has a log today, or new mode otherwise, and then closes this screen.
 */
package com.zenritro.hezz2.business.patrol;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.adapter.ReachChooseSuperviseAdapter;
import com.zenritro.hezz2.base.ActivityMode;
import com.zenritro.hezz2.base.AppRole;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.entity.Daily;
import com.zenritro.hezz2.entity.DailyType;
import com.zenritro.hezz2.entity.Reach;
import com.zenritro.hezz2.entity.User;
import com.zenritro.hezz2.util.AppTimeHelper;
import com.zenritro.hezz2.util.AppUtil;
import com.zenritro.hezz2.util.DataHelper;
import com.zenritro.hezz2.util.DateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * ReachChooseSuperviseActivity:(督查巡河时的河流选择).
 */
@SuppressLint("HandlerLeak")
public class ReachChooseSuperviseActivity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener, TextWatcher, View.OnClickListener, AdapterView.OnItemClickListener {

	private SharedPreferences sharedPreferences;
	private ListView lvReach;
	private ReachChooseSuperviseAdapter adapter = null;
	/**
	 * The full list, while filterReaches is what the list view shows; the search rebuilds
	 * filterReaches from it.
	 */
	private List<Reach> reaches = new ArrayList<Reach>(128); // 这是河流对象集合
	private List<String> reachIds = new ArrayList<String>(16); // 这是上报过日志的河流id集合
	/**
	 * Keyed by reach id, so if one reach has several logs today, the last row read wins.
	 */
	private Map<String, DailyType> writtenDailyMap = new HashMap<String, DailyType>(
			16);
	private List<Reach> filterReaches = new ArrayList<Reach>(128);
	private EditText etRiverChoose;
	private RadioGroup rgLevel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_patrol_river_choose);
		// 隐藏输入法
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		lvReach = (ListView) findViewById(R.id.lv_reach);
		lvReach.setOnItemClickListener(this);
		// 有上报日志的就会在右侧显示标识
		adapter = new ReachChooseSuperviseAdapter(this, filterReaches, reachIds);
		lvReach.setAdapter(adapter);

		initView();

		showWaitingDialog(R.string.dialog_parts_reach);
		// Only posts a request; the reply is handled after onCreate returns, so the two local
		// lookups below have already filled reachIds by then. getReachIds must follow
		// localWrittenDailyList because it copies that map's keys.
		getReach();

		// 查本地库中今天已上报的督查日志
		localWrittenDailyList();

		// 所有上报过日志的河流id集合
		getReachIds();
	}

	/**
	 * 范围选择河流与搜索河流
	 */
	private void initView() {
		etRiverChoose = (EditText) findViewById(R.id.search_et);
		etRiverChoose.addTextChangedListener(this);

		rgLevel = (RadioGroup) findViewById(R.id.daily_group);

		User user = app.getLoginUser();
		String roles = user.getRoles();

		AppUtil.judgeRole(roles, AppRole.LD);
		AppUtil.judgeRole(roles, AppRole.HZ);
		AppUtil.judgeRole(roles, AppRole.GZRY);
		AppUtil.judgeRole(roles, AppRole.RDDB);

		rgLevel.setVisibility(View.GONE);
		// Runs only while the group is visible. For levels 2 to 4 it hides the buttons tagged
		// below the user's level and checks child regionLevel - 1; e.g. level 3 hides tags 1 and 2
		// and checks the third button.
		if (rgLevel.getVisibility() == View.VISIBLE) {
			int regionLevel = user.getRegionLevel();
			switch (regionLevel) {
			case 2:
				AppUtil.showViewByTag(rgLevel, "1", false);
				break;
			case 3:
				AppUtil.showViewByTag(rgLevel, "1", false);
				AppUtil.showViewByTag(rgLevel, "2", false);
				break;
			case 4:// 乡镇的
				AppUtil.showViewByTag(rgLevel, "1", false);
				AppUtil.showViewByTag(rgLevel, "2", false);
				AppUtil.showViewByTag(rgLevel, "3", false);
				break;
			case 5:
				rgLevel.setVisibility(View.GONE);
				break;
			default:
				break;
			}
			((RadioButton) rgLevel.getChildAt(regionLevel - 1)).setChecked(true);
		}
		rgLevel.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// A cleared group reports -1, which matches no view, so no reload happens.
		if (group.findViewById(checkedId) != null) {
			getReach();
		}
	}

	/**
	 * 河流查询
	 */
	private void getReach() {
		DataHelper.getReachListInMyRegion(handler.obtainMessage());
	}

	/**
	 * 查询当天已经上报的督查巡河日志，存储为map类型，key为河流id，value为巡河日志对象
	 */
	private void localWrittenDailyList() {
		// logDate is matched as an exact string, so this format must be the one used when logs are
		// saved.
		String currentDate = DateUtil.formatDate(AppTimeHelper.get().now(), "yyyy年MM月dd日"); // 把当前时间转化为 yyyy年MM月dd日 格式的日期
		try {
			List<Daily> findAll = dbUtils.findAll(Selector.from(Daily.class)
					.where("userId", "=", user.getId()) // 当前用户上报过的日志
					.and("logDate", "=", currentDate)// 只查当天的
					.and("isSupervisor", "=", "Y"));
			if (findAll != null && findAll.size() != 0) {
				for (Daily daily : findAll) {
					DailyType dailyType = new DailyType();
					dailyType.setDailyId(daily.getId());
					dailyType.setReachId(daily.getReachid());
					dailyType.setType(1); // 表示今天上报过
					writtenDailyMap.put(dailyType.getReachId(), dailyType);
				}
			}
		} catch (DbException e1) {
			// On a database error the map stays empty, and no reach is shown as already written.
			e1.printStackTrace();
		}
	}

	/**
	 * 得到已经上报过日志的河流ids
	 */
	private void getReachIds() {
		Iterator<String> iterator = writtenDailyMap.keySet().iterator();
		while (iterator.hasNext()) {
			reachIds.add(iterator.next());
		}
	}

	/**
	 * 根据输入的关键字搜索符合条件的河流
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String filter = String.valueOf(etRiverChoose.getText());
		filterReachByName(filter);
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	/**
	 * 根据名字查询河流
	 */
	private void filterReachByName(String reachName) {
		filterReaches.clear();
		// Blank or whitespace-only input shows every reach; otherwise the untrimmed text is
		// matched as a case-sensitive substring, e.g. a leading space must also appear in the
		// name.
		if (TextUtils.isEmpty(reachName.trim())) {
			filterReaches.addAll(reaches);
		} else {
			for (Reach reach : reaches) {
				if (reach.getName().indexOf(reachName) > -1) {
					filterReaches.add(reach);
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finishActivity();
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DataHelper.MY_REGION_REACH_LIST:
				hideWaitingDialog();

				if (DataHelper.isOk(msg)) {
					reaches.clear();
					filterReaches.clear();
					reaches.addAll((List<Reach>) msg.obj);
					filterReaches.addAll(reaches);
					adapter.notifyDataSetChanged();
					// An empty but successful reply shows a toast and leaves the list empty.
					if (filterReaches != null && filterReaches.size() <= 0) {
						Toast.makeText(ReachChooseSuperviseActivity.this, "暂无数据",
								Toast.LENGTH_SHORT).show();
					}
				} else {// 获取网络数据失败
					// Offline fallback: the preference file and its key are both "my_reaches" plus
					// the username. If nothing is cached, both lists stay cleared.
					sharedPreferences = getSharedPreferences("my_reaches"
							+ user.getUsername(), Context.MODE_PRIVATE);// 以用户名来区分
					rgLevel.setVisibility(View.GONE);
					reaches.clear();
					filterReaches.clear();

					String string = sharedPreferences.getString("my_reaches"
							+ user.getUsername(), null);// 缓存的本地库的数据

					if (string != null) {
						// reaches gets a new list object here, while filterReaches, which the
						// adapter holds, is refilled in place.
						reaches = DataHelper.toList(string, Reach.class);
						filterReaches.addAll(reaches);
						adapter.notifyDataSetChanged();
					}
				}

				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The position indexes filterReaches because that is the list the adapter shows.
		Reach reach = filterReaches.get(position);
		if (reach == null) {
			return;
		}
		// The written flag comes from the row view's tag rather than from reachIds.
		boolean isWritten = (Boolean) view.getTag(R.id.tag_flag);
		Intent intent = new Intent();
		if (isWritten) {// 已上报过日志的河流，进入编辑
			DailyType dailyType = writtenDailyMap.get(reach.getId());
			// Every entry loaded by localWrittenDailyList has type 1, so those reaches open
			// NewPatrolWorkLogActivity.
			if (dailyType.getType() == 1) {
				intent.setClass(this, NewPatrolWorkLogActivity.class);
			} else {
				intent.setClass(this, AddPatrolLogActivity.class);
			}
			try {
				Daily findById = dbUtils.findById(Daily.class,
						dailyType.getDailyId());
				// Type 2 means the log is still uploading; the log screen is then not opened and
				// the chooser stays.
				if (findById != null && findById.getType() == 2) {
					Toast.makeText(this, "日志内容正在上传中，请稍后查看",
							Toast.LENGTH_LONG).show();
					return;
				} else {
					// Edit mode passes the stored DailyType, while new mode passes the Reach with
					// is_supervise set to "Y".
					intent.putExtra("__activity_mode__",
							ActivityMode.Edit.name());
					intent.putExtra("data", dailyType);
				}
			} catch (DbException e) {
				// If the lookup throws, the activity still starts, but without the mode and data
				// extras.
				e.printStackTrace();
			}

		} else {
			intent.setClass(this, NewPatrolWorkLogActivity.class);
			intent.putExtra("__activity_mode__", ActivityMode.New.name());
			intent.putExtra("data", filterReaches.get(position));
			intent.putExtra("is_supervise", "Y");
		}
		startActivity(intent);
		// Finishing here means going back from the log screen does not return to this chooser.
		finish();

	}
}
