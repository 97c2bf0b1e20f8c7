/*
 * Shows the "more" menu. initView looks up the title, buttons and rows and gives all of them the
 * one listener onClick, which maps the tapped view's id to a target activity. When an id yields an
 * intent, the listener starts it with a slide-from-right transition; the back button instead calls
 * finishActivity.
 */
package com.zenritro.hezz2.business;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.business.more.EditPasswordActivity;
import com.zenritro.hezz2.business.more.OfflineMapActivity;
import com.zenritro.hezz2.business.more.SelfActivity;
import com.zenritro.hezz2.business.more.SuggestActivity;
import com.zenritro.hezz2.business.my.DataCleanActivity;
import com.zenritro.hezz2.business.my.DataManageActivity;
import com.zenritro.hezz2.business.more.HelpActivity;
import com.zenritro.hezz2.business.more.VersionActivity;

public class MoreActivity extends BaseActivity {
	private Button mMain;
	private Button mBtnback;
	private TextView mSuggestBtn;
	private TextView mHelpBtn;
	private TextView mUsBtn;
	private TextView mTvTitle;
	
	
	private RelativeLayout mInfoRl;
	private RelativeLayout mSuggestRl;
	private RelativeLayout mHelpRl;
	private RelativeLayout mTjbbRl;
	private RelativeLayout mUsRl;
	private RelativeLayout mVersionRl;
	private RelativeLayout mOffline;
	private RelativeLayout mDataManageRl;
	private RelativeLayout mDataClean;
	private RelativeLayout mCctvRl;
	private RelativeLayout mEditPwdRl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, since window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_more);
		initView();
		
		
	
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		
	}
   

	
	/**
	 * 初始化界面
	 */
	private void initView() {
	    // All views are looked up from activity_more, so every id here must exist in that layout,
	    // or the setOnClickListener calls below fail on a null view.
	    mMain = (Button) findViewById(R.id.main_btn);
	    mBtnback = (Button) findViewById(R.id.btn_back);
	    mSuggestBtn = (TextView) findViewById(R.id.img_suggest);
	    mHelpBtn = (TextView) findViewById(R.id.img_help);
	    mUsBtn = (TextView) findViewById(R.id.img_us);
	    mTvTitle = (TextView) findViewById(R.id.tv_title);
	    mTvTitle.setText("更多");
	    // 返回主菜单
	    
	    mMain.setOnClickListener(onClick);
	    mBtnback.setOnClickListener(onClick);
	    mSuggestBtn.setOnClickListener(onClick);
	    mHelpBtn.setOnClickListener(onClick);
	    mUsBtn.setOnClickListener(onClick);
	    
	    // All rows share onClick, so which screen opens is decided only by the id switch.
	    mTjbbRl = (RelativeLayout) findViewById(R.id.ll_tongjibaobiao);
	    mInfoRl = (RelativeLayout) findViewById(R.id.ll_info);
	    mSuggestRl = (RelativeLayout) findViewById(R.id.ll_suggest);
	    mHelpRl = (RelativeLayout) findViewById(R.id.rl_handle);
	    mUsRl = (RelativeLayout) findViewById(R.id.ll_us);
	    mVersionRl = (RelativeLayout) findViewById(R.id.ll_version);
	    mOffline = (RelativeLayout) findViewById(R.id.ll_offline);
	    mDataClean = (RelativeLayout) findViewById(R.id.rl_cleardata);
	    mDataManageRl = (RelativeLayout) findViewById(R.id.rl_datamanage);
	    mCctvRl = (RelativeLayout) findViewById(R.id.rl_cctv);
	    // The CCTV row is hidden at startup; its listener is still attached, but a GONE view
	    // receives no taps.
	    mCctvRl.setVisibility(View.GONE);
	    mEditPwdRl = (RelativeLayout) findViewById(R.id.rl_editpwd);
	    
	    
	    mTjbbRl.setOnClickListener(onClick);
	    mInfoRl.setOnClickListener(onClick);
	    mSuggestRl.setOnClickListener(onClick);
	    mHelpRl.setOnClickListener(onClick);
	    mUsRl.setOnClickListener(onClick);
	    mVersionRl.setOnClickListener(onClick);
	    mOffline.setOnClickListener(onClick);
	    mDataManageRl.setOnClickListener(onClick);
	    mDataClean.setOnClickListener(onClick);
	    mCctvRl.setOnClickListener(onClick);
	    mEditPwdRl.setOnClickListener(onClick);
	}
	
	/**
	 * One listener shared by every clickable view. Ids with no case, such as main_btn,
	 * img_suggest, img_help, img_us and ll_tongjibaobiao, leave intent null and do nothing.
	 */
	View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// Stays null unless a case picks a target, and a null intent skips the start below.
			Intent intent = null;
			switch (view.getId()) {
			// 个人中心
			case R.id.ll_info:
				intent = new Intent(MoreActivity.this, SelfActivity.class);
				break;
			// 意见反馈
			case R.id.ll_suggest:
				intent = new Intent(MoreActivity.this, SuggestActivity.class);
				break;
			case R.id.rl_handle:
				intent = new Intent(MoreActivity.this, HelpActivity.class);
				break;
			// This row matches but sets no intent, so a tap on it opens nothing.
			case R.id.ll_us:
				break;
			// 版本信息
			case R.id.ll_version:
				intent = new Intent(MoreActivity.this, VersionActivity.class);
				break;
			case R.id.ll_offline:
				intent = new Intent(MoreActivity.this,
						OfflineMapActivity.class);
				break;
			
            case R.id.rl_datamanage:
            	intent = new Intent(MoreActivity.this, DataManageActivity.class);
				break;
            
            case R.id.rl_cleardata:
            	intent = new Intent(MoreActivity.this, DataCleanActivity.class);
            	break;
            	
            case R.id.rl_editpwd:
            	intent=new Intent(MoreActivity.this, EditPasswordActivity.class);
            	break;
            	
            /** 返回按钮的响应事件 **/
			case R.id.btn_back:
				// Back sets no intent, so no activity start or transition follows.
				finishActivity();
				break;
			}
			if (intent != null) {
				startActivity(intent);
				// Called right after startActivity so the new screen slides in from the right
				// while this one moves out to the left.
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_from_left);
			}
			
		}
		
	};
}
