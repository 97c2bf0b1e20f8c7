/*
 * Hosts a region's project list and project map in the frame container and switches between them.
 * initData shows a waiting dialog and asks DataHelper for the projects, and the handler stores the
 * reply and installs the list fragment. After that, the header icons or the fragments themselves,
 * through the ChangeTolist and ChangeToMap callbacks, swap the two views, and each swap is added
 * to the back stack.
 */
package com.zenritro.hezz2.business.project;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.entity.Project;
import com.zenritro.hezz2.util.DataHelper;

import java.util.ArrayList;

public class ImportantProjectActivity extends BaseActivity implements View.OnClickListener, ProjectMapFragment.ChangeTolist, ProjectListFragment.ChangeToMap {

    private ImageView ivBack;//返回
    private ImageView ivChangeList;//列表
    private ImageView ivChangeMap;//地图
    private ProjectListFragment listFragment;
    private ProjectMapFragment mapFragment;
    /**
     * Starts empty and is replaced by the loaded list, so a switch to the map before the reply
     * arrives hands the map an empty list.
     */
    private ArrayList<Project> projects = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_important);

        initView();
        initData();

    }

    public void initView() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivChangeList = (ImageView) findViewById(R.id.iv_change_list);
        ivChangeMap = (ImageView) findViewById(R.id.iv_change_map);

        ivBack.setOnClickListener(this);
        ivChangeList.setOnClickListener(this);
        ivChangeMap.setOnClickListener(this);

    }

    public void initData() {

        showWaitingDialog(R.string.dialog_parts_title);
        DataHelper.getMyRegionProjectsData(mHandler.obtainMessage());

    }

    /**
     * The dialog is hidden on every message, success or not; the list appears only when the
     * message is the region-projects reply and DataHelper.isOk accepts it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hideWaitingDialog();

            if (msg.what == DataHelper.GET_MYREGION_PROJECTS_DATA && DataHelper.isOk(msg)) {
                projects = (ArrayList<Project>) msg.obj;
                setDefaultFragment();
            }
        }
    };


    /**
     * Installs the list with the loaded projects as its "data" argument; the list fragment is
     * created once and then reused, with this activity as its callback target.
     */
    public void setDefaultFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // 使用当前Fragment的布局替代frame的控件
        if (listFragment == null) {
            listFragment = new ProjectListFragment();
            listFragment.setAction(this);
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", projects);
        listFragment.setArguments(bundle);

        transaction.replace(R.id.frame, listFragment);
        // The reply can come after the screen was stopped or closed; the commit must not throw then.
        transaction.commitAllowingStateLoss();

    }

    @Override
    public void onClick(View v) {

        // A transaction is begun on every click, but only the two switch branches commit it; the
        // back branch leaves it uncommitted, so it has no effect.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        switch (v.getId()) {

            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_change_list:
                // Only the icon for the other view stays visible: while the list shows, the map
                // icon is the one offered.
                ivChangeList.setVisibility(View.GONE);
                ivChangeMap.setVisibility(View.VISIBLE);

                if (listFragment == null) {
                    listFragment = new ProjectListFragment();
                    listFragment.setAction(this);

                }
                transaction.replace(R.id.frame, listFragment);

                transaction.addToBackStack(null);
                transaction.commit();
                break;
            case R.id.iv_change_map:
                ivChangeList.setVisibility(View.VISIBLE);
                ivChangeMap.setVisibility(View.GONE);

                // A fresh map fragment is built on each switch so its arguments carry the current
                // projects.
                mapFragment = new ProjectMapFragment();
                mapFragment.setAction(this);
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", projects);
                mapFragment.setArguments(bundle);

                transaction.replace(R.id.frame, mapFragment);
                transaction.addToBackStack(null);
                transaction.commit();
                break;
            default:
                break;
        }

    }

    @Override
    public void tolist() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        ivChangeList.setVisibility(View.GONE);
        ivChangeMap.setVisibility(View.VISIBLE);

        if (listFragment == null) {
            listFragment = new ProjectListFragment();
            listFragment.setAction(this);
        }
        transaction.replace(R.id.frame, listFragment);

        transaction.addToBackStack(null);
        transaction.commit();

    }

    @Override
    public void toMap() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        ivChangeList.setVisibility(View.VISIBLE);
        ivChangeMap.setVisibility(View.GONE);

        mapFragment = new ProjectMapFragment();
        mapFragment.setAction(this);
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", projects);
        mapFragment.setArguments(bundle);

        transaction.replace(R.id.frame, mapFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        finish();
        return true;
    }
}
