/*
 * Hosts two child activities, SupervisionHomeActivity as "home" and MyTabActivity as "my", inside
 * a ViewPager, each page being a child's decor view started through a LocalActivityManager. A
 * bottom RadioGroup and the pager keep each other in sync: a tab check moves the pager and a swipe
 * checks the matching tab. The host forwards create, resume, pause and stop to the children, and
 * on restart asks both to refresh the user's details. Two back presses within 2000 ms, or
 * destroying this activity, pop every activity and end the process.
 */
package com.zenritro.hezz2.business.socialsupervision;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.adapter.HomePagerAdapter;
import com.zenritro.hezz2.base.ActivityManager;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.business.MyTabActivity;
import com.zenritro.hezz2.util.AppTimeHelper;

import java.util.ArrayList;

public class SupervisionMainActivity extends BaseActivity {

    private ViewPager mViewPager;
    private RadioGroup mRadiogroup;
    private RadioButton mRadioHome, mRadioPatrol;
    private ArrayList<View> mList;
    private HomePagerAdapter mAdapter;
    private LocalActivityManager mLocal;
    /**
     * Time of the last back press that showed the exit toast; starting at 0 means the first press
     * always shows the toast.
     */
    private long exitTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_supervision_main);
        // From API 21 this flag lets the window draw the system bar backgrounds.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        }
        mLocal = new LocalActivityManager(this, true);
        // Must come before initView, which starts the children through this manager.
        mLocal.dispatchCreate(savedInstanceState);

        initView();
    }

    // The embedded children follow this host through resume, pause and stop.
    @Override
    protected void onResume() {
        super.onResume();
        mLocal.dispatchResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passing isFinishing tells the children whether the host is going away for good.
        mLocal.dispatchPause(isFinishing());
    }

    @Override
    protected void onStop() {
        super.onStop();
        mLocal.dispatchStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The ids "home" and "my" must match those given to getView in initView; the casts rely on
        // which class each id was started with.
        SupervisionHomeActivity homeActivity = (SupervisionHomeActivity) mLocal.getActivity("home");
        MyTabActivity myActivity = (MyTabActivity) mLocal.getActivity("my");
        homeActivity.handleActivityResult();
        myActivity.handleActivityResult();
    }

    private void initView() {
        mViewPager = (ViewPager) findViewById(R.id.mypager);
        // A limit of 2 keeps both pages attached, so neither child's view is dropped while off
        // screen.
        mViewPager.setOffscreenPageLimit(2);
        mRadiogroup = (RadioGroup) findViewById(R.id.bottom);
        mRadioHome = (RadioButton) findViewById(R.id.main_pager);
        mRadioPatrol = (RadioButton) findViewById(R.id.main_patrol);

        mList = new ArrayList<View>();

        Intent sz = new Intent(this, MyTabActivity.class);
        // Both pages are inserted at index 0, so "my" ends up as page 1 and "home", added next, as
        // page 0, matching the tab cases below.
        mList.add(0, getView("my", sz));

        Intent home = new Intent(this, SupervisionHomeActivity.class);
        mList.add(0, getView("home", home));

        mAdapter = new HomePagerAdapter(mList);

        mViewPager.setAdapter(mAdapter);
        // A swipe checks the page's tab, so tapping the other tab switches back.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int current) {
                (current == 0 ? mRadioHome : mRadioPatrol).setChecked(true);
            }
        });


        mRadiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Tab ids map to fixed pages: main_pager to 0, main_patrol to 1.
                switch (checkedId) {
                    case R.id.main_pager:
                        mViewPager.setCurrentItem(0);
                        break;
                    case R.id.main_patrol:
                        mViewPager.setCurrentItem(1);
                        break;
                    default:
                        break;
                }

            }
        });

        mViewPager.setCurrentItem(0);

    }

    private View getView(String id, Intent intent) {
        // Starts (or returns) the child under id and uses its window's decor view as the page.
        return mLocal.startActivity(id, intent).getDecorView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closing this host tears down every activity and ends the process.
        ActivityManager.getInstance().popAllActivity();
        System.exit(0);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0) {
            // 判断两次点击的时间间隔（默认设置为2秒）
            if (AppTimeHelper.get().nowInMillis() - exitTime > 2000) {
                Toast.makeText(getApplicationContext(), R.string.logout_title,
                        Toast.LENGTH_SHORT).show();
                // Records this press; a second press within 2000 ms takes the exit branch.
                exitTime = AppTimeHelper.get().nowInMillis();
                return true;
            } else {
                // 结束程序
                ActivityManager.getInstance().popAllActivity();
                System.exit(0);
                return true;
            }
        }
        return super.dispatchKeyEvent(event);

    }
}
