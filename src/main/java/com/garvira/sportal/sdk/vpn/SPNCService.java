/*
 * Runs an Android VPN tunnel that moves IPv4 packets between a local tun interface and a gateway
 * link reached through a local proxy port supplied by the native bridge. A start intent carries an
 * SPNCDataInfo, which parseUserData turns into routing state before startNC launches run() on a
 * worker thread. run() loops over two state bits: handshake sets STATE_SSL after authorizing, and
 * openTun sets STATE_TUN after building the interface. When both bits are set, it pumps framed
 * packets in both directions. The worker thread and the start, revoke and task-removal callbacks
 * share the static running flag, the tunnel state and the error code, and listeners learn of
 * changes through local broadcasts.
 */
package com.garvira.sportal.sdk.vpn;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.system.OsConstants;
import android.widget.Toast;

import com.garvira.comm.SPLog;
import com.garvira.comm.net.SPIPCIDR;
import com.garvira.comm.net.SPIPPool;
import com.garvira.comm.net.SPIPRange;
import com.garvira.comm.utils.SPIPUtil;
import com.garvira.comm.utils.SPIntentUtil;
import com.garvira.comm.utils.SPNetUtil;
import com.garvira.comm.utils.SPSystemUtil;
import com.garvira.sportal.entry.SPNCIFConfigInfo;
import com.garvira.sportal.entry.SPNetItemInfo;
import com.garvira.sportal.entry.SPServiceInfo;
import com.garvira.sportal.gateway.GatewayAgent;
import com.garvira.sportal.gateway.GatewayAgentAuth;
import com.garvira.sportal.gateway.GatewayLink;
import com.garvira.sportal.gateway.msg.GatewayRsp;
import com.garvira.sportal.jni.SPLibBridge;
import com.garvira.sportal.sdk.app.SPNCConfigActivity;
import com.garvira.sportal.service.PortalSession;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class SPNCService extends VpnService implements Runnable {
	/**
	 * Only an intent carrying this action and an NC_DATA extra starts the tunnel.
	 */
	public static final String START_SERVICE	= "startnc";
	public static final String NC_DATA			= "ncdata";
	// 是否由网关服务器转发DNS解析
	public static boolean DNS_GATEWAY			= false;

	/**
	 * The two bits are set by handshake and openTun and cleared by read or write failures;
	 * STATE_RUN means both are set.
	 */
	private static final int STATE_SSL			= 0x0001;
	private static final int STATE_TUN			= 0x0002;
	private static final int STATE_RUN			= STATE_SSL | STATE_TUN;

	private int mState;

	/**
	 * Shared by every instance because it is static.
	 */
	private static SPLog mLog = SPLog.getLog("").prefix("nc");

	/**
	 * Clearing the flag from outside ends run() at its next loop check, which then closes both
	 * ends and stops the service.
	 */
	public static void setRunning(boolean run) {
		mRunning.set(run);
	}

	private static AtomicInteger mTunState = new AtomicInteger(0);

	// 从0开始，成功连接置0
	private static AtomicInteger mErrorCode = new AtomicInteger(0);

	/**
	 * @return 0:idle, 1:connecting, 2:connected, 3:too many errors.
	 */
	public static int getTunState() {
		return mTunState.get();
	}

	/**
	 * @return 0:success, otherwise the error code of the last failure.
	 */
	public static int getErrorCode() {
		return mErrorCode.get();
	}

	/**
	 * Cross-thread stop flag, checked by run() and by the frame loop in readRemoteGateway.
	 */
	private static AtomicBoolean mRunning = new AtomicBoolean(false);
	/**
	 * Created on the main looper in startNC, so toasts appear on the UI thread; toastMsg does
	 * nothing before it exists.
	 */
	private Handler mHandler;

	/**
	 * Receive buffer for gateway frames; mSSLLen counts the bytes buffered from index 0 that are
	 * not yet written to the tun.
	 */
	private byte[] mSSLData;
	private int mSSLLen;
	/**
	 * Packets read from the tun land at offset 12, leaving room to write the frame header in
	 * place.
	 */
	private byte[] mTunData;

	private String mUsername;
	private byte[] mTicket;

	// remote vpn server info
	private String mVpnHost;
	private String mVpnIP;
	private int mVpnPort;

	private SPNCIFConfigInfo mIFConfig;
	private List<SPIPCIDR> mSvcRouteList = new ArrayList<SPIPCIDR>();
	private List<SPServiceInfo> mSvcList = new ArrayList<SPServiceInfo>();

	private boolean mLoginRenew = false;
	private boolean mToastMsg = true;
	// 连接失败多少次后才算断开
	private int mMaxErrorTimes = 0;

	// true:拒绝互联网访问模式 false:未开启，表示IP黑名单等访问模式
	private boolean mInetBlocking = false;
	// 互联网访问限制下的路由表
	private List<SPIPCIDR> mInetBlockingRouteList = new ArrayList<SPIPCIDR>();
	private SPIPPool mInetBlockingBlackPool = new SPIPPool();

	private ParcelFileDescriptor mTunFD;
	private PendingIntent mPendingIntent;
	private FileInputStream mTunIns;
	private FileOutputStream mTunOuts;
	private SocketChannel mSSLConn;
	private List<String> mAllowedPkgNames = new ArrayList<String>();
	private List<String> mBypassPkgNames = new ArrayList<String>();
	private List<String> mBypassIPs = new ArrayList<String>();
	private Thread mWorker;

	@Override
	public void onCreate() {
		mLog.d("SecVpnService.onCreate");
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, final int flags, int startId) {
		mLog.d("SecVpnService.onStartCommand flags=%d, startId=%d", flags, startId);
		if (intent != null) {
			// Parsing and starting happen on a new thread because startNC may join the previous
			// worker and parseUserData resolves the VPN host.
			final SPNCDataInfo ncdata = (SPNCDataInfo) intent.getSerializableExtra(NC_DATA);
			if (START_SERVICE.equals(intent.getAction()) && ncdata != null) {
				new Thread() {
					public void run() {
						parseUserData(ncdata);
						startNC();
					}
				}.start();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		stopNC();
		super.onTaskRemoved(rootIntent);
	}

	@Override
	public void onRevoke() {
		mLog.d("SecVpnService.onRevoke");
		stopNC();
		super.onRevoke();
	}

	/**
	 * Repeated states are dropped, so listeners get one broadcast per change, each carrying the
	 * current error code.
	 */
	private void publishState(int state) {
		if (mTunState.get() == state) {
			return;
		}

		mLog.d("SecVpnService.publishState %d", state);
		mTunState.set(state);
		Bundle data = new Bundle();
		data.putInt("com.garvira.sportal.sdk.vpn.MSG_EXTRA_STATE", state);
		data.putInt("com.garvira.sportal.sdk.vpn.MSG_EXTRA_ERRCODE", mErrorCode.get());
		SPIntentUtil.sendLocalBroadcast(this, "com.garvira.sportal.sdk.vpn.MSG_ACTION", data);
	}

	private void parseUserData(SPNCDataInfo aNCData) {
		mLoginRenew = aNCData.autoLogin;
		mToastMsg = aNCData.toastMsg;
		mTicket = aNCData.ticket;
		mUsername = aNCData.username;
		mVpnHost = aNCData.vpn_host;
		mVpnIP = SPIPUtil.nameToIP(aNCData.vpn_host);
		mVpnPort = aNCData.vpn_port;

		mSvcList.clear();
		mSvcList.addAll(aNCData.svcList);

		mAllowedPkgNames.clear();
		mAllowedPkgNames.addAll(aNCData.allowedPkgNames);

		mBypassPkgNames.clear();
		mBypassPkgNames.addAll(aNCData.bypassPkgNames);

		mBypassIPs.clear();
		mBypassIPs.addAll(aNCData.bypassIPs);

		// Each failed reconnect iteration counts as one error. For example, errorTimes 3 gives 8,
		// so run() gives up at the ninth failure in a row. A value of 0 gives 2, which fails the
		// greater-than-2 test, so retries never stop.
		mMaxErrorTimes = aNCData.errorTimes * 2 + 2;

		// Addresses that must never go into the tunnel: the VPN server, the bypass IPs and the
		// system DNS servers.
		SPIPPool vpnPool = SPIPPool.exclusionPool();
		vpnPool.pushIP(mVpnIP);// 过滤VPN服务
		// 过滤旁路IP
		for (String ip : mBypassIPs) {
			vpnPool.pushIP(ip);
		}
		SPIPPool pool = new SPIPPool();
		Set<String> dns = SPIPUtil.getSystemDnsList();
		// 过滤本地DNS
		for (String dnsIP : dns) {
			vpnPool.pushIP(dnsIP);
		}
		mInetBlocking = aNCData.inetBlockingEnable;
		// In blocking mode, the blacklist ranges are also excluded, and the whole IPv4 space 0 to
		// 0xFFFFFFFF, minus the exclusions, becomes one route table. The service ranges are kept
		// separately in mInetBlockingBlackPool.
		if (mInetBlocking) {
			for (SPIPRange range : aNCData.inetBlockingBlackList) {
				vpnPool.pushIPRange(range.start, range.end);
			}

			pool.setExclusions(vpnPool.getIPRanges());
			pool.pushIPRange(0L, 0xFFFFFFFFL);
			mInetBlockingRouteList.clear();
			mInetBlockingRouteList.addAll(pool.combine().makeRouteTable());

			mInetBlockingBlackPool.clear();
			for (SPServiceInfo svcInfo : aNCData.svcList) {
				mInetBlockingBlackPool.pushIPRange(svcInfo.ip_start, svcInfo.ip_end);
			}
			mInetBlockingBlackPool.combine();
		} else {
			// Otherwise only the service address ranges, minus the exclusions, are routed. openTun
			// uses this list when the server config asks for automatic routes.
			pool.setExclusions(vpnPool.getIPRanges());
			for (SPServiceInfo svcInfo : aNCData.svcList) {
				pool.pushIPRange(svcInfo.ip_start, svcInfo.ip_end);
			}

			mSvcRouteList.clear();
			mSvcRouteList.addAll(pool.combine().makeRouteTable());
		}
	}

	private void startNC() {
		if (mHandler == null) {
			mHandler = new Handler(Looper.getMainLooper());
		}

		// Tears down the current session first, then waits for the old worker to exit so only one
		// run() loop owns the socket and tun. It skips the join when called from that worker
		// itself, which would otherwise wait on itself forever.
		stopNC();
		Thread worker = mWorker;
		if (worker != null && worker != Thread.currentThread()) {
			try {
				worker.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		mRunning.set(true);
		mWorker = new Thread(this);
		mWorker.start();
	}

	private void stopNC() {
		if (mRunning.get()) {
			mRunning.set(false);
			mState = 0;
			closeRemote();
			closeTun();
		}

		// Runs even when the loop was not running, so the service always stops and listeners
		// always see STATE_STOPED.
		stopSelf();
		publishState(SPNCServiceManagement.STATE_STOPED);
	}

	private void toastMsg(final String text) {
		if (mHandler != null && mToastMsg) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(SPNCService.this, text, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	@Override
	public void run() {
		mState = 0;// 连接前清除错误码
		mErrorCode.set(0);
		// Large buffers are allocated fresh per session. The gateway side holds several
		// 12-byte-header frames at once.
		mSSLData = new byte[65536];
		mTunData = new byte[16384];
		publishState(SPNCServiceManagement.STATE_STOPED);
		int errorTimes = 0;// 连接错误次数
		long lastTimeConn = 0;
		while (mRunning.get()) {
			// readLocalTun runs only when the gateway read returns 0, and the thread sleeps 1 ms
			// only when both sides return 0. A -1 from the gateway skips both and goes straight to
			// reconnecting.
			if ((mState & STATE_RUN) == STATE_RUN) {// 隧道已开启
				// 网关无数据时才读取本地tun
				if (readRemoteGateway() == 0 && readLocalTun() == 0) {
					SPSystemUtil.sleepEx(1);
				}
			} else if (mRunning.get()) {
				publishState(SPNCServiceManagement.STATE_CONNECTING);
				// Each iteration attempts one missing step: handshake first, then openTun. A full
				// reconnect therefore takes two iterations, and the first counts as one error.
				int lastStateFlag = 0xFF;
				// Applies a 3-second backoff only after a step that failed, because a step that
				// succeeds resets lastTimeConn to 0.
				if ((System.currentTimeMillis() - lastTimeConn) < 3000) {
					SPSystemUtil.sleepEx(3000);
				}
				if (mRunning.get()) {
					mLog.v("SecVpnService.state = 0x%04X", mState);
					if ((mState & STATE_SSL) == 0) {
						lastStateFlag = STATE_SSL;
						toastMsg("正在连接VPN服务器");
						handshake();
					} else if ((mState & STATE_TUN) == 0) {
						lastStateFlag = STATE_TUN;
						openTun();
					}

					if ((mState & STATE_RUN) == STATE_RUN) {
						mErrorCode.set(0);
						// 登陆成功，广播启动NC成功
						publishState(SPNCServiceManagement.STATE_CONNECTED);
						toastMsg("连接VPN服务器成功");
					}

					// Time is recorded only when the attempted step's bit is still clear. The 0xFF
					// default happens only if the loop is stopped between checks, and then leaves
					// lastTimeConn at 0 while any state bit is set.
					lastTimeConn = ((mState & lastStateFlag) == 0) ? System.currentTimeMillis() : 0;

					if ((mState & STATE_RUN) == STATE_RUN) {
						errorTimes = 0;
					} else {
						errorTimes += 1;
					}
					// The limit applies only when it exceeds 2. Reaching it publishes STATE_ERROR
					// and ends the loop.
					mLog.d("errorTimes=%d", errorTimes);
					// 超过错误上限
					if (mMaxErrorTimes > 2 && errorTimes > mMaxErrorTimes) {
						publishState(SPNCServiceManagement.STATE_ERROR);
						mRunning.set(false);
						SPSystemUtil.sleepEx(500);
					}
				}
			}
		}
		// Cleanup runs again here, because a stop through setRunning never passes through stopNC's
		// close calls.
		closeRemote();
		closeTun();
		stopNC();
		toastMsg("VPN连接退出");
	}

	// If exception is thrown, it must retry.
	// Before reading or writing socket channel,
	// test its state. if its state != STATE_RUN,
	// then do a handshake.
	private void handshake() {
		mLog.d("SecVpnService.handshake");
		if (!SPNetUtil.isNetworkAvailable(this)) {
			return;
		}

		try {
			closeRemote();
			// The gateway is reached through a local proxy whose port comes from the native
			// bridge. The socket stays blocking for authorization and switches to non-blocking
			// only after success.
			int proxy = SPLibBridge.getProxyPort();
			mSSLConn = SocketChannel.open(new InetSocketAddress("127.0.0.1", proxy));
			mSSLConn.configureBlocking(true);
			GatewayLink tpLink = new GatewayLink(mSSLConn.socket());
			GatewayRsp rsp = GatewayAgentAuth.ncAuthorize(tpLink, mTicket, mUsername);
			mLog.v("SecVpnService.handshake app_port=%d, server-rsp=%08X", mSSLConn.socket().getLocalPort(),
					rsp.errcode);
			mErrorCode.set(rsp.errcode);
			if (rsp.errcode == 0) {
				mState |= STATE_SSL;
				mSSLLen = 0;
				mSSLConn.configureBlocking(false);
				// A reconnect that keeps the same tunnel IP leaves STATE_TUN set and reuses the
				// existing interface. A new or changed IP forces openTun to rebuild it.
				SPNCIFConfigInfo config = (SPNCIFConfigInfo) rsp.getData();
				// 如果是断线重连，IP没有改变，对tun的影响很小，不需要重建
				if (mIFConfig == null || !mIFConfig.ipaddr.equals(config.ipaddr)) {
					mState &= ~STATE_TUN;
				}

				mIFConfig = config;
				mLog.v("SecVpnService.handshake ip=%s", mIFConfig.ipaddr);
				SPIPPool vpnPool = SPIPPool.exclusionPool();
				vpnPool.pushIP(mVpnIP);// 过滤VPN服务
				Set<String> dns = SPIPUtil.getSystemDnsList();
				// 过滤本地DNS
				for (String dnsIP : dns) {
					vpnPool.pushIP(dnsIP);
				}

				// Server-pushed routes are given as start/end address pairs. They are merged, the
				// VPN server and system DNS addresses are cut out, and the result becomes CIDR
				// routes in routeList.
				SPIPPool poolNc = new SPIPPool();
				poolNc.setExclusions(vpnPool.getIPRanges());
				for (String[] route : mIFConfig.routes) {
					long st = SPIPUtil.ipToLong(route[0]);
					long ed = SPIPUtil.ipToLong(route[1]);
					ed = SPIPUtil.getEndAddress(st, ed);
					poolNc.pushIPRange(st, ed);
				}
				mIFConfig.routeList.clear();
				mIFConfig.routeList.addAll(poolNc.combine().makeRouteTable());
				// The gateway's DNS servers are added to the blocking pool and the pool is merged
				// again.
				if (mInetBlocking) {
					for (String dnsIP : mIFConfig.dns) {
						mInetBlockingBlackPool.pushIP(dnsIP);
					}
					mInetBlockingBlackPool.combine();
					mLog.v("mInetBlockingBlackPool %s", mInetBlockingBlackPool.toString());
				}
				// 握手成功，保持连接
				return;
			} else {
				// When the low 16 bits equal 1028, the session login is renewed if automatic login
				// is enabled; otherwise the service stops. Every failure path ends in closeRemote
				// below.
				int errflag = rsp.errcode & 0xFFFF;
				if (errflag == 1028) {
					if (mLoginRenew) {
						PortalSession sess = PortalSession.instance(this);
						String userinfo = sess.makeLoginJSon();
						GatewayAgentAuth.loginRenew(mVpnIP, mVpnPort, null, userinfo);
					} else {
						stopNC();
					}
				}
			}
		} catch (Exception e) {
			mLog.i(e);
		}

		closeRemote();
	}

	private void openTun() {
		mLog.d("SecVpnService.openTun");
		try {
			// The connection list is taken before the old tun closes and is used at the end to end
			// other networking processes in blocking mode.
			List<SPNetItemInfo> pids = SPNetItemInfo.loadNetConnList(this, false);
			closeTun();
			List<String> protectSockets = new ArrayList<String>();

			StringBuilder builder = new StringBuilder();
			builder.append("NCTunnel: SSLVPN-");
			builder.append(mIFConfig.ipaddr);
			builder.append("\n").append("Addr: ").append(mIFConfig.ipaddr).append("/").append(32);
			int mtu = 1400;
			builder.append("\n").append("Mtu: ").append(mtu);
			Builder tunBuilder = new Builder();

			String release = Build.VERSION.RELEASE;
			// KitKat 4.4.3~4.4.6 固定使用1400
			if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT //
					&& (release.startsWith("4.4.3") //
							|| release.startsWith("4.4.4") //
							|| release.startsWith("4.4.5") //
							|| release.startsWith("4.4.6"))) {
				mtu = 1400;
			}

			tunBuilder.setMtu(mtu);

			tunBuilder.addAddress(mIFConfig.ipaddr, 32);
			// Blocking mode routes everything not excluded. Otherwise, routeAuto picks the
			// service-derived routes and the default is the server-pushed list. A route the
			// builder rejects is logged and skipped.
			List<SPIPCIDR> netRouteList = mInetBlocking ? mInetBlockingRouteList //
					: (mIFConfig.routeAuto ? mSvcRouteList : mIFConfig.routeList);
			builder.append(mInetBlocking ? "\n" + "routeMode: internet blocking"
					: (mIFConfig.routeAuto //
							? "\n" + "routeMode: by services" //
							: "\n" + "routeMode: vpn-server"));
			for (SPIPCIDR cidr : netRouteList) {
				String tmpStr = SPIPUtil.longToIP(cidr.address);
				try {
					tunBuilder.addRoute(tmpStr, cidr.prefix);
					mLog.v("Add route: %s/%d (%s)", tmpStr, cidr.prefix, SPIPUtil.cidrToRoute(cidr));
				} catch (Exception e) {
					mLog.d(e);
				}
			}
			//
			// step 2: add dns servers
			Set<String> dnsSystem = SPIPUtil.getSystemDnsList();
			// Each gateway DNS gets a /32 route and becomes a tunnel DNS server, and is removed
			// from the system set. Any remaining system DNS servers are added as DNS servers only
			// below API 25, and only when the gateway does not resolve DNS. They are also passed
			// to the native layer in protectRoutes.
			List<String> protectRoutes = new ArrayList<String>();
			String useStr = null;
			if (mIFConfig.dns != null && mIFConfig.dns.length > 0) {
				for (String dns : mIFConfig.dns) {
					useStr = dns;
					builder.append("\n").append("dns: ").append(useStr);
					if (!useStr.equals(mVpnIP)) {
						tunBuilder.addRoute(useStr, 32);
						protectRoutes.add(useStr);
					}
					tunBuilder.addDnsServer(useStr);
					// 移除，若不在路由表中，即通过本地DNS访问
					dnsSystem.remove(useStr);
				}

				if (!DNS_GATEWAY) {
					for (String dns : dnsSystem) {
						if (Build.VERSION.SDK_INT < 25 /*Build.VERSION_CODES.NOUGAT_MR1*/) {
							useStr = dns;
							builder.append("\n").append("dns: ").append(useStr);
							tunBuilder.addDnsServer(useStr);
						}
						protectRoutes.add(dns);
					}
				}
			}

			//
			// step 3: set("Allow/Disallow") and Non-Block
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				// The builder rejects mixing allowed and disallowed application lists, so the
				// bypass list is applied only if no allowed package was accepted.
				setNonBlocking(tunBuilder);
				allowAFFamilies(tunBuilder);
				boolean suc = setAllowedPckageNames(tunBuilder);
				if (!suc) {
					setBypassPackageNames(tunBuilder);
				}

				// 三星Android 5.x无法支持路由器直接分配DNS
				if (!DNS_GATEWAY && "samsung".equalsIgnoreCase(Build.BRAND)) {
					for (String dns : dnsSystem) {
						mLog.v(
								"Samsung Android 5.0+ devices ignore DNS servers outside the VPN range. To enable DNS resolution a route to your DNS Server (%s) has been added.",
								dns);
						protectRoutes.add(dns);
					}
				}
			}
			//
			// Step 4. build and launcher work...
			tunBuilder.setSession("SSLVPN - " + mIFConfig.ipaddr);
			// Created once and reused for every rebuild; it opens the config screen from the
			// system VPN dialog.
			if (mPendingIntent == null) {
				Intent i = new Intent(getBaseContext(), SPNCConfigActivity.class);
				mPendingIntent = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
			}
			tunBuilder.setConfigureIntent(mPendingIntent);
			// establish returns null when the app is not prepared for VPN or has been revoked;
			// that case is recorded as ERR_NC_TUN.
			mTunFD = tunBuilder.establish();
			if (mTunFD != null) {
				mTunIns = new FileInputStream(mTunFD.getFileDescriptor());
				mTunOuts = new FileOutputStream(mTunFD.getFileDescriptor());
				mLog.i(builder.toString());
				mState |= STATE_TUN;
				SPLibBridge.setNCConfig(mVpnHost, mVpnPort, mIFConfig.ipaddr, //
						DNS_GATEWAY, mSvcList, protectRoutes, protectSockets);
				mErrorCode.set(0);
			} else {
				mErrorCode.set(SPNCServiceManagement.ERR_NC_TUN);
				toastMsg("启动NC失败");
				mLog.i("Build VpnService failed.");
				mLog.v(builder.toString());
			}

			if (mInetBlocking) {
				// Every other process in the connection list is ended, except this process and any
				// sharing this package name, so existing connections cannot continue outside the
				// new routes.
				int pid = android.os.Process.myPid();
				String pkg = getPackageName();
				// 关闭其他联网进程
				for (SPNetItemInfo info : pids) {
					if (info.pid != pid && !pkg.equals(info.pkgname)) {
						SPSystemUtil.killProcess(this, info.pid, info.pkgname);
					}
				}
			}
		} catch (Exception e) {
			mErrorCode.set(SPNCServiceManagement.ERR_NC_TUN);
			toastMsg("启动NC失败");
			mLog.d(e);
			closeTun();
		}
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void setNonBlocking(Builder builder) {
		builder.setBlocking(false);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void allowAFFamilies(Builder builder) {
		builder.allowFamily(OsConstants.AF_INET);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private boolean setBypassPackageNames(Builder builder) {
		boolean result = false;
		if (mBypassPkgNames != null && mBypassPkgNames.size() > 0) {
			for (String pkg : mBypassPkgNames) {
				try {
					builder.addDisallowedApplication(pkg);
					result = true;
				} catch (Exception e) {
				}
			}

		}

		return result;
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private boolean setAllowedPckageNames(Builder builder) {
		boolean result = false;
		if (mAllowedPkgNames != null && mAllowedPkgNames.size() > 0) {
			for (String pkg : mAllowedPkgNames) {
				try {
					builder.addAllowedApplication(pkg);
					result = true;
				} catch (Exception e) {
				}
			}
		}

		return result;
	}

	private void closeTun() {
		mLog.i("closeTun");
		// The native layer is given an empty tunnel IP and null lists before the descriptor is
		// closed.
		SPLibBridge.setNCConfig(mVpnHost, mVpnPort, "", false, null, null, null);
		if (mTunFD != null) {
			try {
				mTunFD.close();
			} catch (Exception e) {
			}

			mTunFD = null;
		}
		mTunIns = null;
		mTunOuts = null;
	}

	private void closeRemote() {
		mLog.i("closeRemote");
		if (mSSLConn != null) {
			try {
				mSSLConn.close();
			} catch (Exception e) {
			}
			mSSLConn = null;
		}
	}

	private int readLocalTun() {
		int result = 0, rlen;
		try {
			// Reads continue until no packet is pending. Each packet is read at offset 12 and sent
			// as one frame: tag, then 4 plus the packet length, then 0. A 60-byte packet becomes a
			// 72-byte frame with 64 in its length field.
			while ((rlen = mTunIns.read(mTunData, 12, mTunData.length - 12)) > 0) {
				result += rlen;
				ByteBuffer data = ByteBuffer.wrap(mTunData);
				//
				// fix syn-packet mss size
				SPIPUtil.fixIPPacketMSS(mTunData, 12, rlen);
				data.position(0);
				data.putInt(GatewayAgent.VPN_PRD_DATA);
				data.putInt(4 + rlen);
				data.putInt(0);
				data.position(0);
				data.limit(12 + rlen);

				try {
					while (data.hasRemaining()) {
						mSSLConn.write(data);
					}
				} catch (Exception se) {
					mLog.v(se);
					mLog.d("SSL write exception");
					// A socket write failure clears only STATE_SSL, so run() redoes the handshake
					// but keeps the tun. A tun read failure clears STATE_TUN instead.
					mState &= ~STATE_SSL;
					mErrorCode.set(SPNCServiceManagement.ERR_NC_CONNECT);
					result = -1;
					break;
				}
			}
		} catch (Exception e) {
			mLog.v(e);
			mState &= ~STATE_TUN;
			mErrorCode.set(SPNCServiceManagement.ERR_NC_TUN);
			result = -1;
		}

		return result;
	}

	private int readRemoteGateway() {
		// Each read appends after the bytes already buffered. Frames are then taken from index 0
		// while a full 12-byte header is present.
		ByteBuffer byteBuf = ByteBuffer.wrap(mSSLData, mSSLLen, mSSLData.length - mSSLLen);
		int rlen = 0, len = 0, tag;
		int NC_HEAD_SIZE = 12;
		try {
			rlen = mSSLConn.read(byteBuf);
			if (rlen > 0) {
				mSSLLen += rlen;
				while (mRunning.get() && mSSLLen >= NC_HEAD_SIZE) {
					byteBuf.position(0);
					tag = byteBuf.getInt(0);
					// The length field counts 4 bytes beyond the payload, so the payload is the
					// field minus 4. A field below 4 is treated as a broken stream.
					len = byteBuf.getInt(4) - 4;
					if (len < 0) {// Error
						mLog.d("runReadRemote, mRLen=%d, tag=0x%08x, len=%d", mSSLLen, tag, len);
						mLog.d("SSL read error");
						mState &= ~STATE_SSL;
						rlen = -1;
						break;
					}

					if (len <= (mSSLLen - NC_HEAD_SIZE)) {// 可以输出一个包的数据
						try {
							mTunOuts.write(mSSLData, NC_HEAD_SIZE, len);
						} catch (Exception e) {
							mLog.v(e);
							mState &= ~STATE_TUN;
							mErrorCode.set(SPNCServiceManagement.ERR_NC_TUN);
							rlen = -1;
							break;
						}

						// The handled frame is removed by compacting the rest to the front. For
						// example, with 100 bytes buffered and a 60-byte payload, 72 are consumed
						// and 28 move to index 0. A partial frame waits for the next read.
						byteBuf.position(NC_HEAD_SIZE + len);
						byteBuf.limit(mSSLLen);
						byteBuf.compact();
						mSSLLen -= (NC_HEAD_SIZE + len);
					} else {
						break;
					}
				}
			} else if (rlen == 0) {
				// nop
			} else {
				mLog.d("SSL read error count=%d", rlen);
				mState &= ~STATE_SSL;
				mErrorCode.set(SPNCServiceManagement.ERR_NC_CONNECT);
				rlen = -1;
			}
		} catch (Exception e) {
			mLog.v(e);
			mState &= ~STATE_SSL;
			mErrorCode.set(SPNCServiceManagement.ERR_NC_CONNECT);
			rlen = -1;
		}

		return rlen;
	}
}
