/*
 * Shows the help page in a WebView. The page is loaded from the server address in AppConfig with
 * "/help.html" appended. A back button calls goBack.
 */
package com.zenritro.hezz2.business.more;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.base.AppConfig;
import com.zenritro.hezz2.base.BaseActivity;

/**
 * <>帮助</>
 */
public class HelpActivity extends BaseActivity implements View.OnClickListener{

	private WebView helpView;
	private Button backButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_help);
		initViews();
	}
	
	private void initViews(){
		helpView = (WebView) findViewById(R.id.wv_help);
		helpView.loadUrl(AppConfig.serverUrl + "/help.html");
		backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Only the back button is wired to this listener; clicks from any other id fall through
		// and do nothing.
		switch (v.getId()) {
		case R.id.btn_back:
			goBack();
			break;

		default:
			break;
		}
		
	}
	
}
