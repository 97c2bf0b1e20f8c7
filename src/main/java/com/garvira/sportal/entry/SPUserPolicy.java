/*
 * Holds the client policy switches for the encrypted storage space, gesture login, internet
 * blocking and device management, read from one of two JSON layouts. fromBrokerJSON builds a new
 * policy from broker keys such as "vspace_enable" and "mdm_enable" under a "policy" object.
 * parseFromJSON refills an existing instance from an "mpolicy" object whose storage and control
 * settings arrive as nested JSON strings. Both start from initialize, so most settings the input
 * leaves out fall back to their defaults instead of keeping an earlier value.
 */
package com.garvira.sportal.entry;

import android.text.TextUtils;

import com.garvira.PLog;
import com.garvira.comm.net.SPIPRange;
import com.garvira.comm.utils.SPIPUtil;
import com.garvira.comm.utils.SPJSONUtil;
import com.garvira.sportal.gateway.GatewayLink;
import com.garvira.sportal.jni.SPLibBridge;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SPUserPolicy implements Serializable {
	
	private static final long serialVersionUID = 5470728710999922280L;
	
	public boolean vspaceEnable = false;
	public boolean vspaceEraseOnUninstall = false;//卸载
	public boolean vspaceEraseOnRooted = false;//root
	/**
	 * Holds "aes" or "sm4"; both parsers reduce the server's algorithm name to one of these two.
	 */
	public String  vspaceAlgo = "aes";
	public int     vspaceEraseOnTimeout = 0;//0禁用
    public String vspaceWhiteList = "";
    public String vspaceBlackList = "";

	public int gestureExpires = 0;
	public boolean gestureLogin = false;

	public boolean inetBlockingEnable = false;
	/**
	 * Filled only when blocking is enabled and the server sends a non-empty rule string; otherwise
	 * initialize leaves it empty.
	 */
	public List<SPIPRange> inetBlockingBlackList = new ArrayList<SPIPRange>();
	
	public boolean dmEnable = false;
	public boolean dmCameraEnable = true;
	public int dmPasswordType = 0;
	public int dmPasswordLen = 0;
	public int dmLockScreen = 0;//> 0 单位秒

	public boolean pkgappNotifyEnable = false;
	public boolean pkgappNCEnable = false;
	public int  pkgappUpgrade = 0;
	public String pkgappSSOTemplate = "";

    public static SPUserPolicy fromBrokerJSON(JSONObject jsonRec) {
		SPUserPolicy policy = new SPUserPolicy();
		policy.initialize();
        // Init client inet block policy
        policy.inetBlockingEnable = jsonRec.optInt("inet_blocking")>0;
        String strExceptions = jsonRec.optString("inet_blocking_exceptions");
        if (policy.inetBlockingEnable && !TextUtils.isEmpty(strExceptions)) {
            // The rule string is split on "|" into an address pool by SPIPUtil, the pool is
            // combined, and its ranges become the list.
            policy.inetBlockingBlackList = SPIPUtil.ipRulesToPool(strExceptions.trim(), "|").combine().getIPRanges();
        }
        // Init policy
        JSONObject jsonPolicy = jsonRec.optJSONObject("policy");
        if (jsonPolicy != null) {
            policy.gestureLogin = jsonPolicy.optInt("gesture_login")>0;
            policy.gestureExpires = jsonPolicy.optInt("gesture_expires");
            // Init vspace policy
            policy.vspaceEnable = jsonPolicy.optInt("vspace_enable")>0;
            if (policy.vspaceEnable) {
                policy.vspaceAlgo = jsonPolicy.optString("vspace_algo");
                // Only the name "RSA-SM4-SHA1", in any letter case, selects "sm4"; any other
                // value, including a missing key, selects "aes".
                policy.vspaceAlgo = policy.vspaceAlgo.equalsIgnoreCase("RSA-SM4-SHA1") ? "sm4" : "aes";
                policy.vspaceEraseOnUninstall = jsonPolicy.optInt("vspace_erase_uninstall") > 0;
                policy.vspaceEraseOnRooted = jsonPolicy.optInt("vspace_erase_rooted") > 0;
                // These are read only when vspace_enable is set; otherwise they keep the defaults
                // from initialize.
                policy.vspaceEraseOnTimeout = jsonPolicy.optInt("vspace_erase_timeout");
            }
            // Init mdm policy
            policy.dmEnable = jsonPolicy.optInt("mdm_enable")>0;
            if (policy.dmEnable) {
                // In this layout a positive mdm_camera allows the camera, while parseFromJSON
                // reads the inverse flag disable_camera.
                policy.dmCameraEnable = jsonPolicy.optInt("mdm_camera")>0;
                policy.dmPasswordType = jsonPolicy.optInt("mdm_pass_type");
                policy.dmPasswordLen = jsonPolicy.optInt("mdm_pass_len");
                policy.dmLockScreen = jsonPolicy.optInt("mdm_lock_seconds");
            }
        }
		return policy;
	}

	public void parseFromJSON(JSONObject jsonObj) {
		initialize();
		// If "mpolicy" is absent, only the top-level split tunnel settings below are read.
		JSONObject jsonPolicy = jsonObj.optJSONObject("mpolicy");
		if (jsonPolicy != null) {
			PLog.v("mpolicy=%s", SPJSONUtil.toString(jsonPolicy));
			// [gesture]
			if(jsonPolicy.optInt("gesture_enable")>0) {
				// gestureExpires is at least 1 here, e.g. 0 or a missing value becomes 1, so
				// gestureLogin then follows gesture_login being non-zero.
				gestureExpires = Math.max(1,jsonPolicy.optInt("gesture_expires"));
				gestureLogin = gestureExpires>0 ? jsonPolicy.optInt("gesture_login",0)!=0:false;
			}
			// [mvspace]
			JSONObject jsonVSpace = SPJSONUtil.parseObject(jsonPolicy.optString("vspace"));
			if(jsonVSpace != null){
				vspaceEnable = jsonVSpace.optInt("enable_encrypt")!=0;
				if(vspaceEnable){
					vspaceEraseOnUninstall = jsonVSpace.optInt("remove_type1")!=0;
					vspaceEraseOnRooted = jsonVSpace.optInt("remove_type2")!=0;
					// Erase on timeout is switched by remove_type3; when it is set, "timeout"
					// supplies the value, otherwise it is 0.
					vspaceEraseOnTimeout = jsonVSpace.optInt("remove_type3")>0?(jsonVSpace.optInt("timeout")):0;
					vspaceWhiteList = jsonVSpace.optString("white_list", "");
					// The black list is read from the key "blank_list".
					vspaceBlackList = jsonVSpace.optString("blank_list", "");
					String algo = jsonVSpace.optString("encrypt_algorithm", "aes");
					// The algorithm name is mapped through GatewayLink.getSSLSMXVersion, and only
					// the SM4 flag result selects "sm4".
					vspaceAlgo = GatewayLink.getSSLSMXVersion(algo) == SPLibBridge.SSL_FLAG_SMX_SM4 ? "sm4" : "aes";
				}
			}
			// [mdm]
			dmEnable = jsonPolicy.optInt("app_device_mdm", 0)!=0;
			if(dmEnable){
				// Device management needs both the app_device_mdm switch and a parsable "control"
				// string; if control is missing or yields null, dmEnable is turned back off.
				JSONObject jsonControl = SPJSONUtil.parseObject(jsonPolicy.optString("control"));
				if(jsonControl!=null){
					dmEnable = true;
					// Here the camera is allowed unless disable_camera is non-zero.
					dmCameraEnable = jsonControl.optInt("disable_camera") == 0;
					if(jsonControl.optInt("enable_pass_policy") > 0){
						// [password]
						dmPasswordType = jsonControl.optInt("pass_policy_type");
						dmPasswordLen = jsonControl.optInt("pass_length");
						// lock_time counts only when lock_screen is at least 1, and it is
						// multiplied by 60 to give the seconds the field holds: lock_time 5 gives
						// dmLockScreen 300.
						int locktime = jsonControl.optInt("lock_screen")>=1 ? jsonControl.optInt("lock_time") : 0;
						dmLockScreen = locktime*60;
					}
				} else {
					dmEnable = false;
				}
			}
		}
        // [inet_filter]
        inetBlockingEnable = jsonObj.optInt("split_tunnel_open", 0) != 0;
        String strExceptions = jsonObj.optString("split_tunnel_list");
        // The rule list is parsed only when the switch is on and the string is non-empty, in the
        // same "|" separated form as in fromBrokerJSON.
        if (inetBlockingEnable & !TextUtils.isEmpty(strExceptions)) {
            inetBlockingBlackList = SPIPUtil.ipRulesToPool(strExceptions.trim(), "|").combine().getIPRanges();
        }
        // [debug]
		PLog.v(this.toString());
	}

	/**
	 * Resets the switches and numbers to their defaults and empties the blocking list in place;
	 * vspaceAlgo, the white and black lists and pkgappSSOTemplate keep their values.
	 */
	private void initialize() {
		vspaceEnable = false;
		vspaceEraseOnUninstall = false;
		vspaceEraseOnRooted = false;
		vspaceEraseOnTimeout = 0;
		gestureExpires = 0;
		gestureLogin = false;
		inetBlockingEnable = false;
		inetBlockingBlackList.clear();
		dmEnable = false;
		dmCameraEnable = true;
		dmPasswordType = 0;
		dmPasswordLen = 0;
		dmLockScreen = 0;
		pkgappNotifyEnable = false;
		pkgappUpgrade = 0;
		pkgappNCEnable = false;
	}
	
	public String toString() {
		return "UserPolicy[vspaceEnable="+vspaceEnable
				+", vspaceEraseOnUninstall="+vspaceEraseOnUninstall
				+", vspaceEraseOnRooted="+vspaceEraseOnRooted
				+", vspaceEraseOnTimeout="+vspaceEraseOnTimeout
				+", gestureExpires="+gestureExpires
				+", gestureLogin="+gestureLogin
                +", inetBlocking="+inetBlockingEnable
                +", inetBlockingBlackList="+inetBlockingBlackList.toString()
				+", dmEnable="+dmEnable
				+", dmCameraEnable="+dmCameraEnable
				+", dmPasswordType="+dmPasswordType
				+", dmPasswordLen="+dmPasswordLen
				+", dmLockScreen="+dmLockScreen
                +", pkgappNotifyEnable="+pkgappNotifyEnable
                +", pkgappNCEnable="+pkgappNCEnable
                +", pkgappUpgrade="+pkgappUpgrade
				+"]";
	}
}
