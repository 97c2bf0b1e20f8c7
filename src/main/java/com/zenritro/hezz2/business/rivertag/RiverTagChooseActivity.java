/*
 * Lists the reaches the logged-in user can patrol, lets the user narrow the list by a name search
 * and, for some roles, by a level selector, and opens RiverMapActivity for the tapped reach. When
 * online, init calls getReach, which sends a patrolReachList request whose reply arrives in
 * handler. When offline, init loads a cached JSON list instead and hides the level selector. Two
 * lists are kept: reaches holds everything loaded, and filterReaches is the subset shown.
 * filterReaches is the adapter's backing list, so each change to it is followed by
 * notifyDataSetChanged. A "refreshRiver" broadcast re-runs init.
 */
package com.zenritro.hezz2.business.rivertag;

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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.adapter.RiverChooseAdapter;
import com.zenritro.hezz2.base.AppRole;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.entity.Reach;
import com.zenritro.hezz2.entity.User;
import com.zenritro.hezz2.util.AppUtil;
import com.zenritro.hezz2.util.DataHelper;
import com.zenritro.hezz2.util.Dialogs;
import com.zenritro.hezz2.util.MathUtil;

import java.util.ArrayList;
import java.util.List;

public class RiverTagChooseActivity extends BaseActivity implements View.OnClickListener, TextWatcher,
       RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener  {

    private ListView lvReach;
    private RiverChooseAdapter adapter = null;
    private Dialog dialog = null;
    private RadioGroup rgLevel;
    /**
     * Level sent with each reach request. init seeds it from the login user, and onCheckedChanged
     * replaces it with the tag of the checked radio button.
     */
    private int level = 0;
    private EditText etRiverChoose;
    private ImageView ivDelete;

    /**
     * Everything from the last load; the search filter copies from this list.
     */
    private List<Reach> reaches = new ArrayList<>(128);
    /**
     * Subset actually shown. It is the adapter's backing list, so it is cleared and refilled in
     * place rather than replaced, and ListView positions index into it.
     */
    private List<Reach> filterReaches = new ArrayList<>(128);

    private String recordId = "";

    /**
     * Holds a JSON copy of the last shown list under the key statues_reachs; onResume and handler
     * both read it and rewrite it.
     */
    private SharedPreferences spLocal;
    private List<Reach> localReaches = new ArrayList<>();
    
    /**
     * Per-user preferences, named my_reaches plus the username, which init reads as the offline
     * source.
     */
    private SharedPreferences sharedPreferences;
    private BroadcastReceiver refreshReceiver = new MyBrocardReceiver();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patrol_river_choose);
        sharedPreferences = getSharedPreferences("my_reaches"+user.getUsername(), MODE_PRIVATE);
        spLocal = getSharedPreferences("statues_reachs", MODE_APPEND);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Registered here and unregistered in onDestroy, so the receiver is active for as long as
        // the activity exists.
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
        // Runs after onCreate and on each return to the screen, so adapter is already set. When a
        // cached copy exists, it shows all of reaches again, dropping any search filter, and
        // writes that list back to the cache.
        String json = spLocal.getString("statues_reachs",null);
        if (json!=null){
            filterReaches.clear();
            List<Reach> series = DataHelper.toList(json,Reach.class);
            localReaches.addAll(series);
            for (int i = 0; i < localReaches.size(); i++) {
                for (int j = 0; j < reaches.size(); j++) {
                    if (localReaches.get(i).getReachName().equals(reaches.get(j).getReachName())){
                    }
                }
            }
            filterReaches.addAll(reaches);
            spLocal.edit().putString("statues_reachs",DataHelper.toJson(filterReaches)).commit();
            adapter.notifyDataSetChanged();
        }
    }

    private void init() {
        // Seeds the request level from the login user; the online branch below reads the same
        // value again into a local that shadows this field.
        level = app.getLoginUser().getUserLevel();

        etRiverChoose = findViewById(R.id.search_et);
        etRiverChoose.addTextChangedListener(this);
        ivDelete = findViewById(R.id.search_del_iv);
        ivDelete.setOnClickListener(this);

        rgLevel = findViewById(R.id.daily_group);
        User u = app.getLoginUser();
        String roles = u.getRoles();
        if (!app.isConnected()){
            // offline: fall back to the locally cached reach list
            rgLevel.setVisibility(View.GONE);
            filterReaches.clear();
            reaches.clear();
            // The key repeats the file-name scheme; if nothing is cached, both lists stay empty.
            String json = sharedPreferences.getString("my_reaches"+u.getUsername(),null);
            if (json != null){
                // reaches is replaced rather than refilled, which does not disturb the adapter
                // because the adapter holds filterReaches.
                reaches = DataHelper.toList(json, Reach.class);
                filterReaches.addAll(reaches);
            }
        } else {
            getReach();
            // GZRY users get the selector shown, HZ or HZZL users without GZRY get it hidden, and
            // any other role keeps the layout's own setting.
            boolean hz = AppUtil.judgeRole(roles, AppRole.HZ)||AppUtil.judgeRole(roles, AppRole.HZZL);
            if(AppUtil.judgeRole(roles, AppRole.GZRY)){
                rgLevel.setVisibility(View.VISIBLE);
            }else {
                if(hz){
                    rgLevel.setVisibility(View.GONE);
                }
            }
            if (rgLevel.getVisibility()==View.VISIBLE){
                int level = u.getUserLevel();
                // Hides, by tag, the buttons for levels above the user's own. Example: level 3
                // hides tags 1 and 2 and then checks child index 2. Level 5 hides the whole group,
                // and level 1 or any unlisted value hides nothing.
                switch (level){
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
                }
                ((RadioButton)rgLevel.getChildAt(level-1)).setChecked(true);
            }
            // The listener is attached only after the initial check above, so that check does not
            // fire onCheckedChanged and send a second request on top of getReach.
            rgLevel.setOnCheckedChangeListener(this);
        }


        
        lvReach = findViewById(R.id.lv_reach);
        lvReach.setOnItemClickListener(this);
        // The adapter is given filterReaches itself, so later clear and addAll calls on that list
        // are what the ListView shows.
        adapter = new RiverChooseAdapter(RiverTagChooseActivity.this, filterReaches);
        lvReach.setAdapter(adapter);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        View radioButton = group.findViewById(checkedId);
        if (radioButton != null) {
            // The button's tag is its level; if no view is found for checkedId, no request is
            // sent.
            level = MathUtil.toInteger(radioButton.getTag());
            getReach();
        }
    }

    private void getReach() {

        // The progress dialog is created once and reused. handler dismisses it when a reply
        // arrives, so getReach must have run before any reply reaches handler.
        if (dialog == null) dialog = Dialogs.createProgressDialog(RiverTagChooseActivity.this, "处理中,请稍等...");
        // The reply is posted to handler as a PATROL_REACH message.
        DataHelper.patrolReachList(handler.obtainMessage(), user.getId(), level);

    }

    private void filterReachByName(String newText) {
        filterReaches.clear();
        // Whitespace-only input restores the full list, while other input is matched untrimmed and
        // case-sensitively as a substring. Example: with reaches A河 and B江, typing 河 keeps only
        // A河.
        if (TextUtils.isEmpty(newText.trim())) {
            filterReaches.addAll(reaches);
        } else {
            for (Reach r : reaches) {
                if (r.getReachName().indexOf(newText) > -1) {
                    filterReaches.add(r);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }


    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Reads the field rather than s; both hold the same text once the change is made.
        filterReachByName(String.valueOf(etRiverChoose.getText()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finishActivity();
                break;
            case R.id.search_del_iv:
                // Clearing the text fires onTextChanged, which restores the full list.
                etRiverChoose.getText().clear();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position comes from the adapter over filterReaches, so it indexes that list, not
        // reaches.
        Reach reach = filterReaches.get(position);
        Intent it=new Intent(this,RiverMapActivity.class);
        it.putExtra("data",reach);
        startActivity(it);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }


	private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // Dismissed before what is checked, so any reply closes the dialog that getReach set
            // up.
            dialog.dismiss();
            switch (message.what) {

                case DataHelper.PATROL_REACH:
                    // On success, the new list refills both lists, so the current search text is
                    // not reapplied until it is edited again, and the shown list is cached to
                    // spLocal.
                    if (DataHelper.isOk(message)) {
                        reaches.clear();
                        filterReaches.clear();
                        reaches.addAll((List<Reach>) message.obj);
                        String json = spLocal.getString("statues_reachs",null);
                        if (json!=null){
                            filterReaches.clear();
                            List<Reach> series = DataHelper.toList(json,Reach.class);
                            localReaches.addAll(series);
                            for (int i = 0; i < localReaches.size(); i++) {
                                for (int j = 0; j < reaches.size(); j++) {
                                    if (localReaches.get(i).getReachName().equals(reaches.get(j).getReachName())){
                                    }
                                }
                            }
                        }
                        filterReaches.addAll(reaches);
                        spLocal.edit().putString("statues_reachs",DataHelper.toJson(filterReaches)).commit();
                        //为listView 准备数据

                        adapter.notifyDataSetChanged();

                        // filterReaches is never null here, so this is just an empty check that
                        // shows a no-data toast.
                        if (filterReaches != null && filterReaches.size() <= 0) {
                            Toast.makeText(RiverTagChooseActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // On failure, message.obj is shown as the error text.
                        Toast.makeText(RiverTagChooseActivity.this, (String) message.obj, Toast.LENGTH_SHORT).show();
                    }
                    break;

                default:
                    break;

            }
        }
    };

    private class MyBrocardReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Re-runs the whole setup: it reloads the level, refetches or reads the cache, and
            // builds a new adapter over filterReaches.
            init();
        }
    }
}
