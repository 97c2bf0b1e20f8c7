/*
 * Shows two pages for one inspection, a program page and a report page, in a ViewPager kept in
 * step with a two-button radio tab bar. The string passed under INTENT_DATA is handed unchanged to
 * both fragments. Swiping checks the matching radio button, and checking a button moves the pager
 * and swaps which indicator image is visible. The two listeners trigger each other, but the loop
 * stops: selecting the page already shown or checking the button already checked fires no further
 * event.
 */
package com.zenritro.hezz2.business.inspection;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.adapter.ViewPagerFragmentAdapter;
import com.zenritro.hezz2.base.BaseActivity;

import java.util.ArrayList;

/**
 * 描述 稽查列表详情
 */
public class InspectionDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key for the string forwarded to both fragments. getStringExtra gives null when
     * the caller did not set it.
     */
    public static final String INTENT_DATA = "intent_data";
    private ImageView mIvIndicatorLeft;
    private ImageView mIvIndicatorRight;
    private Button mBtnBack;
    private RadioGroup mRgTab;
    private RadioButton mRbLeft;
    private RadioButton mRbRight;
    private ViewPager mViewPager;
    private ViewPagerFragmentAdapter mPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inspection_detail);
        initView();
        initListener();
    }

    /**
     * Builds the pager in a fixed order, with the program fragment at index 0 and the report
     * fragment at index 1. onPageSelected and the tab listener both rely on that order.
     */
    private void initView() {
        String data = getIntent().getStringExtra(INTENT_DATA);

        mBtnBack = findViewById(R.id.btn_back);
        mRgTab = findViewById(R.id.rg_tab);
        mRbLeft = findViewById(R.id.rb_left);
        mRbRight = findViewById(R.id.rb_right);
        mIvIndicatorLeft = findViewById(R.id.iv_indicator_left);
        mIvIndicatorRight = findViewById(R.id.iv_indicator_right);
        mViewPager = findViewById(R.id.view_pager);
        ArrayList<Fragment> fragments = new ArrayList<>();
        fragments.add(InspectionProgramFragment.newInstance(data));
        fragments.add(InspectionReportFragment.newInstance(data));
        mPagerAdapter = new ViewPagerFragmentAdapter(getSupportFragmentManager(),
                this, fragments);
        mViewPager.setAdapter(mPagerAdapter);
        // With only two pages, any limit of 1 or more keeps both fragments alive while the other
        // is shown.
        mViewPager.setOffscreenPageLimit(2);

        mBtnBack.setOnClickListener(this);
    }


    /**
     * Must run after initView, because it uses the pager, radio group and buttons found there.
     */
    private void initListener() {
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Any position other than 0 counts as the right tab, which covers the only other
                // page, 1.
                if (position == 0) {
                    mRbLeft.setChecked(true);
                } else {
                    mRbRight.setChecked(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mRgTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Moving the pager here calls onPageSelected, which re-checks the button that is
                // already checked, so no second change event follows.
                if (checkedId == R.id.rb_left) {
                    mViewPager.setCurrentItem(0);
                    mIvIndicatorLeft.setVisibility(View.VISIBLE);
                    mIvIndicatorRight.setVisibility(View.INVISIBLE);
                } else {
                    mViewPager.setCurrentItem(1);
                    mIvIndicatorLeft.setVisibility(View.INVISIBLE);
                    mIvIndicatorRight.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            finishActivity();
        }
    }

}
