/*
 * Builds a tunnel configuration from the current portal session and starts or stops SPNCService
 * through intents. startOrStopNC gathers ticket, user, host and port, cipher, service list,
 * blocking policy and bypass packages and IPs into an SPNCDataInfo, then hands it to startNC.
 * startNC keeps that data in the static mNCData, sets the service's static DNS_GATEWAY flag and
 * sends a "startnc" intent. stopNC clears the service's running flag and stops it, using the
 * application context that startNC remembered when the caller passes none. State reads go straight
 * to the service's static tunnel state.
 */
package com.garvira.sportal.sdk.vpn;

import android.content.Context;
import android.content.Intent;

import com.garvira.comm.SPLog;
import com.garvira.comm.app.SPApplication;
import com.garvira.comm.net.SPInetAddress;
import com.garvira.sportal.service.PortalSession;

import java.util.List;

public class SPNCServiceManagement {
	public static final String ACTION_NC_STATE = "com.garvira.sportal.sdk.vpn.MSG_ACTION";
	public static final String MSG_EXTRA_STATE = "com.garvira.sportal.sdk.vpn.MSG_EXTRA_STATE";
	public static final String MSG_EXTRA_ERRCODE = "com.garvira.sportal.sdk.vpn.MSG_EXTRA_ERRCODE";
	
	public static final int ERR_NC_CONNECT = 0x0F020001;
	public static final int ERR_NC_HANDSHAKE = 0x0F020002;
	public static final int ERR_NC_TUN = 0x0F020003;
	
	public static final int STATE_STOPED = 0;
	public static final int STATE_CONNECTING = 1;
	public static final int STATE_CONNECTED = 2;
	public static final int STATE_ERROR = 3;

	private static SPLog log = SPLog.getLog("").prefix("nc");
	public static SPNCDataInfo mNCData = null;
	public static final int REQUEST_CODE = 36010;

	private static Context mContext = null;
	
	/**
	 * Nothing is cached here; the value always comes from SPNCService at call time.
	 */
	public static int getNCState(){
		return SPNCService.getTunState();
	}

	/**
	 * Defaults errorTimes to 0 and applies no allowed-package filter.
	 */
	public static void startOrStopNC(Context context, boolean start, boolean toastMsg, boolean autoLogin){
		startOrStopNC(context, start, toastMsg, autoLogin, 0, null);
	}
	public static void startOrStopNC(Context context, boolean start, boolean toastMsg, boolean autoLogin, int errorTimes){
		startOrStopNC(context, start, toastMsg, autoLogin, errorTimes, null);
	}
	public static void startOrStopNC(Context context, boolean start, boolean toastMsg, boolean autoLogin, int errorTimes, List<String> allowedPkgNames){
		if(start){
			PortalSession session = PortalSession.instance(context);
			SPNCDataInfo info = new SPNCDataInfo();
			info.ticket = session.me().ticket;
			info.username = session.me().username;
			info.vpn_host = PortalSession.vpnHost();
			info.vpn_port = PortalSession.vpnPort();
			info.smxEncryptAlgorithm = session.userdata().smxAlgCipher;
			info.svcList.addAll(session.userdata().ncSvcList);
			info.autoLogin = autoLogin;
			info.toastMsg = toastMsg;
			info.errorTimes = errorTimes;
			info.inetBlockingEnable = session.userdata().policy.inetBlockingEnable;
			info.inetBlockingBlackList.addAll(session.userdata().policy.inetBlockingBlackList);
			info.bypassPkgNames.addAll(PortalSession.bypassPkgNames);
			// Cleared first so only the caller's list applies; a null or empty list leaves it
			// empty.
			info.allowedPkgNames.clear();
			if(allowedPkgNames != null && allowedPkgNames.size() > 0){
				info.allowedPkgNames.addAll(allowedPkgNames);
			}
			// bypassAddresses may be null; only the ip of each address is copied.
			if(PortalSession.bypassAddresses != null){
				for(SPInetAddress addr : PortalSession.bypassAddresses){
					info.bypassIPs.add(addr.ip);
				}
			}
			startNC(context, info);
		}
		else{
			stopNC(context);
		}
	}
	public static void startNC(Context context, SPNCDataInfo ncData){
		// Start does nothing, and reports nothing, when ncData is null, has no services, or
		// context is null.
		if(ncData != null  && ncData.svcList.size() > 0 && context != null){
			log.v("NCServiceManagement.startNC: %s", ncData.toString());
			// The application context is kept so stopNC can still stop the service when later
			// called with a null context.
			mContext = context.getApplicationContext();
			if(mNCData != ncData){
				mNCData = ncData;
			}
			
			// Reset on every start so a true value from an earlier start does not carry over; it
			// is set again only for the matching host or OEM name.
			SPNCService.DNS_GATEWAY = false;
			if("vpn.customer.example".equals(ncData.vpn_host) || "jtyh".equals(SPApplication.OEM_NAME)){
				SPNCService.DNS_GATEWAY = true;
			}

			Intent it = new Intent(mContext, SPNCService.class);
			// The whole configuration travels to the service as the "ncdata" extra, so
			// SPNCDataInfo must be storable in an Intent.
			it.putExtra("ncdata", mNCData);
			it.setAction("startnc");
			context.startService(it);
		}
	}
	
	public static void stopNC(Context context) {
		// Context fallback order is the caller's context, then the one saved by startNC, then the
		// app-wide context; with none of them the stop is skipped.
		if(context == null){
			context = mContext;
		}
		if(context == null){
			context = SPApplication.appContext();
		}
		if(context != null){
			// The running flag is cleared before the stop request.
			SPNCService.setRunning(false);
			context.stopService(new Intent(context, SPNCService.class));
		}
	}
	
}
