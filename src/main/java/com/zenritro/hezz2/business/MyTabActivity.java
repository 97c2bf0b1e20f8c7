/*
 * Shows the "my" tab. initView fills the profile header from user, hides empty account, name and
 * phone fields, and wires every menu row, icon and arrow to this activity's onClick; it also shows
 * the event row only for one role. onClick maps each group of ids to the activity it opens. A
 * NetWorkStateReceiver is registered in onCreate and unregistered in onDestroy, and it switches
 * the online status text and icon on a custom broadcast. handleActivityResult lets callers refresh
 * the phone, name and header image from user.
 */
package com.zenritro.hezz2.business;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.base.Config;
import com.zenritro.hezz2.business.event.EventTraceActivity;
import com.zenritro.hezz2.business.more.EditPasswordV2Activity;
import com.zenritro.hezz2.business.more.SelfActivity;
import com.zenritro.hezz2.business.more.SelfInfoEditActivity;
import com.zenritro.hezz2.business.my.DataManageActivity;
import com.zenritro.hezz2.business.my.HelpActivityWithHtml;
import com.zenritro.hezz2.business.my.SystemSetupActivity;
import com.zenritro.hezz2.business.more.VersionActivity;
import com.zenritro.hezz2.entity.User;
import com.zenritro.hezz2.util.Strings;

import java.util.List;

/**
 * 我的模块主页面
 *
 */
public class MyTabActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 用户头像
     */
    private ImageView mIvHeader;
    /**
     * 用户账号
     */
    private TextView mTvUserAccount;
    /**
     * 姓名
     */
    private TextView mTvUserName;
    /**
     * 手机号
     */
    private TextView mTvUserPhone;
    /**
     * 地址
     */
    private TextView mTvUserAddress;
    /**
     * 用户状态
     */
    private TextView mTvUserState;
    /**
     * 用户状态图片
     */
    private ImageView mIvUserState;
    /**
     * 编辑个人信息
     */
    private ImageView mIvUserChange;
    /**
     * 修改密码
     */
    private ImageView mIvUserInfoEdit;
    /**
     * 数据管理
     */
    private ImageView mIvData;
    /**
     * Arrow icons beside each menu row; they open the same screen as their row and main icon.
     */
    private ImageView mIvDataNext;
    private ImageView mIvSystem;
    private ImageView mIvSystemNext;
    private ImageView mIvOperation;
    private ImageView mIvOperationNext;
    private ImageView mIvVersion;
    private ImageView mIvVersionNext;

    /**
     * Whole menu rows. The row, its icon and its arrow are all registered, so a tap on any of the
     * three is handled.
     */
    private RelativeLayout mRlData;
    private RelativeLayout mRlSystem;
    private RelativeLayout mRlOperation;
    private RelativeLayout mRlVersion;
    /**
     * Event trace row, whose visibility depends on the login user's first role.
     */
    private RelativeLayout mRlEvent;
    /**
     * Held so that onDestroy can unregister the same instance that onCreate registered.
     */
    private NetWorkStateReceiver netWorkStateReceiver;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my);
        initView();
        netWorkStateReceiver = new NetWorkStateReceiver();
        // Registered with a custom action, so it only reacts to broadcasts sent with that action
        // string. Pairing this with onDestroy keeps one registration per activity instance.
        registerReceiver(netWorkStateReceiver, new IntentFilter("com.zenritro.hezz2.networkstatechange"));
    }

    /**
     * 初始化组件
     */
    private void initView() {
        mIvHeader = (ImageView) findViewById(R.id.iv_user_header);
        mIvHeader.setOnClickListener(this);
        mTvUserAccount = (TextView) findViewById(R.id.tv_user_account);
        mTvUserName = (TextView) findViewById(R.id.tv_user_name);
        mTvUserPhone = (TextView) findViewById(R.id.tv_user_phone);
        mTvUserAddress = (TextView) findViewById(R.id.tv_user_address);
        mTvUserState = (TextView) findViewById(R.id.tv_user_state);
        mIvUserState = (ImageView) findViewById(R.id.iv_user_state);
        mIvUserChange = (ImageView) findViewById(R.id.iv_user_change);
        mIvUserChange.setOnClickListener(this);
        mIvUserInfoEdit = (ImageView) findViewById(R.id.iv_user_info_edit);
        mIvUserInfoEdit.setOnClickListener(this);
        // When user is null, every profile view keeps its layout defaults and none is hidden.
        if (user != null) {
            // The image URL is the image host prefix plus the stored path; with no path, the
            // header keeps its layout image.
            if (user != null && !TextUtils.isEmpty(user.getUserImage())) {
                String url = Config.HOST_URL_IMAGE + user.getUserImage();
                ImageLoader.getInstance().displayImage(url, mIvHeader);
            }
            // Empty account, name or phone fields are hidden rather than shown blank; the address
            // is always set.
            if (!Strings.isNullOrEmpty(user.getUsername())) {
                mTvUserAccount.setText(user.getUsername());
            } else {
                mTvUserAccount.setVisibility(View.GONE);
            }
            if (!Strings.isNullOrEmpty(user.getName())) {
                mTvUserName.setText(user.getName());
            } else {
                mTvUserName.setVisibility(View.GONE);
            }
            if (!Strings.isNullOrEmpty(user.getCellphone())) {
                mTvUserPhone.setText(user.getCellphone());
            } else {
                mTvUserPhone.setVisibility(View.GONE);
            }
            mTvUserAddress.setText(user.getFullName());
            // The same isOnline flag picks both the status text and the icon, so they always agree
            // at startup.
            mTvUserState.setText(user.isOnline() ? R.string.more_user_state_online : R.string.more_user_state_offline);
            if (user.isOnline()) {
                mIvUserState.setImageResource(R.drawable.host_online);
            } else {
                mIvUserState.setImageResource(R.drawable.host_offline);
            }
        }
        mRlData = (RelativeLayout) findViewById(R.id.rl_data);
        mRlData.setOnClickListener(this);
        mIvData = (ImageView) findViewById(R.id.iv_data);
        mIvData.setOnClickListener(this);
        mIvDataNext = (ImageView) findViewById(R.id.iv_data_next);
        mIvDataNext.setOnClickListener(this);
        mRlOperation = (RelativeLayout) findViewById(R.id.rl_operation);
        mRlOperation.setOnClickListener(this);
        mIvOperation = (ImageView) findViewById(R.id.iv_operation);
        mIvOperation.setOnClickListener(this);
        mIvOperationNext = (ImageView) findViewById(R.id.iv_operation_next);
        mIvOperationNext.setOnClickListener(this);
        mRlSystem = (RelativeLayout) findViewById(R.id.rl_system);
        mRlSystem.setOnClickListener(this);
        mIvSystem = (ImageView) findViewById(R.id.iv_system);
        mIvSystem.setOnClickListener(this);
        mIvSystemNext = (ImageView) findViewById(R.id.iv_system_next);
        mIvSystemNext.setOnClickListener(this);
        mRlVersion = (RelativeLayout) findViewById(R.id.rl_version);
        mRlVersion.setOnClickListener(this);
        mIvVersion = (ImageView) findViewById(R.id.iv_version);
        mIvVersion.setOnClickListener(this);
        mIvVersionNext = (ImageView) findViewById(R.id.iv_version_next);
        mIvVersionNext.setOnClickListener(this);
        mRlEvent = (RelativeLayout) findViewById(R.id.rl_event);
        mRlEvent.setOnClickListener(this);
        // Role data comes from app.getLoginUser(), not from the user field used above.
        List<User.SmRoleDTO> smRoleDTOS = app.getLoginUser().getSmRoleDTOS();
        // With a null or empty role list, the event row keeps the visibility the layout gives it;
        // otherwise only the first role's id is compared with a fixed id.
        if (smRoleDTOS != null && smRoleDTOS.size() > 0){
            if ("1b5844da81c64c8385885a2cb09ec8c8".equals(smRoleDTOS.get(0).getId())){
                mRlEvent.setVisibility(View.VISIBLE);
            } else {
                mRlEvent.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Each menu row, its icon and its arrow fall through to one shared intent; ids with no case
     * leave intent null, so nothing starts.
     */
    @Override
    public void onClick(View view) {
        Intent intent = null;
        switch (view.getId()) {
            case R.id.rl_data:    //数据管理
            case R.id.iv_data:
            case R.id.iv_data_next:
                intent = new Intent(MyTabActivity.this, DataManageActivity.class);
                break;
            case R.id.rl_operation: //操作手册
            case R.id.iv_operation:
            case R.id.iv_operation_next:
                intent = new Intent(MyTabActivity.this, HelpActivityWithHtml.class);
                break;
            case R.id.rl_system:  //系统设置
            case R.id.iv_system:
            case R.id.iv_system_next:
                intent = new Intent(MyTabActivity.this, SystemSetupActivity.class);
                break;
            case R.id.rl_version:   //检查更新
            case R.id.iv_version:
            case R.id.iv_version_next:
                intent = new Intent(MyTabActivity.this, VersionActivity.class);
                break;

            // The header image opens SelfActivity, while the two small icons beside it open
            // profile editing and password change.
            case R.id.iv_user_header:   //头像
                intent = new Intent(MyTabActivity.this, SelfActivity.class);
                break;

            case R.id.iv_user_change:   // 编辑
                intent = new Intent(MyTabActivity.this, SelfInfoEditActivity.class);
                break;

            case R.id.iv_user_info_edit:  //编辑密码
                intent = new Intent(MyTabActivity.this, EditPasswordV2Activity.class);
                break;

            case R.id.rl_event:  //事件溯源
                intent = new Intent(MyTabActivity.this, EventTraceActivity.class);
                break;
        }
        // Screens open with the default transition, unlike MoreActivity's slide.
        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; unregisterReceiver throws
        // IllegalArgumentException for a receiver that was never registered.
        unregisterReceiver(netWorkStateReceiver);
    }

    /**
     * Refreshes phone, name and header image from user. Visibility is not touched, so a field
     * hidden by initView stays hidden even if it now has text.
     */
    public void handleActivityResult() {
        mTvUserPhone.setText(user.getCellphone());
        mTvUserName.setText(user.getName());
        // The full URL is built the same way as in initView.
        ImageLoader.getInstance().displayImage(Config.HOST_URL_IMAGE + user.getUserImage(), mIvHeader);
    }

    class NetWorkStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the "__flag__" extra counts as connected, so it shows the online
            // state.
            boolean isconnect = intent.getBooleanExtra("__flag__", true);
            if (isconnect) {
                // Text is set as literal strings here, while initView uses string resources for
                // the same two states.
                mTvUserState.setText("在线");
                mIvUserState.setImageResource(R.drawable.host_online);
            } else {
                mTvUserState.setText("离线");
                mIvUserState.setImageResource(R.drawable.host_offline);
            }
        }
    }
}
