/*
 * Checks the app store gateway for a newer build of this package and offers to download it. check
 * starts an AsyncTask. onPreExecute shows a waiting popup on the UI thread, and doInBackground
 * queries the app list with the session's host, port and ticket. onPostExecute closes the popup
 * and shows either a download prompt or a no-update message.
 */
package com.garvira.sportal.sdk.app;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.garvira.PLog;
import com.garvira.comm.app.SPApplication;
import com.garvira.comm.net.SPHttpDownloadPopup;
import com.garvira.comm.utils.SPFileUtil;
import com.garvira.comm.utils.SPSystemUtil;
import com.garvira.comm.view.SPPopupClosedListener;
import com.garvira.comm.view.SPPopupMsgBox;
import com.garvira.comm.view.SPPopupWaiting;
import com.garvira.sportal.entry.SPAppInfo;
import com.garvira.sportal.gateway.GatewayAgentAppstore;
import com.garvira.sportal.gateway.msg.GatewayRsp;
import com.garvira.sportal.service.PortalSession;

import java.util.List;

/** Helper class to check and help update secure app. */
public class SPSecAppUpdater {

	public static void check(Context context, String appIdentify) {
		CheckTask task = new CheckTask();
		// Fields are set before execute because execute passes no arguments and doInBackground
		// ignores arg0.
		task.context = context;
		task.appID = appIdentify;
		task.execute();
	}

	static class CheckTask extends AsyncTask<String, String, SPAppInfo> {
		Context context;
		private SPPopupWaiting waiting;
		private String appID;

		@Override
		protected SPAppInfo doInBackground(String... arg0) {
			final String host = PortalSession.vpnHost();
			final int port = PortalSession.vpnPort();
			final String ticket = PortalSession.instance(context).me().ticketstr;
			final String pkgname = SPApplication.getPkgName(context);

			final GatewayRsp rsp = GatewayAgentAppstore.queryAppList(host, port, ticket, pkgname, appID);
			// A gateway error and an empty list both return null, which onPostExecute reports as
			// no update, the same as an up-to-date app.
			if (rsp.errcode != 0) {
				return null;
			}
			@SuppressWarnings("unchecked")
			final List<SPAppInfo> list = (List<SPAppInfo>) rsp.getData();
			if (list.isEmpty()) {
				return null;
			}
			// Only the first entry is considered.
			final SPAppInfo appinfo = list.get(0);
			// Package time is converted from milliseconds to seconds to compare with mtime. Any
			// difference offers the update, in either direction: local 1000 against store 999
			// still returns appinfo.
			final long local_t = SPSystemUtil.getAppPackTime(context) / 1000;
			PLog.v("Check Update: local_time=" + local_t + ", store_time=" + appinfo.mtime);
			if (pkgname.equals(appinfo.pkgname) && (local_t != appinfo.mtime)) {
				return appinfo;
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			waiting = SPPopupWaiting.popup(context, "正在检查更新，请稍候", null, null);
			super.onPreExecute();
		}


		@Override
		protected void onPostExecute(final SPAppInfo info) {
			waiting.close(DialogInterface.BUTTON_POSITIVE);
			if (info != null) { // -- 提示用户下载并更新
				SPPopupMsgBox.msgbox(context, "发现更新 " + info.title,
						info.comment, new SPPopupClosedListener() {
							@Override
							public void onDismissPositive(DialogInterface dialog) {
								super.onDismissPositive(dialog);
								// The download goes to secdownloads/<package name>.apk under the
								// SD card path, overwriting the same name on each update.
								String savepath = SPFileUtil.getSdCardPath() + "/"
										+ "secdownloads/" + SPApplication.getPkgName(context)
										+ ".apk";
								SPHttpDownloadPopup.download(context, info.appfile, savepath, true, null);
							}
						}, "下载并更新", "放弃", null);
			} else {
				SPPopupMsgBox.popup(context, "提示", "没有更新");
			}
			super.onPostExecute(info);
		} // -- 服务器返回结果
	} // end class <CheckTask>
} // end class <SPSecAppUpdater>
