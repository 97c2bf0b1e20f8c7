/*
 * Lets the user pick meeting participants from a member list passed in as "xuncha_loaddata" and
 * start a meeting. All incoming members begin selected; tapping a grid cell toggles the member in
 * two parallel lists, mSelect of phone numbers and mSelectList of MemberInfo objects. The start
 * button asks for the host's number, prefilled with the device's line number, then opens
 * ContactActivity with the host placed ahead of the selected members. A "meeting_status" broadcast
 * closes the screen, and the receiver registered in onCreate is unregistered in onDestroy.
 */
package com.zenritro.hezz2.business.meeting;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.adapter.MemberMeetAdapter;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.entity.MemberInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChooseMemberActivity extends BaseActivity{
	private Button mBack;
	private Button mStartMeet;
	private GridView mGridView;
	private MemberMeetAdapter mMemberAdapter;
	/**
	 * Replaced in initView by the intent list and also used as the grid's data, so positions from
	 * item clicks index into it.
	 */
	private List<MemberInfo> mSelectPhone=new ArrayList<MemberInfo>();
	private ArrayList<MemberInfo> mSelectList=new ArrayList<MemberInfo>();
	/**
	 * Kept in step with mSelectList: each toggle adds or removes the same member's phone in both,
	 * and only this list's size decides whether a meeting can start.
	 */
	private List<String> mSelect =new ArrayList<String>();
	private meetingStatus mMeetingStatus;
	private SharedPreferences mData;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_meeting_choosemember);
		mMeetingStatus=new meetingStatus();
		registerReceiver(mMeetingStatus, new IntentFilter("meeting_status"));
		initView();
		
	}
	private void initView() {
		mData = this.getSharedPreferences("user_data", MODE_PRIVATE);
		mBack=(Button) findViewById(R.id.btn_back);
		mGridView=(GridView) findViewById(R.id.gridview);
		mStartMeet=(Button) findViewById(R.id.startmeet);
		mBack.setOnClickListener(onClick);
		mStartMeet.setOnClickListener(onClick);
		mSelectPhone=getIntent().getParcelableArrayListExtra("xuncha_loaddata");
		// Without the extra no grid listener is set and both selections stay empty, so start only
		// shows the choose-member toast.
		if(mSelectPhone!=null){
			mSelectList.addAll(mSelectPhone);
			mMemberAdapter=new MemberMeetAdapter(ChooseMemberActivity.this, mSelectPhone);
			mGridView.setAdapter(mMemberAdapter);
			mGridView.setOnItemClickListener(onItemClick);
			for(int i=0;i<mSelectPhone.size();i++){
				MemberInfo info=mSelectPhone.get(i);
				if(info!=null){
					mSelect.add(info.getCellphone());
				}
			}
		}
	}
	OnItemClickListener onItemClick=new OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			MemberInfo info=mSelectPhone.get(position);
			// Membership is checked by phone number; String remove drops the first equal entry,
			// and MemberInfo removal relies on its equals.
			if(mSelect.contains(info.getCellphone())){
				mSelect.remove(info.getCellphone());
				mSelectList.remove(info);
				view.findViewById(R.id.image1).setBackgroundResource(R.drawable.no_member_select);
			}else{
				mSelect.add(info.getCellphone());
				mSelectList.add(info);
				view.findViewById(R.id.image1).setBackgroundResource(R.drawable.member_select);
			}
		}
	};
	
	OnClickListener onClick=new OnClickListener() {
		
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				finishActivity();
				break;
			case R.id.startmeet:
				if(mSelect.size()==0){
					Toast.makeText(ChooseMemberActivity.this, R.string.meeting_choose_man, Toast.LENGTH_LONG).show();
				}else{
					TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);  
					// May return null, in which case the field starts empty for manual entry.
					final  String userphone=tm.getLine1Number();
					final EditText text=new EditText(ChooseMemberActivity.this);
					// Limits the host number to 15 characters of phone-style input.
					text.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
					text.setInputType(InputType.TYPE_CLASS_PHONE);
					text.setSingleLine(true);
					if(userphone!=null){
						text.setText(userphone);
					}
					AlertDialog.Builder builder=new AlertDialog.Builder(ChooseMemberActivity.this);
					builder.setTitle(R.string.meeting_conpere_number).setView(text).setPositiveButton(R.string.meeting_conpere_sure, new DialogInterface.OnClickListener() {
								
						public void onClick(DialogInterface dialog, int which) {
							String phone=text.getText().toString();
							// 去掉国际区号前缀
							if(phone.startsWith("+86")){
								// Drops the "+86" prefix only, e.g. "+8613800000000" becomes
								// "13800000000"; other input is kept as entered.
								phone=phone.substring(3);
							}
							// The host entry goes first, followed by the selected members in the
							// order they were loaded or tapped.
							ArrayList<MemberInfo> list=new ArrayList<>();
							MemberInfo info=new MemberInfo();
							info.setCellphone(phone);
							info.setName(getString(R.string.meeting_conpere));
							list.add(info);
							list.addAll(mSelectList);
							Intent intent=new Intent(ChooseMemberActivity.this, ContactActivity.class);
							intent.putParcelableArrayListExtra("meet_selephone_list", list);
							startActivity(intent);
							overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
						}
					}).setNegativeButton(R.string.meeting_conpere_no, new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create().show();
				}
				
				break;
			default:
				break;
			}
		}
	};
	class meetingStatus extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any broadcast on the "meeting_status" action closes this screen, whatever its
			// extras.
			finishActivity(); 
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mMeetingStatus);
	}

	/**
	 * Matches the whole string only: a three-digit prefix 13x, 15x with x not 4, or 18x with x 0
	 * or 5 to 9, then exactly 8 digits, e.g. "13912345678" passes and "15412345678" fails.
	 */
	public static boolean isMobileNO(String mobiles) {
		Pattern p = Pattern
				.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}
	
}
