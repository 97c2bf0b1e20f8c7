/*
 * Collects ID number, name and phone, checks them locally, and sends them to the server, moving on
 * to PagerActivity when the upload reports success. The click listener does all validation and the
 * upload, and mHandler receives the reply on the main thread.
 */
package com.zenritro.hezz2.business;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.util.DataHelper;
import com.zenritro.hezz2.util.IDCardUtil;
import com.zenritro.hezz2.util.Strings;
import com.zenritro.hezz2.util.ToastUtils;
import com.zenritro.hezz2.util.Utils;

/*
 * 填写信息界面
 * 	1,核对信息是否完整
 *  2,更新到服务器
 */
public class CompletionInfoActivity extends BaseActivity{

	private EditText etID;  //ID号码
	private EditText etName; //姓名
	private EditText etPhone; //电话号码
	private ImageView ivSubmit;  //提交
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_completion_info);
		initView();
	}

	private void initView() {
		etID = (EditText) findViewById(R.id.et_id);
		etName = (EditText) findViewById(R.id.et_name);
		etPhone = (EditText) findViewById(R.id.et_phone);
		ivSubmit = (ImageView) findViewById(R.id.iv_submit);
		ivSubmit.setOnClickListener(clickListener);
	}
	
	/**
	 * Acts only on replies tagged DataHelper.UPLOAD_USERINFO; a failure leaves the form filled so
	 * the user can resubmit.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg){
			super.handleMessage(msg);
			if(msg.what == DataHelper.UPLOAD_USERINFO){
				if(DataHelper.isOk(msg)){
					//上报成功
					Intent intent = new Intent(CompletionInfoActivity.this, PagerActivity.class);
					startActivity(intent);
				}else{
					Toast.makeText(CompletionInfoActivity.this, "数据上报失败，请稍后再试", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	
	View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			// Nothing is validated or sent while offline; only the network toast appears.
			if(app.isConnected()){
				String idNum = etID.getText().toString().trim();
				String name =etName.getText().toString().trim();
				String phoneNum = etPhone.getText().toString().trim();
				// Fields are trimmed first, so input of only spaces counts as empty.
				if ((Strings.isNullOrEmpty(idNum))||(Strings.isNullOrEmpty(name))||(Strings.isNullOrEmpty(phoneNum))) {
					ToastUtils.show(CompletionInfoActivity.this, "请将信息填写完整后再进行提交!");
					return;
				}
				
				//判断手机号码
				if(!Utils.isMobileNO(phoneNum)){
					Toast.makeText(CompletionInfoActivity.this, "电话号码格式错误", Toast.LENGTH_LONG).show();
					return;
				}
				
				//判断身份证号码
				if(idNum.length()!=18) {
					Toast.makeText(CompletionInfoActivity.this, "请输入18位的身份证号码", Toast.LENGTH_LONG).show();
					
					return;
				}
				if(!IDCardUtil.validateCard(idNum)) {
					Toast.makeText(CompletionInfoActivity.this, "身份证号码格式错误", Toast.LENGTH_LONG).show();
					return;
				}
				
				//判断名字
				if(!Utils.chineseNameTest(name)){
					Toast.makeText(CompletionInfoActivity.this, "请输入2-4个的汉字", Toast.LENGTH_LONG).show();
					return;
				}
				
				// The message comes from mHandler, so the reply is dispatched to handleMessage
				// above.
				DataHelper.uploadUserInfo(mHandler.obtainMessage(), phoneNum, name, idNum);
			}else{
				Toast.makeText(CompletionInfoActivity.this, "网络错误", Toast.LENGTH_LONG).show();

			}
			
		}
	};
	
}
