/*
 * Shows one supervision group, passed in as an InspectionGroupEntity, and lets the user start a
 * new problem report for it. initData fills the header texts, splits the comma-separated
 * regionName into the choices of an embedded CommonPickerFragment, and keeps the inspection id.
 * Picking an entry writes that region into the choose-region text. The add button packs region,
 * reach, position and remark into an InspectionProblemEntity and opens
 * InspectionAddProblemActivity for a result. A RESULT_OK reply clears the form for the next
 * problem. initView must run before initData, because initData uses the views and picker it finds.
 */
package com.zenritro.hezz2.business.inspection;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.entity.InspectionGroupEntity;
import com.zenritro.hezz2.entity.InspectionProblemEntity;
import com.zenritro.hezz2.util.StringUtil;
import com.zenritro.hezz2.view.CommonPickerFragment;

/**
 * 描述 巡查分组详情
 */
public class InspectionGroupDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Extra key for the serializable group entity read in initData.
     */
    public static final String INSPECTION_GROUP_DETAIL_DATA = "inspection_group_detail_data";
    /**
     * Request code that onActivityResult matches to recognise the reply from the add-problem
     * screen.
     */
    public static final int ADD_PROBLEM_REQUESTCODE = 10;
    private Button mBtnBack;
    private TextView mTvTitle;
    private TextView mTvGroupName;
    private TextView mTvGroupMember;
    private TextView mTvInspectionRegion;
    private TextView mTvChooseRegion;
    private EditText mEtReach;
    private EditText mEtPosition;
    private EditText mEtRemark;
    private ImageView mIvFindAllProllem;
    private ImageView mIvAddProblem;
    private CommonPickerFragment mRegionPickerFragment;

    private InspectionGroupEntity data;
    /**
     * Region names in picker order, so picker index i maps to mRegionDatas[i].
     */
    private String[] mRegionDatas;
    /**
     * Sent to the problem list screen and copied into each new problem entity. It stays null when
     * no entity was passed.
     */
    private String mInspectionid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inspection_group_detail);
        initView();
        initData();
    }


    private void initView() {
        mBtnBack = findViewById(R.id.btn_back);
        mTvTitle = findViewById(R.id.tv_title);
        mTvGroupName = findViewById(R.id.tv_group_name);
        mTvGroupMember = findViewById(R.id.tv_group_member);
        mTvInspectionRegion = findViewById(R.id.tv_inspection_region);
        mTvChooseRegion = findViewById(R.id.tv_choose_region);
        mEtReach = findViewById(R.id.et_reach);
        mEtPosition = findViewById(R.id.et_position);
        mEtRemark = findViewById(R.id.et_remark);
        mEtRemark = findViewById(R.id.et_remark);
        mIvAddProblem = findViewById(R.id.iv_add_problem);
        mIvFindAllProllem = findViewById(R.id.iv_find_all_prollem);

        mBtnBack.setOnClickListener(this);
        mTvChooseRegion.setOnClickListener(this);
        mIvAddProblem.setOnClickListener(this);
        mIvFindAllProllem.setOnClickListener(this);

        // The picker is a fragment declared in the layout, so it exists right after
        // setContentView. It starts hidden and is shown only by tapping the choose-region text.
        mRegionPickerFragment = (CommonPickerFragment) getSupportFragmentManager().findFragmentById(R.id.fgmt_regionpicker);
        mRegionPickerFragment.setOnSelectedListener(onReachSelectedListener);
        mRegionPickerFragment.setTitle(R.string.mytag_addtag_chooseriver);
        mRegionPickerFragment.hide();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            finishActivity();
        } else if (id == R.id.iv_find_all_prollem) {
            Intent intent = new Intent();
            intent.putExtra(InspectionProblemListActivity.INTENT_INSPECTIONID, mInspectionid);
            intent.setClass(mContext, InspectionProblemListActivity.class);
            startActivity(intent);
        } else if (id == R.id.iv_add_problem) {
            // The region is the only required field. Reach, position and remark may go out as
            // empty strings.
            if (StringUtil.isEmptyString(mTvChooseRegion.getText().toString())) {
                Toast.makeText(this, "请选择督查区域", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent();
            InspectionProblemEntity entity = new InspectionProblemEntity();
            entity.inspectionid = mInspectionid;
            entity.area = mTvChooseRegion.getText().toString();
            entity.revierName = mEtReach.getText().toString();
            entity.location = mEtPosition.getText().toString();
            entity.title = mEtRemark.getText().toString();
            // These keys are written as literals, so they must match the names
            // InspectionAddProblemActivity reads.
            intent.putExtra("intent_data", entity);
            intent.putExtra("intent_problemflag", 0);//新建
            intent.setClass(mContext, InspectionAddProblemActivity.class);
            startActivityForResult(intent, ADD_PROBLEM_REQUESTCODE);

        } else if (id == R.id.tv_choose_region) {
            mRegionPickerFragment.show();
        }
    }

    private CommonPickerFragment.OnSelectedListener onReachSelectedListener = new CommonPickerFragment.OnSelectedListener() {
        @Override
        public void onSelected(int index) {
            // The test index + 1 <= length equals index < length. With regions "A,B", index 1
            // shows "B" and index 2 is ignored.
            if (index + 1 <= mRegionDatas.length) {
                mTvChooseRegion.setText(mRegionDatas[index]);
            }
        }
    };

    private void initData() {
        // getSerializableExtra gives null when the extra is absent. The early return then leaves
        // the header texts and the picker unfilled.
        data = (InspectionGroupEntity) getIntent().getSerializableExtra(INSPECTION_GROUP_DETAIL_DATA);
        if (data == null) {
            return;
        }
        mTvTitle.setText(data.inspectionTitle);
        mTvGroupName.setText(data.grouping);
        mTvGroupMember.setText(data.supervisePerson);
        mTvInspectionRegion.setText(data.regionName);
        // split drops trailing empty entries, so "A,B," gives two regions, while "A,,B" keeps an
        // empty entry in the middle.
        mRegionDatas = data.regionName.split(",");
        mRegionPickerFragment.initData(mRegionDatas);
        mInspectionid = data.inspectionid;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return resets the form; a cancelled add keeps what was typed.
        // setPosition(0) moves the picker back to the first region, while the region text stays
        // empty until the next pick.
        if (resultCode == RESULT_OK && requestCode == ADD_PROBLEM_REQUESTCODE) {
            mTvChooseRegion.setText(null);
            mEtReach.setText(null);
            mEtPosition.setText(null);
            mEtRemark.setText(null);
            mRegionPickerFragment.setPosition(0);
        }
    }
}
