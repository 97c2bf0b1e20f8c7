/*
 * Lists patrol rivers, filters them by name as the user types, and opens RiverInfoActivity for a
 * tapped entry. reaches holds the full load and filterReaches holds what the adapter shows; both
 * are refilled when a reply reaches handler under PATROL_REACH. When the reply is not ok, the list
 * falls back to JSON stored in SharedPreferences for the current username. A level radio group is
 * shown according to the user's role and level, and any change of the checked button requests the
 * list again.
 */
package com.zenritro.hezz2.business.river;

import android.annotation.SuppressLint;
import android.app.Dialog;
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

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.adapter.MyReachChooseAdapter;
import com.zenritro.hezz2.base.AppRole;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.entity.Reach;
import com.zenritro.hezz2.entity.User;
import com.zenritro.hezz2.util.AppUtil;
import com.zenritro.hezz2.util.DataHelperNew;
import com.zenritro.hezz2.util.Dialogs;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择河道列表
 */
public class ReachListActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener,
		TextWatcher,View.OnClickListener, AdapterView.OnItemClickListener {

	private ListView lvReach;
	private EditText etRiverChoose;
	private SharedPreferences sharedPreferences;
	private MyReachChooseAdapter adapter = null;
	private Dialog dialog = null;
	/**
	 * The full list from the last reply or from the cache, used as the source for filtering.
	 */
	private List<Reach> reaches = new ArrayList<Reach>(128);
	/**
	 * The adapter's own list, always edited in place; onItemClick positions index into it.
	 */
	private List<Reach> filterReaches = new ArrayList<Reach>(128);
	private RadioGroup rgLevel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reach_list);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		lvReach = (ListView) findViewById(R.id.lv_reach);
		lvReach.setOnItemClickListener(this);
		adapter = new MyReachChooseAdapter(this, filterReaches);
		lvReach.setAdapter(adapter);
		if (dialog == null) {
			dialog = Dialogs.createProgressDialog(this, "处理中,请稍等...");
		}
		getReach();
		init();
	}

	//判断用户权限
	private void init() {
		etRiverChoose = (EditText) findViewById(R.id.search_et);
		etRiverChoose.addTextChangedListener(this);
		rgLevel = (RadioGroup) findViewById(R.id.daily_group);
		User user = app.getLoginUser();
		String roles = user.getRoles();
		boolean isLD = AppUtil.judgeRole(roles, AppRole.LD);
		boolean isHZ = AppUtil.judgeRole(roles, AppRole.HZ);
		boolean isGZRY = AppUtil.judgeRole(roles, AppRole.GZRY);
		// LD or GZRY shows the group and HZ hides it; because of this order, LD or GZRY wins when
		// a user has several roles, and with none of them the layout's own visibility stays.
		if (isLD) {
			rgLevel.setVisibility(View.VISIBLE);
		} else if (isGZRY) {
			rgLevel.setVisibility(View.VISIBLE);
		} else if (isHZ) {
			rgLevel.setVisibility(View.GONE);
		}
		if (rgLevel.getVisibility() == View.VISIBLE) {
			int level = user.getUserLevel();
			// Lower-level buttons are hidden by tag; for example level 3 hides "1" and "2", and
			// level 5 hides the whole group.
			switch (level) {
				case 2:
					AppUtil.showViewByTag(rgLevel, "1", false);
					break;
				case 3:
					AppUtil.showViewByTag(rgLevel, "1", false);
					AppUtil.showViewByTag(rgLevel, "2", false);
					break;
				case 4:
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
			// The button at index level - 1 is checked, so level 3 checks the third one; this runs
			// before the listener is set below, so it sends no extra request.
			RadioButton rb = (RadioButton) rgLevel.getChildAt(level - 1);
			rb.setChecked(true);
		}
		rgLevel.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// A request is sent only when the checked id resolves to a view inside the group, which a
		// cleared check (id -1) does not.
		if (group.findViewById(checkedId) != null) {
			if (dialog == null) {
				dialog = Dialogs.createProgressDialog(this, "处理中,请稍等...");
			}
			getReach();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
								  int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		//过滤
		filterReachByName(String.valueOf(etRiverChoose.getText()));
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finishActivity();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes the filtered list, which matches the rows the adapter shows.
		Reach r = filterReaches.get(position);
		if (r != null) {
			Intent intent = new Intent(this, RiverInfoActivity.class);
			intent.putExtra("data", r.getId());
			startActivity(intent);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The dialog is dismissed on any reply.
			dialog.dismiss();
			switch (msg.what) {
				case DataHelperNew.PATROL_REACH:
					if (DataHelperNew.isOk(msg)) {
						reaches.clear();
						filterReaches.clear();
						reaches.addAll((List<Reach>) msg.obj);
						filterReaches.addAll(reaches);
						adapter.notifyDataSetChanged();
						// The toast appears only when a successful reply holds no rows.
						if(filterReaches != null && filterReaches.size() <=0) {
							Toast.makeText(ReachListActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
						}
					} else {
						// The preferences file and its key are both "my_reaches" plus the
						// username, and the level group is hidden on this fallback path.
						sharedPreferences = getSharedPreferences("my_reaches"
								+ user.getUsername(), MODE_PRIVATE);
						rgLevel.setVisibility(View.GONE);
						reaches.clear();
						filterReaches.clear();
						String json = sharedPreferences.getString("my_reaches"
								+ user.getUsername(), null);
						if (json != null) {
							// reaches is replaced by the list parsed from the JSON, while
							// filterReaches is still refilled in place because the adapter holds
							// it.
							reaches = DataHelperNew.toList(json, Reach.class);
							filterReaches.addAll(reaches);
							adapter.notifyDataSetChanged();
						}
					}
					break;
			}
		}
	};

	private void getReach() {
		DataHelperNew.patrolReachList(handler.obtainMessage());
	}

	// 根据输入的中文，在列表中进行过滤
	private void filterReachByName(String find) {
		filterReaches.clear();
		// Blank or whitespace-only input restores the full list; any other input keeps names that
		// contain it as an exact substring, so "河" keeps every name containing that character.
		if (TextUtils.isEmpty(find.trim())) {
			filterReaches.addAll(reaches);
		} else {
			for (Reach r : reaches) {
				if (r.getReachName().indexOf(find) > -1) {
					filterReaches.add(r);
				}
			}
		}
		adapter.notifyDataSetChanged();
	}
}
