/*
 * Shows one supervision record in two swipeable pages, on-site check first and detail second. Both
 * fragments are built from the same serialized entity passed in the intent under INTENT_DATA. A
 * two-button radio tab stays in step with the ViewPager. Swiping checks the matching radio button.
 * The group's change listener, which also handles taps, then moves the pager to that page and
 * shows only the indicator image under the chosen tab. The indicators take their first state from
 * the layout until the first check change.
 */
package com.zenritro.hezz2.business.duban;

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
import com.zenritro.hezz2.entity.DuBanListEntity;

import java.util.ArrayList;

public class DuBanDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key that callers use to pass the DuBanListEntity into this screen.
     */
    public static final String INTENT_DATA = "intent_data";

    private Button mBtnBack;
    private RadioGroup mRgTab;
    private RadioButton mRbLeft;
    private ImageView mIvIndicatorLeft;
    private RadioButton mRbRight;
    private ImageView mIvIndicatorRight;
    private ViewPager mViewPager;
    private ViewPagerFragmentAdapter mPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_duban_detail);
        initView();
        initListener();
    }

    private void initView() {
        // If the extra is absent, the entity is null and is passed to both fragments as is.
        // DuBanDetailFragment then skips its network load.
        DuBanListEntity entity = (DuBanListEntity) getIntent().getSerializableExtra(INTENT_DATA);
        mBtnBack = (Button) findViewById(R.id.btn_back);
        mRgTab = (RadioGroup) findViewById(R.id.rg_tab);
        mRbLeft = (RadioButton) findViewById(R.id.rb_left);
        mRbRight = (RadioButton) findViewById(R.id.rb_right);
        mIvIndicatorLeft = (ImageView) findViewById(R.id.iv_indicator_left);
        mIvIndicatorRight = (ImageView) findViewById(R.id.iv_indicator_right);

        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        ArrayList<Fragment> list = new ArrayList<>();
        // The list order fixes the page indexes: 0 is the on-site check fragment and 1 is the
        // detail fragment. The tab listeners below rely on these indexes.
        list.add(XianChangHeChaFragment.newInstance(entity));
        list.add(DuBanDetailFragment.newInstance(entity));
        mPagerAdapter = new ViewPagerFragmentAdapter(getSupportFragmentManager(), this, list);
        mViewPager.setAdapter(mPagerAdapter);
        // With only two pages, a limit of 2 keeps both fragments alive, so switching tabs does not
        // rebuild a page and repeat its loading.
        mViewPager.setOffscreenPageLimit(2);

        mBtnBack.setOnClickListener(this);
    }

    private void initListener() {
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 maps to the left button and every other index to the right. Checking a
                // button triggers the group listener below, which finishes the sync.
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
                // Any id other than rb_left is treated as the right tab. After a swipe,
                // setCurrentItem targets the page already shown. INVISIBLE rather than GONE keeps
                // each indicator's space, so the tab row does not shift.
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
        switch (v.getId()) {
            case R.id.btn_back:
                finishActivity();
                break;
        }
    }
}
