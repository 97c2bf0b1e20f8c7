/*
 * Main screen of the app: it places a HostTabTownFragment in the container, fills a user card from
 * the inherited user object, and tracks online state through a custom broadcast. The header image
 * opens SelfActivity through the parent activity, and handleActivityResult re-reads the user
 * afterwards to refresh the card. The notice icon and its frame depend on the logged-in account
 * name. The receiver registered in initView is released in onDestroy.
 */
package com.zenritro.hezz2.business;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.base.Config;
import com.zenritro.hezz2.business.information.NoticeActivity;
import com.zenritro.hezz2.business.more.SelfActivity;
import com.zenritro.hezz2.fragment.EventDealFragment;
import com.zenritro.hezz2.fragment.HostTabChairmanRankingFragment;
import com.zenritro.hezz2.fragment.HostTabCityFragment;
import com.zenritro.hezz2.fragment.HostTabCountyFragment;
import com.zenritro.hezz2.fragment.HostTabTownFragment;
import com.zenritro.hezz2.fragment.ImportantProjectFragment;
import com.zenritro.hezz2.fragment.MicroCharimanFragment;
import com.zenritro.hezz2.fragment.PatrolSelfFragment;
import com.zenritro.hezz2.fragment.PatrolSubFragment;
import com.zenritro.hezz2.fragment.PublicComplainFragment;
import com.zenritro.hezz2.fragment.QuestionDealFragment;
import com.zenritro.hezz2.fragment.WaterQualityFragment;
import com.zenritro.hezz2.util.Strings;

/**
 * 主界面
 */
public class HostTabActivity extends BaseActivity implements View.OnClickListener{

    private LinearLayout mLlContainer;
    private ImageView mIvUserHeader;
    private ImageView mIvUserState;
    private NetWorkStateReceiver netWorkStateReceiver;
    /**
     * Request code for the profile edit screen. Because the request goes through getParent(), the
     * parent activity's onActivityResult receives it.
     */
    private static final int EDIT_REQUEST_CODE = 1001;
    private HostTabCountyFragment mHostTabCountyFragment;
    private TextView mTvUserAccount;
    private TextView mTvUserName;
    private TextView mTvUserPhone;
    private TextView mTvUserAddress;
    private ImportantProjectFragment importantProjectFragment;
    private PatrolSubFragment patrolSubFragment;
    private HostTabCityFragment mHostTabCityFragment;
    private ImageView mIvUserNotice;
    private PatrolSelfFragment patrolSelfFragment;
    private PublicComplainFragment publicComplainFragment;
    private QuestionDealFragment questionDealFragment;
    private EventDealFragment eventDealFragment;
    private HostTabChairmanRankingFragment hostTabChairmanRankingFragment;
    private WaterQualityFragment waterQualityFragment;

	private HostTabTownFragment hostTabTownFragment;
	
	private MicroCharimanFragment microCharimanFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_host);
        initView();
    }

    // 不论用户级别，均显示乡镇页
    private void setDefaultFragment(int userLevel) {
    	// Created once and reused, so later calls replace the container content with the same
    	// fragment instance.
    	if (hostTabTownFragment == null){
			hostTabTownFragment = new HostTabTownFragment();
		}
		// replace drops whatever fragment the container held, and commit schedules the transaction
		// rather than running it at once.
		getSupportFragmentManager().beginTransaction().replace(R.id.ll_container,hostTabTownFragment).commit();
    }

    private void initView() {
        mLlContainer = (LinearLayout) findViewById(R.id.ll_container);
        setDefaultFragment(user.getUserLevel());

        // Registered for the app's own network-state action; onDestroy unregisters it, which keeps
        // the receiver from outliving the activity.
        netWorkStateReceiver = new NetWorkStateReceiver();
        IntentFilter filter = new IntentFilter("com.zenritro.hezz2.networkstatechange");
        registerReceiver(netWorkStateReceiver,filter);

        mIvUserHeader = (ImageView) findViewById(R.id.iv_user_header);
        mIvUserHeader.setOnClickListener(this);
        mIvUserNotice = (ImageView) findViewById(R.id.iv_user_notice);
        mIvUserNotice.setOnClickListener(this);

        mIvUserState = (ImageView) findViewById(R.id.iv_user_state);
        mTvUserAccount = (TextView) findViewById(R.id.tv_user_account);
        mTvUserName = (TextView) findViewById(R.id.tv_user_name);
        mTvUserPhone = (TextView) findViewById(R.id.tv_user_phone);
        mTvUserAddress = (TextView) findViewById(R.id.tv_user_address);
        // The avatar is loaded only when a path exists, by prefixing Config.HOST_URL_IMAGE to the
        // stored path.
        if (!TextUtils.isEmpty(user.getUserImage())){
            String imageUrl = Config.HOST_URL_IMAGE + user.getUserImage();
            ImageLoader.getInstance().displayImage(imageUrl,mIvUserHeader);
        }

        // Empty account, name or phone fields are hidden with GONE, so they take no space in the
        // card instead of showing blank.
        if (!Strings.isNullOrEmpty(user.getUsername()))
            mTvUserAccount.setText(user.getUsername());
        else
            mTvUserAccount.setVisibility(View.GONE);


        if (!Strings.isNullOrEmpty(user.getName()))
            mTvUserName.setText(user.getName());
        else
            mTvUserName.setVisibility(View.GONE);


        if (!Strings.isNullOrEmpty(user.getCellphone()))
        mTvUserPhone.setText(user.getCellphone());
        else
        	mTvUserPhone.setVisibility(View.GONE);

        mTvUserAddress.setText(user.getFullName());
        // Sets the starting icon from the stored state; NetWorkStateReceiver replaces it as
        // broadcasts arrive.
        if (user.isOnline())
            mIvUserState.setImageResource(R.drawable.host_online);
        else
            mIvUserState.setImageResource(R.drawable.host_offline);
        
        // The notice frame is shown for one fixed account name only, matching the branch in
        // onClick.
        if("demo_user1".equals(user.getUsername())){
        	findViewById(R.id.vFrame_user_notice).setVisibility(View.VISIBLE);
        }else{
        	findViewById(R.id.vFrame_user_notice).setVisibility(View.GONE);
        }
    }





    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_user_header:
                Intent intent = new Intent(this, SelfActivity.class);
            	// Started from the parent activity, so the edit result returns there under
            	// EDIT_REQUEST_CODE.
            	getParent().startActivityForResult(intent, EDIT_REQUEST_CODE);
                break;
            case R.id.iv_user_notice:
            	// The same account check as in initView sends that account to SpecialActivity and
            	// every other account to NoticeActivity.
            	if("demo_user1".equals(user.getUsername())){
            		startActivity(new Intent(HostTabActivity.this,SpecialActivity.class));
            	}else{
            		startActivity(new Intent(HostTabActivity.this,NoticeActivity.class));
            	}
                break;
        }
    }

 // 监听网络
    class NetWorkStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing __flag__ extra defaults to true, so an intent without it shows the online
            // icon.
            boolean flag = intent.getBooleanExtra("__flag__",true);
            if (flag)
                mIvUserState.setImageResource(R.drawable.host_online);
            else
                mIvUserState.setImageResource(R.drawable.host_offline);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in initView; skipping it would leak the receiver.
        unregisterReceiver(netWorkStateReceiver);
    }


    /**
     * Public so code outside this class can trigger a refresh after the profile edit. It
     * broadcasts refresh_patrolmy for other listeners, then re-reads phone, name and avatar from
     * user.
     */
    public void handleActivityResult() {

        sendBroadcast(new Intent("refresh_patrolmy"));
        mTvUserPhone.setText(user.getCellphone());
        mTvUserName.setText(user.getName());
        String imageUrl = Config.HOST_URL_IMAGE + user.getUserImage();
        ImageLoader.getInstance().displayImage(imageUrl, mIvUserHeader);
    }

}
