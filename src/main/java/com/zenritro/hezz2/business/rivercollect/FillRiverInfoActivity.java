/*
 * Collects a new river reach's name, start point, end point and administrative region from a form,
 * then opens the collection map for it and saves it. initView wires the views and the region
 * picker fragment, and initData, run after it, opens the per-user preferences and creates the
 * reach with a fresh UUID. The picker's submit callback writes the region code onto that same
 * reach object, so a region chosen before pressing start is included in both the intent and the
 * saved JSON. Pressing start appends the reach to the list kept in SharedPreferences and closes
 * this screen.
 */
package com.zenritro.hezz2.business.rivercollect;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.entity.AdminRegion;
import com.zenritro.hezz2.entity.Reach;
import com.zenritro.hezz2.fragment.RegionChooseUpFragment;
import com.zenritro.hezz2.util.DataHelper;
import com.zenritro.hezz2.util.ToolUtil;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public class FillRiverInfoActivity extends BaseActivity implements RegionChooseUpFragment.OnChooseRegionListener {

	/**
	 * The single reach this form builds: its id is set in initData, its region code in submit, and
	 * its name and points when start is pressed.
	 */
	private Reach reach;
	/**
	 * Serialized on each save, but only ever holds this screen's reach, so the merge below is what
	 * keeps earlier saves.
	 */
	private List<Reach> reachs = new ArrayList<Reach>();
	private EditText etName, etStart, etEnd,etRegion;
	private RadioGroup rgTerrain;
	private RadioButton rbNo, rbYes;
	private Spinner spSide;
	private ImageView ivStartCollect,ivBack;
	private RegionChooseUpFragment regionChooseUpFragment;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collect_riverpatrol);
		initView();
		initData();
	}

	private void initView() {
		etName = (EditText) findViewById(R.id.et_rivername);
		etStart = (EditText) findViewById(R.id.et_startname);
		etEnd = (EditText) findViewById(R.id.et_endname);
		etRegion = (EditText) findViewById(R.id.et_adminregion);
		// The region field is not typed into; tapping it opens the picker fragment, which starts
		// hidden.
		etRegion.setOnClickListener(onclick);
		spSide = (Spinner) findViewById(R.id.sp_side);
		rgTerrain = (RadioGroup) findViewById(R.id.rg_mountain_island);
		rbYes = (RadioButton) findViewById(R.id.rb_yes);
		rbNo = (RadioButton) findViewById(R.id.rb_no);
		ivStartCollect = (ImageView) findViewById(R.id.iv_start);
		ivStartCollect.setOnClickListener(onclick);
		ivBack = (ImageView) findViewById(R.id.iv_back);
		ivBack.setOnClickListener(onclick);
		regionChooseUpFragment = (RegionChooseUpFragment) getSupportFragmentManager()
				.findFragmentById(R.id.fgmt_regionpicker);
		regionChooseUpFragment.setOnChooseRegionListener(this);
		regionChooseUpFragment.hide();
		
		spSide = (Spinner) findViewById(R.id.sp_side);
		spSide.setOnItemSelectedListener(itemSelected);
	}

	private void initData() {
		// user comes from BaseActivity; the preferences file name and the key used below are the
		// same per-user string.
		sp = getSharedPreferences("my_reaches" + user.getUsername() + "collect", MODE_PRIVATE);
		reach = new Reach();
		reach.setId(ToolUtil.getUUID());
	}



	View.OnClickListener onclick = new View.OnClickListener() {
		@SuppressWarnings("static-access")
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_start:
				// trim() never returns null, so the empty-string test is the one that matters; a
				// name of only spaces is rejected.
				if(etName.getText().toString().trim()==null||etName.getText().toString().trim().equals("")){
					 Toast.makeText(FillRiverInfoActivity.this, "河道名不能为空", Toast.LENGTH_SHORT).show();
					 return ;
				}
				reach.setReachName(etName.getText().toString().trim());
				reach.setStartPoint(etStart.getText().toString().trim());
				reach.setEndPoint(etEnd.getText().toString().trim());
				Intent intent = new Intent(FillRiverInfoActivity.this, RiverCollectMapActivity.class);
				// RiverCollectMapActivity reads this back with getParcelableExtra("data").
				intent.putExtra("data", reach);
				startActivity(intent);
				// reachs starts empty on every new screen, so this reach is appended to whatever
				// was saved under the key before.
				reachs.add(reach);
				// Worked merge: if the saved value is [A] and data is [B], the loop appends B and
				// data becomes [A,B]. If the saved text does not parse, the stack trace is printed
				// and data still holds only the new reach when it is written.
				String data = DataHelper.toJson(reachs);
				String saved = sp.getString("my_reaches" + user.getUsername() + "collect", null);
				if (saved != null && !saved.trim().equals("")) {
					try {
						JSONArray all = new JSONArray(saved);
						JSONArray added = new JSONArray(data);
						for (int i = 0; i < added.length(); i++) {
							all.put(added.get(i));
						}
						data = all.toString();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// The file and key include the username, so each user's collected reaches are kept
				// apart, where RiverCollectTagChooseActivity lists them.
				sp.edit().putString("my_reaches" + user.getUsername() + "collect", data).commit();
				// Closes the form after the save, so each press of start stores the reach under
				// its one generated id.
				finish();
				break;
			case R.id.iv_back:
				finishActivity();
				break;
			case R.id.et_adminregion:
				regionChooseUpFragment.show();
				break;
			default:
				break;
			}
		}

	};

	@Override
	public void submit(AdminRegion region) {
		String et_Region = region.getAreaName();
		reach.setRegionCode(Long.parseLong(region.getId()));
		etRegion.setText(et_Region);
	}
	
	AdapterView.OnItemSelectedListener itemSelected = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
	};
	
	RadioGroup.OnCheckedChangeListener onChecked = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int position) {
		}
	};
}
