package com.zenritro.hezz2.business.more;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.util.NetworkUtil;

/**
 * <>版本信息</>
 */
public class VersionActivity extends Activity {

	private Button backButton;
	private TextView versionText;

	View.OnClickListener clickListener = new BackClickListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		// This must precede setContentView, or requesting the window feature throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_version);
		initViews();
	}
	
	private void initViews(){
		backButton = (Button) findViewById(R.id.btn_back);
		versionText = (TextView) findViewById(R.id.versiontitle);
		backButton.setOnClickListener(clickListener);
		String text = NetworkUtil.getVersionName(this);
		text = "当前版本号:" + text;
		versionText.setText(text);
	}

}
