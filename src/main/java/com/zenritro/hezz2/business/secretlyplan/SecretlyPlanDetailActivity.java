/*
 * Plan detail screen where the user picks a region with CityPickerFragment and then a reach with
 * CommonPickerFragment, and opens SecretlyPlanProblemAddActivity to record a problem against that
 * region and reach. A region choice goes through onCityChanged to getReach. getReach asks
 * ReachUtil for reaches and, for levels above 2, for ponds and lakes too, and merges them into
 * reachOrPitpondOrLakes. Once both parts are in, it signals mHandler to refill the reach picker.
 * The chosen names sit in the text of mTvRegion and mTvReach and their ids in the views' tags,
 * which addProblemIntent reads. A confirmed add clears both choices.
 */
package com.zenritro.hezz2.business.secretlyplan;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.bean.ReachOrPitpondOrLake;
import com.zenritro.hezz2.bean.ResponsePitpondAndLakes;
import com.zenritro.hezz2.entity.Reach;
import com.zenritro.hezz2.entity.SecretlyPlanEntity;
import com.zenritro.hezz2.entity.SecretlyProblemEntity;
import com.zenritro.hezz2.fragment.ReachChoosePureCalculation;
import com.zenritro.hezz2.util.ReachUtil;
import com.zenritro.hezz2.util.StringUtil;
import com.zenritro.hezz2.util.Strings;
import com.zenritro.hezz2.util.ToastUtils;
import com.zenritro.hezz2.view.CityPickerFragment;
import com.zenritro.hezz2.view.CommonPickerFragment;

import java.util.ArrayList;
import java.util.List;

public class SecretlyPlanDetailActivity extends BaseActivity implements View.OnClickListener, CityPickerFragment.OnCityChangedListener {
    public static final String INTENT_DATA = "intent_data";

    private Button mBtnBack;
    private TextView mTvDate;
    private TextView mTvSecretlyRegion;
    private TextView mTvSecretlyReach;
    private RelativeLayout mRlRegion;
    private RelativeLayout mRlReach;
    private TextView mTvRegion;
    private TextView mTvReach;
    private ImageView mIvAddProblem;
    private CityPickerFragment mCityPickerFragment;
    private CommonPickerFragment mReachPickerFragment;
    /**
     * Plan passed in under INTENT_DATA. Its id goes into each new problem and into the
     * problem-list request, so the extra has to be present.
     */
    private SecretlyPlanEntity mSecretlyPlanEntity;
    /**
     * Merged reaches and ponds or lakes for the current region, in arrival order; index i matches
     * picker position i.
     */
    private List<ReachOrPitpondOrLake> reachOrPitpondOrLakes;
    /**
     * Each flag marks one half of getReach's query as done, and the half that finishes second
     * sends the refresh message.
     */
    private boolean isQueryReachComplete;
    private boolean isQueryPitpondAndLakeComplete;
    private ImageView mIvSnapshot;
    private ImageView mIvFindAllProllem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_secretly_plan_detail);
        initView();
        initData();
    }

    private void initView() {
        // The delete icon empties the search box.
        search_et = (EditText)findViewById(R.id.search_et);
        search_del_iv = (ImageView)findViewById(R.id.search_del_iv);
        search_del_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                search_et.setText("");
            }
        });
        search_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mBtnBack = findViewById(R.id.btn_back);
        mTvDate = findViewById(R.id.tv_date);
        mTvSecretlyRegion = findViewById(R.id.tv_secretly_region);
        mTvSecretlyReach = findViewById(R.id.tv_secretly_reach);
        mRlRegion = findViewById(R.id.rl_region);
        mRlReach = findViewById(R.id.rl_reach);
        mTvRegion = findViewById(R.id.tv_region);
        mTvReach = findViewById(R.id.tv_reach);
        mIvAddProblem = findViewById(R.id.iv_add_problem);
        mIvSnapshot = findViewById(R.id.iv_snapshot);
        mIvFindAllProllem = findViewById(R.id.iv_find_all_prollem);

        // Both pickers are fragments declared in the layout, found by id and hidden until a row is
        // tapped; onClick shows at most one at a time.
        mCityPickerFragment = (CityPickerFragment) getSupportFragmentManager().findFragmentById(R.id.fgmt_citypicker);
        mCityPickerFragment.setOnCityChangedListener(this);
        mCityPickerFragment.hide();
        mReachPickerFragment = (CommonPickerFragment) getSupportFragmentManager().findFragmentById(R.id.fgmt_reachpicker);
        mReachPickerFragment.setOnSelectedListener(onReachSelectedListener);
        mReachPickerFragment.setTitle(R.string.mytag_addtag_chooseriver);
        mReachPickerFragment.hide();

        mBtnBack.setOnClickListener(this);
        mRlRegion.setOnClickListener(this);
        mRlReach.setOnClickListener(this);
        mIvAddProblem.setOnClickListener(this);
        mIvSnapshot.setOnClickListener(this);
        mIvFindAllProllem.setOnClickListener(this);
    }

    private void initData(){
        mSecretlyPlanEntity = (SecretlyPlanEntity) getIntent().getSerializableExtra(INTENT_DATA);
        reachOrPitpondOrLakes = new ArrayList<>();
    }

    @Override
    public void onClick(View v) {
        // Both names are read before the switch, so the add and snapshot cases check what the
        // fields show at tap time.
        String regionName = mTvRegion.getText().toString().trim();
        String reachName = mTvReach.getText().toString().trim();
        switch (v.getId()){
            case R.id.btn_back:
                finishActivity();
                break;
            case R.id.rl_region:
                mCityPickerFragment.show();
                mReachPickerFragment.hide();
                break;
            case R.id.rl_reach:
                // The reach picker opens only once a region is chosen, since its contents come
                // from that region's query.
                String region = mTvRegion.getText().toString().trim();
                if(StringUtil.isEmptyString(region)){
                    Toast.makeText(this,getString(R.string.choose_secretly_check_region), Toast.LENGTH_SHORT).show();
                    return;
                }
                mCityPickerFragment.hide();
                mReachPickerFragment.show();
                break;
            case R.id.iv_add_problem:
                // Add and snapshot run the same checks and differ only in the type flag, 0 or 1,
                // passed to the add screen.
                if(StringUtil.isEmptyString(regionName)){
                    Toast.makeText(this,getString(R.string.mytag_addtag_choosearea), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (StringUtil.isEmptyString(reachName)) {
                    Toast.makeText(this,getString(R.string.mytag_addtag_chooseriver), Toast.LENGTH_SHORT).show();
                    return;
                }
                startActivityForResult(addProblemIntent(0,regionName,reachName),SKIP_TO_ADD_PROBLEM_REQUESTCODE);
                break;
            case R.id.iv_snapshot:
                if(StringUtil.isEmptyString(regionName)){
                    Toast.makeText(this,getString(R.string.mytag_addtag_choosearea), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (StringUtil.isEmptyString(reachName)) {
                    Toast.makeText(this,getString(R.string.mytag_addtag_chooseriver), Toast.LENGTH_SHORT).show();
                    return;
                }
                startActivityForResult(addProblemIntent(1,regionName,reachName),SKIP_TO_ADD_PROBLEM_REQUESTCODE);
                break;
            case R.id.iv_find_all_prollem:
                Intent intent = new Intent(mContext,SecretlyPlanProblemListActivity.class);
                // Needs mSecretlyPlanEntity from the intent; the list screen receives only the
                // plan id.
                intent.putExtra("intent_anchaid",mSecretlyPlanEntity.id);
                startActivity(intent);
                break;
        }
    }

    /**
     * Ids come from the view tags set by onCityChanged and onSelected, and names from the trimmed
     * texts. The casts require those tags to be strings.
     */
    private Intent addProblemIntent(int type,String regionName,String reachName){
        SecretlyProblemEntity secretlyProblemEntity = new SecretlyProblemEntity();
        secretlyProblemEntity.reachid = (String) mTvReach.getTag();
        secretlyProblemEntity.reachname = reachName;
        secretlyProblemEntity.regionid = (String) mTvRegion.getTag();
        secretlyProblemEntity.regionname = regionName;
        // id carries the plan's id, which links the new problem to this plan.
        secretlyProblemEntity.id = mSecretlyPlanEntity.id;

        Intent intent = new Intent(mContext,SecretlyPlanProblemAddActivity.class);
        intent.putExtra("intent_problemflag",type);
        intent.putExtra("intent_secretly_problem_entity",secretlyProblemEntity);
        return intent;
    }

    @Override
    public void onCityChanged(String provinceId, String province, String cityId, String city, String regionId, String region, String townId, String town) {
        String code;
        String name;
        int level;
        // Picks the deepest level whose id and all parent ids are non-empty. Example: province,
        // city and region ids set but town empty gives level 4, the region name and regionId.
        // Nothing set gives level 0 with empty strings; level 1 never occurs.
        if(!Strings.isNullOrEmpty(townId)&!Strings.isNullOrEmpty(regionId)&!Strings.isNullOrEmpty(cityId)&!Strings.isNullOrEmpty(provinceId)){
            level = 5;
            name = town;
            code = townId;
        }else if(!Strings.isNullOrEmpty(regionId)&!Strings.isNullOrEmpty(cityId)&!Strings.isNullOrEmpty(provinceId)){
            level = 4;
            name = region;
            code = regionId;
        }else if(!Strings.isNullOrEmpty(cityId)&!Strings.isNullOrEmpty(provinceId)){
            level = 3;
            name = city;
            code = cityId;
        }else if(!Strings.isNullOrEmpty(provinceId)){
            level = 2;
            name = province;
            code = provinceId;
        }else{
            level = 0;
            name = "";
            code = "";
        }
        // A name equal to this literal is not applied: the old region and reach list stay, and a
        // prompt appears only when no region was chosen yet.
        if("天津市".equals(name)){
            if(StringUtil.isEmptyString(mTvRegion.getText().toString())){
                Toast.makeText(this,getString(R.string.mytag_addtag_choosearea), Toast.LENGTH_SHORT).show();
            }
            return;
        }
        // The code goes into the tag before querying because getReach's callbacks compare their
        // region code against this tag.
        mTvRegion.setText(name);
        mTvRegion.setTag(code);
        getReach(code, level);
    }

    public void getReach(final String regionCode, int level) {
        // Both flags are reset before any request, so a half finished for an earlier region cannot
        // complete this one.
        isQueryReachComplete = false;
        isQueryPitpondAndLakeComplete = false;
        // The combined list is cleared first, and a reply whose region is no longer the chosen one
        // (mTvRegion's tag) is dropped, so results from an earlier region never mix with the new ones.
        reachOrPitpondOrLakes.clear();
        // Ponds and lakes are queried only for levels above 2. Otherwise that half is marked done
        // at once, so the reach reply alone triggers the refresh.
        if(level>2){
            // 查询水塘/湖泊
            ReachUtil.queryPitpondAndLakesByRegion(regionCode, level, new ReachUtil.Callback() {
                @Override
                public void onSuccess(String result) {
                    if (!regionCode.equals(mTvRegion.getTag())) return;
                    Gson gson = new Gson();
                    ResponsePitpondAndLakes responsePitpondAndLakes = gson.fromJson(result, ResponsePitpondAndLakes.class);
                    // Any result code other than 1 leaves the pond/lake flag false, so the picker
                    // is not refilled for this region.
                    if (responsePitpondAndLakes.getResCode() != 1) {
                        ToastUtils.show(SecretlyPlanDetailActivity.this,"网络请求失败！");
                    } else {
                        isQueryPitpondAndLakeComplete = true;
                        reachOrPitpondOrLakes.addAll(ReachChoosePureCalculation.pitpondOrLakeToReachOrPitpondOrLake(responsePitpondAndLakes.getData().getList()));
                        // Example at level 4: if this reply lands first, the reach flag is still
                        // false and nothing is sent; the reach callback then sends the message.
                        if(isQueryReachComplete&&isQueryPitpondAndLakeComplete){
                            Message message = mHandler.obtainMessage();
                            message.what = MSG_REQUEST_REACH_SUCCESS;
                            mHandler.sendMessage(message);
                        }
                    }
                }

                @Override
                public void onFailure() {
                    // A failed request only shows a toast. The flag stays false, so no refresh
                    // message is sent for this region.
                    ToastUtils.show(SecretlyPlanDetailActivity.this, "网络请求错误！");
                }
            });
        }else{
            isQueryPitpondAndLakeComplete = true;
        }
        // 查询河湖
        ReachUtil.queryReachByRegion(regionCode, level, new ReachUtil.IReachCallback() {
            @Override
            public void onSuccess(List<Reach> reachs) {
                if (!regionCode.equals(mTvRegion.getTag())) return;
                isQueryReachComplete = true;
                // Appended after any ponds already added, so list order follows reply order.
                reachOrPitpondOrLakes.addAll(ReachChoosePureCalculation.reachToReachOrPitpondOrLake(reachs));
                if(isQueryReachComplete&&isQueryPitpondAndLakeComplete){
                    Message message = mHandler.obtainMessage();
                    message.what = MSG_REQUEST_REACH_SUCCESS;
                    mHandler.sendMessage(message);
                }
            }
        });
    }

    private CommonPickerFragment.OnSelectedListener onReachSelectedListener = new CommonPickerFragment.OnSelectedListener() {

        @Override
        public void onSelected(int position) {
            // The position maps straight into reachOrPitpondOrLakes, which matches the array built
            // in the handler; an emptied picker has no entry to set.
            if (position >= reachOrPitpondOrLakes.size()) return;
            mTvReach.setText(reachOrPitpondOrLakes.get(position).getReachName());
            mTvReach.setTag(reachOrPitpondOrLakes.get(position).getId());
        }
    };

    /**
     * Refills the reach picker from the merged list. Names are copied in list order so that picker
     * position i maps to index i in onSelected.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == MSG_REQUEST_REACH_SUCCESS){
                if(reachOrPitpondOrLakes!=null){
                    int size = reachOrPitpondOrLakes.size();
                    // An empty combined result empties the picker and the reach field too.
                    if(size>0){
                        String[] reaches = new String[size];
                        for (int i = 0; i < size; i++) {
                            reaches[i] = reachOrPitpondOrLakes.get(i).getReachName();
                        }
                        mReachPickerFragment.initData(reaches);
                        // The picker is set to its first entry, but the reach field is left blank
                        // so the user still has to pick.
                        mReachPickerFragment.setPosition(0);
                        mTvReach.setText(null);
                    } else {
                        mReachPickerFragment.initData(new String[0]);
                        mTvReach.setText(null);
                    }
                }
            }
        }
    };

    /**
     * The only message mHandler acts on; getReach's callbacks send it.
     */
    private static final int MSG_REQUEST_REACH_SUCCESS = 10041;
    /**
     * Request code used for both add and snapshot launches and matched in onActivityResult.
     */
    public static final int SKIP_TO_ADD_PROBLEM_REQUESTCODE = 1201;

    ImageView search_del_iv;
    EditText search_et;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed return from the add screen clears the choices; a cancelled one keeps
        // them.
        if(resultCode==RESULT_OK&&requestCode==SKIP_TO_ADD_PROBLEM_REQUESTCODE){
            // Clearing texts and tags together means the next add or snapshot asks for a region
            // again, and the reach picker opens only after a region is chosen anew.
            mTvReach.setText(null);
            mTvReach.setTag(null);
            mTvRegion.setText(null);
            mTvRegion.setTag(null);
        }
    }
}
