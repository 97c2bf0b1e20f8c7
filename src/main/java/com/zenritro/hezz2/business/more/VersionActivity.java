/*
 * Shows the installed version name, then checks the server for a newer version. checkUpdate
 * fetches and parses the update document on the shared executor. It hands the result back to the
 * main thread through a Handler. showUpdate appends one status line to the version text. When the
 * server version is newer, it stores the info in BaseConstant.mVersionInfo and offers to start
 * UpdateService.
 */
package com.zenritro.hezz2.business.more;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.base.BaseConstant;
import com.zenritro.hezz2.base.Config;
import com.zenritro.hezz2.entity.VersionInfo;
import com.zenritro.hezz2.util.NetworkUtil;
import com.zenritro.hezz2.util.ToolUtil;
import com.zenritro.hezz2.util.UpdateService;
import com.zenritro.hezz2.util.Utils;

import java.io.ByteArrayInputStream;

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
		checkUpdate();
	}

	/**
	 * 检查更新：取服务器的update.xml与当前版本比较
	 */
	private void checkUpdate() {
		// Created on the thread running onCreate, so the Runnable posted to it runs on the UI
		// thread, where versionText may be changed.
		final Handler handler = new Handler();
		ToolUtil.executorService.submit(new Runnable() {
			@Override
			public void run() {
				// The downloaded text is turned back into bytes with the platform default charset
				// before parsing.
				final VersionInfo info = UpdateService.parseVersion(new ByteArrayInputStream(
						ToolUtil.getWebGetData(Config.DEFAULT_UPDATE_URL).getBytes()));
				handler.post(new Runnable() {
					@Override
					public void run() {
						// A screen left before the answer came shows nothing.
						if (!isFinishing()) {
							showUpdate(info);
						}
					}
				});
			}
		});
	}

	/**
	 * 有新版本时询问是否下载，UpdateService下载安装
	 */
	private void showUpdate(final VersionInfo info) {
		// A parse that yields no info or no version string is reported as a failed check.
		if (info == null || info.getVersion() == null) {
			versionText.append("\n检查更新失败");
		} else if (Utils.compareVersion(info.getVersion(), NetworkUtil.getVersionName(this)) <= 0) {
			versionText.append("\n已是最新版本");
		} else {
			versionText.append("\n发现新版本:" + info.getVersion());
			BaseConstant.mVersionInfo = info;
			new AlertDialog.Builder(this).setTitle("发现新版本").setMessage(info.getMessage())
					.setPositiveButton("下载更新", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The intent carries no extras; the version info is reachable only
							// through BaseConstant.mVersionInfo, set above.
							startService(new Intent(VersionActivity.this, UpdateService.class));
						}
					}).setNegativeButton("取消", null).show();
		}
	}

}
