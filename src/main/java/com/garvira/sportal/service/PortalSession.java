/*
 * Keeps one process-wide portal session holding the VPN endpoint, login credentials, auth server,
 * current user and per-user data. The first instance() call binds the application context. It then
 * either deletes the four cache files or reloads them, depending on the stored build time, applies
 * any VPN host from SPortalConf, and pushes session data to SPLibBridge. setLogin and setUserdata
 * change the user or its data. resetSessionData hands a Properties snapshot and the service lists
 * to the native bridge on a background thread. persist(true) writes state to private files, and
 * persist(false) reads it back.
 */
package com.garvira.sportal.service;

import android.content.Context;
import android.text.TextUtils;

import com.garvira.comm.net.SPInetAddress;
import com.garvira.comm.utils.SPDeviceUtil;
import com.garvira.comm.utils.SPFileUtil;
import com.garvira.comm.utils.SPNetUtil;
import com.garvira.comm.utils.SPStringUtil;
import com.garvira.comm.utils.SPSystemUtil;
import com.garvira.comm.utils.SPTripleDes;
import com.garvira.sportal.entry.SPAuthServerInfo;
import com.garvira.sportal.entry.SPLiteBundle;
import com.garvira.sportal.entry.SPServiceInfo;
import com.garvira.sportal.entry.SPUserDataInfo;
import com.garvira.sportal.entry.SPUserInfo;
import com.garvira.sportal.entry.SPortalConf;
import com.garvira.sportal.gateway.msg.LoginReq;
import com.garvira.sportal.jni.SPLibBridge;
import com.garvira.sportal.sdk.vpn.SPNCServiceManagement;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.json.JSONObject;

public class PortalSession {
    private static final String CACHE_LOGIN = "sp_cache_login";
    private static final String CACHE_AUTHSVR = "sp_cache_authsvr";
    private static final String CACHE_ME = "sp_cache_me";
    private static final String CACHE_USERDAT = "sp_cache_userdata";

    /**
     * Created lazily by instance(). Every later call returns the same object and ignores its
     * context argument.
     */
    private static PortalSession _instance = null;

    /**
     * Static lists read by SPLibBridge.setBypass each time resetSessionData runs for a logged-in
     * user.
     */
    public static List<String> bypassPkgNames = new ArrayList<>();
    public static List<SPInetAddress> bypassAddresses = new ArrayList<>();
    /**
     * Replaced by the Wi-Fi MAC when the session first initializes with a non-null context.
     */
    public static String hwaddr = "00-00-00-00-00-00";
    /**
     * Static endpoint shared by every caller, set through setVpnAddress, SPortalConf in init or
     * the login cache. Each change is forwarded to SPLibBridge.
     */
    private static String vpn_host = "";
    private static int vpn_port = 443;
    private static String vpn_sni = "";

    private Context _context;
    private SPLiteBundle _loginExtras;
    public String username = "";
    public String password = "";

    public SPAuthServerInfo authsvr = new SPAuthServerInfo();
    public String app_identify = "";

    private SPUserInfo _me = new SPUserInfo();
    private SPUserDataInfo _userdata = new SPUserDataInfo();
    private IPHostCacheDoer _iphostCache;

    /**
     * If the first call passes null, init returns early and _context stays null. Later calls never
     * re-run init, so persist does nothing for the life of the process.
     */
    public static synchronized PortalSession instance(Context context){
        if(_instance == null){
            _instance = new PortalSession(context);
        }
        return _instance;
    }

    /**
     * 复位会话数据
     */
    public static PortalSession restore(Context context){
        PortalSession session = PortalSession.instance(context);
        session.resetSessionData();
        return session;
    }

    private PortalSession(Context context){
        setVpnAddress("",443, null);
        _iphostCache = new IPHostCacheDoer();
        init(context);
    }

    private void init(Context context){
        if(context == null || _context != null)
            return;

        _context = context.getApplicationContext();

        SPNetUtil.isNetworkAvailable(_context);
        hwaddr = SPNetUtil.getWifiMac(_context);
        SPDeviceUtil.getDeviceInfo(_context);
        long app_build_time = SPSystemUtil.getAppPackTime(_context);
        // A changed pack time means a new build, so caches from an older build are deleted instead
        // of read. Example: a stored 0 from a first run against a positive pack time deletes all
        // four files.
        if(_context.getSharedPreferences("sportal", Context.MODE_PRIVATE).getLong("app_build_time", 0) != app_build_time) {
            SPFileUtil.deletePrivateFile(_context, CACHE_LOGIN);
            SPFileUtil.deletePrivateFile(_context, CACHE_AUTHSVR);
            SPFileUtil.deletePrivateFile(_context, CACHE_ME);
            SPFileUtil.deletePrivateFile(_context, CACHE_USERDAT);
        }else if(app_build_time > 0) {
            persist(false);
        }

        SPortalConf conf = SPortalConf.load(_context);
        app_identify = conf.app_identify;
        // A configured host overrides the cached endpoint. A configured port of 443 keeps the
        // current port, so a cached 8443 survives a config value of 443.
        if(!TextUtils.isEmpty(conf.vpn_host)) {
            vpn_host = conf.vpn_host;
            if (conf.vpn_port != 443) {
                vpn_port = conf.vpn_port;
            }
            // The SNI is always taken from the config, even when it is null.
            vpn_sni = conf.vpn_sni;
            SPLibBridge.setVpnAddress(vpn_host, vpn_port, vpn_sni);
        }
        resetSessionData();
    }

    public static String vpnHost(){
        return vpn_host;
    }

    public static int vpnPort(){
        return vpn_port;
    }

    public static String vpnSNI(){
        return vpn_sni;
    }

    /**
     * Login state depends only on uid. setLogin(null) clears it by copying a fresh SPUserInfo into
     * _me.
     */
    public boolean isLogin(){
        return _me.uid > 0;
    }

    public static void setVpnAddress(String host, int port, String sni){
        setVpnAddress(host, port, sni, false);
    }

    public  static void setVpnAddress(String host, int port, String sni, boolean flush){

        // Updates only when the port is positive, the host is non-empty and host, port or SNI
        // differs. For example, two identical calls forward to the bridge once. With flush set, an
        // unchanged or rejected value still re-sends the current endpoint.
        if(port > 0 && !TextUtils.isEmpty(host) &&
                (!SPStringUtil.equals(vpn_host, host) || PortalSession.vpn_port != port || !SPStringUtil.equals(PortalSession.vpn_sni, sni))){
            vpn_host = TextUtils.isEmpty(host) ? "" : host;
            PortalSession.vpn_port = port;
            PortalSession.vpn_sni = sni;
            SPLibBridge.setVpnAddress(vpn_host, PortalSession.vpn_port, PortalSession.vpn_sni);
        }else if(flush){
            SPLibBridge.setVpnAddress(vpn_host, PortalSession.vpn_port, PortalSession.vpn_sni);
        }
    }

    public void setLogin(SPUserInfo info, SPLiteBundle extras)
    {
        // Copying into _me keeps the same object for holders of me(). Missing extras become an
        // empty bundle, and this branch does not call resetSessionData.
        if(info != null){
            this._loginExtras = (extras == null ? new SPLiteBundle() : extras);
            this._me.copyFrom(info);
        }else{
            this._me.copyFrom(new SPUserInfo());
            this._userdata.iphosts.clear();
            this._userdata.proxySvcList.clear();
            this._userdata.ncSvcList.clear();
            resetSessionData();
        }
        // Both branches write the state to the cache files.
        persist(true);
    }

    public SPUserInfo me()
    {
        return _me;
    }

    public SPUserDataInfo userdata(){
        return _userdata;
    }

    public void setUserdata(SPUserDataInfo userdata){
        // A null argument gives empty data. Either way the new data is pushed to the bridge at
        // once.
        _userdata = (userdata == null ? new SPUserDataInfo() : userdata);
        resetSessionData();
    }

    public void postOnline(Runnable worker){}

    public boolean isTunnelEnable(){
        return SPLibBridge.isTunnelEnabled();
    }

    public boolean setTunnelEnable(boolean enable){
        boolean is_vpn_started = SPLibBridge.setTunnelEnabled(enable);
        // NC services follow the tunnel only when the policy enables them and at least one exists.
        // The bridge's result is passed as the started flag.
        if(_userdata.policy.pkgappNCEnable && _userdata.ncSvcList.size() > 0){
            SPNCServiceManagement.startOrStopNC(_context, is_vpn_started, true, true);
        }
        // Returns the result reported by SPLibBridge.
        return is_vpn_started;
    }

    public void resetSessionData(){
        // For uid 0 or less, the bridge is cleared synchronously with nulls.
        if(_me.uid > 0) {
            final Properties usrinfo = new Properties();
            usrinfo.put("eid", String.valueOf(_me.eid));
            usrinfo.put("username", _me.username);
            usrinfo.put("auth_type", String.valueOf(_me.authsvr.sub_type));
            usrinfo.put("ticket", _me.ticketstr);
            usrinfo.put("login_json", makeLoginJSon());
            // Inverted flag: a noBlockHeaderEnabled of 1 sends "0", and 0 sends "1".
            usrinfo.put("tunnel_block_tlv", _userdata.noBlockHeaderEnabled > 0 ? "0" : "1");
            usrinfo.put("sslsmx_cipher", _userdata.smxAlgCipher);
            usrinfo.put("vspace_enable", _userdata.policy.vspaceEnable ? "1" : "0");
            usrinfo.put("net_hook_enable", "1");

            Thread thread = new Thread(){
                public void run(){
                    // The thread reads the static bypass lists and _userdata when it runs, not
                    // when the snapshot was built. The service list puts proxy services first,
                    // then NC services.
                    SPLibBridge.setBypass(bypassAddresses, bypassPkgNames);
                    final List<SPServiceInfo> svcList = new ArrayList<>();
                    svcList.addAll(_userdata.proxySvcList);
                    svcList.addAll(_userdata.ncSvcList);
                    SPLibBridge.setUserData(_me.uid, usrinfo, svcList, _userdata.iphosts, _userdata.policy, _userdata.loads);
                }
            };
            thread.start();

            // Runs on the calling thread and may finish before the bridge thread starts.
            flushIPHost();
        }else {
            SPLibBridge.setUserData(0, null, null, null, null, null);
        }
    }

    public String makeLoginJSon(){
        String json = "";
        // Returns an empty string when nobody is logged in. Otherwise it uses the static vpn_host
        // with this session's credentials, ticket and extras.
        if(_me.uid > 0) {
            json = LoginReq.makeLoginJSon(authsvr.id, authsvr.sub_id, authsvr.sub_type, username, password, vpn_host, true, _me.ticketstr, _loginExtras);
        }
        return json;
    }

    public void flushIPHost(){
        _iphostCache.flushCache(_userdata.iphosts);
    }

    private void persist(boolean write)
    {
        // Without a context nothing is read or written, and the build time is not stored either.
        if(_context == null){
            return ;
        }
        if(write) {
            Properties vpnaddr = new Properties();
            vpnaddr.put("vpn_host", vpn_host);
            vpnaddr.put("vpn_port", vpn_port);
            vpnaddr.put("vpn_sni", vpn_sni == null ? "" : vpn_sni);
            // Credentials are stored encrypted with SPTripleDes and decrypted on read.
            vpnaddr.put("username", SPTripleDes.encrypt(username));
            vpnaddr.put("password", SPTripleDes.encrypt(password));
            SPFileUtil.writeObject(_context, CACHE_LOGIN, vpnaddr);
            SPFileUtil.writeObject(_context, CACHE_AUTHSVR, authsvr);
            JSONObject extra = _me.extra;
            // extra is detached during the write so the cached user never carries it, then
            // restored on the in-memory object.
            _me.extra = null;
            SPFileUtil.writeObject(_context, CACHE_ME, _me);
            _me.extra = extra;
            SPFileUtil.writeObject(_context, CACHE_USERDAT, _userdata);
        }else {
            Properties vpnaddr = (Properties) SPFileUtil.readObject(_context, CACHE_LOGIN);
            // Each missing cache falls back to defaults: empty host, port 443, empty SNI and new
            // objects.
            if(vpnaddr == null){
                vpnaddr = new Properties();
            }
            // A cache without vpn_sni falls back to an empty SNI.
            vpn_host = vpnaddr.getProperty("vpn_host", "");
            vpn_port = SPStringUtil.propOptInt(vpnaddr, "vpn_port", 443);
            vpn_sni = vpnaddr.getProperty("vpn_sni", "");
            SPLibBridge.setVpnAddress(vpn_host, vpn_port, vpn_sni);

            username = SPTripleDes.decrypt(vpnaddr.getProperty("username", ""));
            password = SPTripleDes.decrypt(vpnaddr.getProperty("password", ""));

            this.authsvr = (SPAuthServerInfo)SPFileUtil.readObject(_context, CACHE_AUTHSVR);
            if(this.authsvr == null){
                this.authsvr = new SPAuthServerInfo();
            }

            _me = (SPUserInfo)SPFileUtil.readObject(_context, CACHE_ME);
            if(_me == null){
                _me = new SPUserInfo();
            }
            // Points the restored user at the restored auth server so both share one object.
            _me.authsvr = this.authsvr;

            SPUserDataInfo userdata = (SPUserDataInfo)SPFileUtil.readObject(_context, CACHE_USERDAT);
            if(userdata == null){
                userdata = new SPUserDataInfo();
            }
            // setUserdata also calls resetSessionData, pushing the restored state to the bridge.
            this.setUserdata(userdata);
        }
        // Stored after both reading and writing, so the next init treats these caches as current.
        _context.getSharedPreferences("sportal", Context.MODE_PRIVATE).edit()
                .putLong("app_build_time", SPSystemUtil.getAppPackTime(_context)).apply();
    }
}
