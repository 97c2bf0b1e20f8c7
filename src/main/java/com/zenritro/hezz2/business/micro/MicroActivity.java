/*
 * Hosts the micro water body screen: a city picker fragment at the top and a container that swaps
 * between a map fragment and a list fragment when the bottom radio group changes. Each region
 * picked in the picker is resolved against the logged-in user's level into one region id and name.
 * These are written to the shared BaseConstant fields and announced with a "microWhere_change"
 * broadcast. Other broadcasts carry tab switches, and a "microMap_click" broadcast from elsewhere
 * hides the picker. The shared BaseConstant.ISCAMPAIGN flag is raised while the activity is
 * resumed and lowered in onPause.
 */
package com.zenritro.hezz2.business.micro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.base.BaseConstant;
import com.zenritro.hezz2.entity.User;
import com.zenritro.hezz2.view.CityPickerFragment;

public class MicroActivity extends BaseActivity implements CityPickerFragment.OnCityChangedListener, View.OnClickListener,
        RadioGroup.OnCheckedChangeListener{

    /**
     * Looked up from the layout in every onResume, so it stays null until the first onResume; the
     * receiver checks for null before hiding it.
     */
    private CityPickerFragment cityPickerFragment;
    private MicroListFragment listFragment;
    private MicroMapBaseFragment mapFragment;
    private MapClickBroadcastReceiver mapClickBroadcastReceiver;
    private Button btnBack,btnRegion;
    private TextView tvRegionName;
    private User user;
    /**
     * Hold the last resolved region; when onCityChanged matches no branch they keep their earlier
     * values (initially empty), and those are stored and broadcast again.
     */
    private String NewRegionID = "";
    private String regionName = "";
    /**
     * Refreshed from the logged-in user in each onResume; it picks the branch taken in
     * onCityChanged.
     */
    private int userLevel = 0;
    private RadioGroup mBottomGroup;
    private RadioButton mRadioButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_micro);
        // Set here and again in onResume, then cleared in onPause, so the flag is true only while
        // this activity is between resume and pause.
        BaseConstant.ISCAMPAIGN = true;
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        BaseConstant.ISCAMPAIGN = true;
        user = app.getLoginUser();
        userLevel = user.getUserLevel();
        cityPickerFragment = (CityPickerFragment) getSupportFragmentManager().findFragmentById(R.id.fgmt_citypicker);
        cityPickerFragment.setOnCityChangedListener(this);
        cityPickerFragment.hide();
    }

    private void initView() {
        btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        btnRegion = findViewById(R.id.btn_region);
        btnRegion.setOnClickListener(this);
        mRadioButton = findViewById(R.id.list);
        mRadioButton.setOnClickListener(this);
        tvRegionName = findViewById(R.id.tv_regionname);
        if (userLevel == 1) {
            tvRegionName.setText("全流域");
        } else {
            tvRegionName.setText(BaseConstant.regionname);
        }
        mBottomGroup = findViewById(R.id.rg_bottom);
        mBottomGroup.setOnCheckedChangeListener(this);
        setDefaultFragment();
        mapClickBroadcastReceiver = new MapClickBroadcastReceiver();
        // Registered on the onCreate path and unregistered in onDestroy, so the receiver lives for
        // the whole activity, including while it is paused.
        registerReceiver(mapClickBroadcastReceiver, new IntentFilter("microMap_click"));
    }

    private void setDefaultFragment()
    {
        // Reuses an existing map fragment rather than building a second one; on first creation a
        // MicroMapRestFragment is used.
        if (mapFragment == null) {
            mapFragment = new MicroMapRestFragment();
        }
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.llmicro_container, mapFragment)
                .commit();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.btn_back:
                finish();
                break;

            case R.id.btn_region:
                // The region button toggles the picker: shown if hidden, hidden otherwise.
                if (cityPickerFragment.isHidden()) {
                    cityPickerFragment.show();
                } else {
                    cityPickerFragment.hide();
                }
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId){
            case R.id.map:
                // Each tab selection builds a fresh fragment instead of reusing the stored one.
                // The broadcast is sent after commit(), which only queues the transaction, so the
                // new fragment may not be attached yet when the broadcast goes out.
                mapFragment = new MicroMapRestFragment();
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.llmicro_container, mapFragment)
                        .commit();
                sendBroadcast(new Intent("microMapFragment_click"));
                break;
            case R.id.list:
                listFragment = new MicroListFragment();
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.llmicro_container, listFragment)
                        .commit();
                sendBroadcast(new Intent("microListFragment_click"));
                break;
        }
    }

    @Override
    public void onCityChanged(String level1Id, String level1Name, String level2Id, String level2Name,
                              String level3Id, String level3Name, String level4Id, String level4Name) {
        // Level-1 users who pick the literal "全流域" id get their own province id; level-3 users get
        // the picked level-3 region or fall back to their county; level-4 and level-5 users always
        // get their own town whatever was picked.
        if (userLevel == 1 && "全流域".equals(level1Id)) {
            NewRegionID = app.getLoginUser().getProvinceId();
            regionName = "全流域";
        } else if (userLevel == 3) {
            if (level3Id != null && !"".equals(level3Id)) {
                NewRegionID = level3Id;
                regionName = level3Name;
            } else {
                NewRegionID = user.getCountyId();
                regionName = user.getCountyName();
            }
        } else if (userLevel == 4 || userLevel == 5) {
            NewRegionID = user.getTownId();
            regionName = user.getTownName();
        } else {
            // All other levels, including level 1 with any other pick, take the deepest level
            // whose id and every id above it are non-empty. Example: level1 "A", level2 "B",
            // level3 "" gives region "B".
            if (level3Id != null && !"".equals(level3Id) && level2Id != null && !"".equals(level2Id)
                    && level1Id != null && !"".equals(level1Id)) {
                NewRegionID = level3Id;
                regionName = level3Name;
            } else if (level2Id != null && !"".equals(level2Id) && level1Id != null && !"".equals(level1Id)) {
                NewRegionID = level2Id;
                regionName = level2Name;
            } else if (level1Id != null && !"".equals(level1Id)) {
                NewRegionID = level1Id;
                regionName = level1Name;
            }
        }
        // The label is updated first, then the shared region fields are written before the
        // broadcast, so receivers reading BaseConstant.regionid see the new value.
        tvRegionName.setText(regionName);
        Intent regionInent = new Intent("microWhere_change");
        BaseConstant.regionid = NewRegionID;
        BaseConstant.regionname = regionName;
        sendBroadcast(regionInent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BaseConstant.ISCAMPAIGN = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in initView.
        unregisterReceiver(mapClickBroadcastReceiver);
    }

    class MapClickBroadcastReceiver extends BroadcastReceiver {

        // 隐藏地图区域条件控件
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("microMap_click")) {
                // The picker may not be attached yet, or may already be detached, when the
                // broadcast arrives, so it is hidden only when present and added.
                if (cityPickerFragment != null && cityPickerFragment.isAdded()) {
                    cityPickerFragment.hide();
                }
            }
        }
    }
}
