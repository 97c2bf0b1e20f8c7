/*
 * Changes the logged-in user's password and then forces a new login. The click listener checks the
 * two new entries, derives the old and new values by joining the upper-cased username with each
 * password and passing the result to Encrypt.encrypt with "SHA-1", and sends both through
 * DataHelper.selfPasswordEdit. The handler gets the reply: on success it saves the new value into
 * the local user record, stops TrailMapService, opens SplashActivity, clears the app's login user
 * and closes all activities; on failure it only shows a toast.
 */
package com.zenritro.hezz2.business.more;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.DbException;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.base.ActivityManager;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.business.SplashActivity;
import com.zenritro.hezz2.service.TrailMapService;
import com.zenritro.hezz2.util.DataHelper;
import com.zenritro.hezz2.util.EditTextUtil;
import com.zenritro.hezz2.util.Encrypt;

/*
* 修改密码类
*/
public class EditPasswordActivity extends BaseActivity{
	
	private TextView tvPs;
	private Button btnBack,btnEdit;
	private EditText etOldPwd,etNewPwd,etNewPwd2;
	
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DataHelper.MORE_SELF_PASSWORD_EDIT:
				if(DataHelper.isOk(msg)){
					try {
						Toast.makeText(EditPasswordActivity.this, "修改成功，请重新登录", Toast.LENGTH_SHORT).show();
//						修改用户密码同时更新数据库中用户密码信息
						user.setPassword(Encrypt.encrypt(user.getUsername().toUpperCase()+etNewPwd.getText().toString(),"SHA-1"));
						// If saveOrUpdate throws DbException, the catch skips every later step, so
						// the service keeps running and no logout happens even though the server
						// accepted the change.
						dbUtils.saveOrUpdate(user);
//						停止后台服务
						Intent intent = new Intent(EditPasswordActivity.this,
								TrailMapService.class);
			        	stopService(intent);
//						跳转至登陆页面
						Intent logout = new Intent(EditPasswordActivity.this, SplashActivity.class);
						startActivity(logout);
//						app中用户置空
						app.setLoginUser(null);
//						退出所有页面
						ActivityManager.getInstance().popAllActivity();
					} catch (DbException e) {
						e.printStackTrace();
					}
				}else{
					Toast.makeText(EditPasswordActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		};
	};
	
	View.OnClickListener onClick=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_edit_pwd:
				// The text is compared exactly, untrimmed; a mismatch shows its message and sends
				// nothing.
				if(!etNewPwd.getText().toString().equals(etNewPwd2.getText().toString())){
					tvPs.setText("两次密码不相同！");
					return;
				}
				if(EditTextUtil.isEmoji(etNewPwd.getText().toString())){
					tvPs.setText("密码不能为表情符号！");
					return;
				}
				// Upper-casing the name makes the derived value the same whatever case the
				// username has; e.g. user "abc" with password "123" gives the input "ABC123".
				String name=user.getUsername().toUpperCase();
				String newPwd=Encrypt.encrypt(name+etNewPwd.getText().toString(),"SHA-1");
				String oldPwd=Encrypt.encrypt(name+etOldPwd.getText().toString(), "SHA-1");
				// The reply comes back to the handler above under MORE_SELF_PASSWORD_EDIT.
				DataHelper.selfPasswordEdit(handler.obtainMessage(), oldPwd, newPwd);
				
				break;
			case R.id.btn_back:
				finishActivity();
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏  
        setContentView(R.layout.activity_password_edit);
        
        initView();
	}
	
	public void initView() {
		btnBack = (Button) findViewById(R.id.btn_back);
		btnEdit = (Button) findViewById(R.id.btn_edit_pwd);
		etOldPwd = (EditText) findViewById(R.id.et_oldpwd);
		etNewPwd = (EditText) findViewById(R.id.et_newpwd);
		etNewPwd2 = (EditText) findViewById(R.id.et_newpwd2);
		tvPs = (TextView) findViewById(R.id.tv_ps);
		
		btnEdit.setOnClickListener(onClick);
		btnBack.setOnClickListener(onClick);
	}
}
