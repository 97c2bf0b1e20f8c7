/*
 * Presents one key project as three swipeable pages: base info, stored project tasks and the
 * oversight sheet. initView gives all three fragments the project id from the launching Intent and
 * places them in a ViewPager. Two listeners keep the pager and the radio group in step: a swipe
 * checks the matching button, and checking a button moves the pager.
 */
package com.zenritro.hezz2.business.project;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.adapter.ViewPagerFragmentAdapter;
import com.zenritro.hezz2.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 重点工程任务信息
 */
public class ImportantProjectDetailActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mIvBack;
    private RadioGroup mRadioGroup;
    private ViewPager mViewPager;
    private List<Fragment> fragmentList;
    private ViewPagerFragmentAdapter mViewPagerAdapter;

    private ImportantProjectBaseInfoFragment baseInfoFragment;//基本信息
    private ImportantProjectTaskFragment taskFragment;//入库工程
    private ImportantProjectOverseeFragment overseeFragment;//重点工程督办单

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_important_detail);
        initView();
    }

    private void initView() {
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvBack.setOnClickListener(this);
        mRadioGroup = (RadioGroup) findViewById(R.id.rgp_my);
        mViewPager = (ViewPager) findViewById(R.id.viewpager_my);

        // One Bundle instance is set as the arguments of all three fragments, so each reads the
        // same "id" value.
        Bundle bundle = new Bundle();
        bundle.putString("id", getIntent().getStringExtra("id"));

        baseInfoFragment = new ImportantProjectBaseInfoFragment();
        taskFragment = new ImportantProjectTaskFragment();
        overseeFragment = new ImportantProjectOverseeFragment();

        baseInfoFragment.setArguments(bundle);
        taskFragment.setArguments(bundle);
        overseeFragment.setArguments(bundle);

        // List order fixes the page indices: 0 is base info, 1 is tasks and 2 is oversight; the
        // index switches in both listeners rely on this order.
        fragmentList = new ArrayList<>();
        fragmentList.add(baseInfoFragment);
        fragmentList.add(taskFragment);
        fragmentList.add(overseeFragment);


        mViewPagerAdapter = new ViewPagerFragmentAdapter(getSupportFragmentManager(), this, fragmentList);
        mViewPager.setAdapter(mViewPagerAdapter);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        ((RadioButton) mRadioGroup.findViewById(R.id.radio_baseinfo)).setChecked(true);
                        break;
                    case 1:
                        ((RadioButton) mRadioGroup.findViewById(R.id.radio_task)).setChecked(true);
                        break;
                    case 2:
                        ((RadioButton) mRadioGroup.findViewById(R.id.radio_oversee)).setChecked(true);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radio_baseinfo:
                        mViewPager.setCurrentItem(0);
                        break;
                    case R.id.radio_task:
                        mViewPager.setCurrentItem(1);
                        break;
                    case R.id.radio_oversee:
                        mViewPager.setCurrentItem(2);
                        break;

                }
            }
        });
    }

    @Override
    public void onClick(View v) {

        // Only the back icon is registered with this listener, and it closes the screen through
        // finishActivity.
        switch (v.getId()) {
            case R.id.iv_back:
                finishActivity();
                break;
        }

    }
}
