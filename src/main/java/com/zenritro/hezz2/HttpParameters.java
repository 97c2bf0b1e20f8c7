package com.zenritro.hezz2;

import android.content.Context;

import com.lidroid.xutils.http.RequestParams;

public class HttpParameters {
	
    /**
     * Lazily created single shared instance; the synchronized getter keeps two threads from
     * building separate copies.
     */
    private static HttpParameters httpParameters = null;
	private String uid, hashid, jpushid;
    
    /**
     * 获取请求参数实例
     * @param context
     * @return 单例实例
     */
    public static synchronized HttpParameters getInstence(Context context) {
    	if (HttpParameters.httpParameters == null) {
    		HttpParameters.httpParameters = new HttpParameters();
    	}
    	return HttpParameters.httpParameters;
    }

	/**
	 * 发起验证码获取请求
	 * @param phoneNumber 手机号码
	 * @return 请求参数
	 */
	public RequestParams send_code(String phoneNumber) {
		// Each builder returns a fresh RequestParams, so callers can add more fields without
		// affecting other requests.
		RequestParams params = new RequestParams();
		params.addBodyParameter("phone", phoneNumber);
		return params;
	}
    
	/**
	 * 密码找回请求
	 * @param phoneNumber 用户注册的手机号码
	 * @param secode 验证码
	 * @param newPassWord 用户设置的新密码
	 * @return 请求参数
	 */
	public RequestParams resetPwd(String phoneNumber, String secode, String newPassWord) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("phone", phoneNumber);
		params.addBodyParameter("code", secode);
		params.addBodyParameter("newPassword", newPassWord);
		return params;
	}
	
	/**
	 * 事件统计请求参数
	 * @param key 用户身份标识
	 * @param startTime 开始时间
	 * @param endTime 结束时间
	 * @return 请求参数
	 */
	public RequestParams riverEnentDeal(String key,String startTime,String endTime) {
		// The time strings are passed to the server as given; no format check is made here.
		RequestParams params = new RequestParams();
		params.addBodyParameter("key", key);
		params.addBodyParameter("startTime", startTime);
		params.addBodyParameter("endTime", endTime);
		return params;
	}
	
	/**
	 * 获取行政区河流列表请求参数
	 * @param key 用户身份标识
	 * @param regionId 行政区id
	 * @param regionLevel 行政区等级
	 * @return 请求参数
	 */
	public RequestParams getRiverList(String key,String regionId, String regionLevel) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("key", key);
		params.addBodyParameter("regionId", regionId);
		params.addBodyParameter("regionLevel", regionLevel);
		return params;
	}

	/**
	 * 获取地区城市信息
	 * @param key 用户身份标识
	 * @param regionId 地区城市id
	 * @return 请求参数
	 */
	public RequestParams getAreaCities(String key, String regionId) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("key", key);
		params.addBodyParameter("regionId", regionId);
		return params;
	}
	
	/**
	 * 绑定河流
	 * @param key 用户身份标识
	 * @param reachId 河道id
	 * @param chairmanType 河长类型
	 * @param sinceLevel 等级
	 * @param isAssess 
	 * @param roleId 用户角色id
	 * @return 请求参数
	 */
	public RequestParams bindRiver(String key, String reachId, String chairmanType, String sinceLevel, String isAssess, String roleId) {
		// Every field goes into the body as a string, including flags such as isAssess.
		RequestParams params = new RequestParams();
		params.addBodyParameter("key", key);
		params.addBodyParameter("reachId", reachId);
		params.addBodyParameter("chairmanType", chairmanType);
		params.addBodyParameter("sinceLevel", sinceLevel);
		params.addBodyParameter("isAssess", isAssess);
		params.addBodyParameter("roleId", roleId);
		return params;
	}
	
	/**
	 * 删除绑定河流
	 * @param key  用户身份标识
	 * @param reachId 河道id
	 * @return 请求参数
	 */
	public RequestParams delereRiver(String key, String reachId) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("key", key);
		params.addBodyParameter("reachId", reachId);
		return params;
	}
	
	/**
	 * 发起个推clientid上传
	 * @param userId 当前用户id
	 * @param cid 个推client id
	 * @return 请求参数
	 */
	public RequestParams sendCliendId(String userId, String cid) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("cid", cid);
		return params;
	}
	
	/**
	 * 获取用户角色
	 * @param key 用户key
	 * @return 请求参数
	 */
	public RequestParams selectRole(String key) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("key", key);
		return params;
	}

	/**
	 * Returns an empty parameter set with no fields added.
	 */
	public RequestParams test() {
		return new RequestParams();
	} 
}
