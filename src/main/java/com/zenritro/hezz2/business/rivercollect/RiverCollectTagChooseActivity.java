/*
 * Shows the reaches this user saved for point collection, and lets the user open one on a map or
 * add a new one. onCreate loads the saved list from SharedPreferences into filterReaches, and init
 * shows it through a RiverChooseAdapter. A "refreshRiver" broadcast reloads that list and calls
 * init again. Tapping a row passes that Reach to RiverCollectMapActivity, and the add button opens
 * FillRiverInfoActivity. A name filter (filterReachByName) and a level-based list request
 * (getReach) also act on the list.
 */
package com.zenritro.hezz2.business.rivercollect;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.adapter.RiverChooseAdapter;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.entity.Reach;
import com.zenritro.hezz2.service.TrailMapService;
import com.zenritro.hezz2.util.DataHelper;
import com.zenritro.hezz2.util.Dialogs;
import com.zenritro.hezz2.util.MathUtil;

import java.util.ArrayList;
import java.util.List;

//采集点

public class RiverCollectTagChooseActivity extends BaseActivity implements View.OnClickListener, TextWatcher, RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener {

    private ListView lvReach;
    private EditText etRiverChoose;    //河流选择文本框
    private ImageView ivDelete;        //删除符
    private Button btnAdd;    //添加河流按钮
    private RadioGroup rgLevel;
    private RiverChooseAdapter adapter = null;
    private Dialog dialog = null;
    /**
     * Overwritten in init with the logged-in user's level, and again by onCheckedChanged from the
     * chosen radio button's tag.
     */
    private int level = 0;    //接口参数
    private List<Reach> reaches = new ArrayList<>(128);
    /**
     * The adapter is built over this same list instance, so clearing or refilling it and then
     * calling notifyDataSetChanged is how the rows change.
     */
    private List<Reach> filterReaches = new ArrayList<>(128);   //可过滤的河流列表
    private String recordId = "";
    private List<Reach> localReaches = new ArrayList<>();
    private SharedPreferences sharedPreferences, sharedPreferencesRead;
    private SharedPreferences spLocal;
    private BroadcastReceiver refreshReceiver = new MyBrocardReceiver();

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dialog.dismiss();
            switch (msg.what) {


            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patrol_collect_river_choose);
        // The preferences file name and the key inside it are the same per-user string, so each
        // user's saved reaches are kept apart.
        sharedPreferences = getSharedPreferences("my_reaches" + user.getUsername() + "collect", MODE_PRIVATE);
        // The key is absent until something has saved reaches, and then the list just starts
        // empty.
        if (sharedPreferences.getString("my_reaches" + user.getUsername() + "collect", null) != null) {
            filterReaches.addAll(DataHelper.toList(sharedPreferences.getString("my_reaches" + user.getUsername() + "collect", null), Reach.class));
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // A "refreshRiver" broadcast reads the saved reaches again and re-runs init(), which looks
        // up the views again and builds a new adapter over them. onDestroy unregisters it.
        registerReceiver(refreshReceiver, new IntentFilter("refreshRiver"));
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(refreshReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void init() {
        // Sets the default level for getReach from the login user, before any radio choice.
        level = app.getLoginUser().getUserLevel();
        etRiverChoose = (EditText) findViewById(R.id.search_et);
        etRiverChoose.addTextChangedListener(this);
        ivDelete = (ImageView) findViewById(R.id.search_del_iv);
        ivDelete.setOnClickListener(this);
        btnAdd = (Button) findViewById(R.id.btn_add);
        btnAdd.setOnClickListener(this);
        rgLevel = (RadioGroup) findViewById(R.id.daily_group);
        app.getLoginUser().getRoles();
        // The level picker and the search box are hidden, so the list shows only the saved reaches
        // loaded from preferences.
        rgLevel.setVisibility(View.GONE);
        etRiverChoose.setVisibility(View.GONE);
        lvReach = (ListView) findViewById(R.id.lv_reach);
        lvReach.setOnItemClickListener(this);
        adapter = new RiverChooseAdapter(this, filterReaches);
        lvReach.setAdapter(adapter);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        View radioButton = group.findViewById(checkedId);
        if (null != radioButton) {
            // The radio button's tag holds the level, turned into an int by MathUtil.toInteger.
            level = MathUtil.toInteger(radioButton.getTag());
            getReach();
        }
    }


    private void getReach() {
        // The progress dialog is created only once and reused on later requests; the handler
        // dismisses it when the reply message arrives.
        if (dialog == null) {
            dialog = Dialogs.createProgressDialog(this, "处理中,请稍等...");
        }
        DataHelper.patrolReachList(handler.obtainMessage(), user.getId(), level);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Reads the whole current text from the field rather than the changed slice, so every
        // keystroke filters again from scratch.
        filterReachByName(String.valueOf(etRiverChoose.getText()));
    }

    //根据河流名称进行过滤
    private void filterReachByName(String filterName) {
        // Clearing first keeps matches from piling up across keystrokes.
        filterReaches.clear();
        // Whitespace-only input counts as empty and restores the full reaches list, but a
        // non-blank filter is matched untrimmed, so " lake" with a leading space only matches
        // names that contain the space.
        if (TextUtils.isEmpty(filterName.trim())) {
            filterReaches.addAll(reaches);
        } else {
            for (Reach reach : reaches) {
                // Case-sensitive substring match at any position: the filter "ver" matches "River
                // A" (pos 2), while "Ver" does not.
                int pos = reach.getReachName().indexOf(filterName);
                if (pos > -1) {
                    filterReaches.add(reach);
                }
            }
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finishActivity();
                break;
            case R.id.search_del_iv:
                // Clearing the text fires onTextChanged, which refilters with an empty string and
                // shows every reach again.
                etRiverChoose.getText().clear();
                break;
            case R.id.btn_add:
                // The form opens only when both TrailMapService flags are false, that is, no river
                // tagging and no trail in progress; otherwise the tap does nothing.
                if (!TrailMapService.isRiverTag) {
                    if (!TrailMapService.isStartTrail) {
                        Intent intent1 = new Intent(this, FillRiverInfoActivity.class);
                        startActivity(intent1);

                    }
                }
                break;
        }
    }

    private class MyBrocardReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Clears before reloading so the saved reaches are not added twice.
            filterReaches.clear();
            String saved = sharedPreferences.getString("my_reaches" + user.getUsername() + "collect", null);
            if (saved != null) {
                filterReaches.addAll(DataHelper.toList(saved, Reach.class));
            }
            init();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes filterReaches, the adapter's own list, so it matches the row the user
        // tapped even after filtering.
        Reach data = filterReaches.get(position);
        //到预览地图界面
        Intent intent = new Intent(this, RiverCollectMapActivity.class);
        // The Reach travels as a Parcelable extra under "data", the key that the map screen reads.
        intent.putExtra("data", data);
        startActivity(intent);
    }

}
