/*
 * Endpoint addresses built once, at class initialization, by appending fixed paths to
 * Config.HOST_URLs; the fields are public and non-final, so any code can reassign them.
 */
package com.zenritro.hezz2;

import com.zenritro.hezz2.base.Config;

/**
 * GET_USER_BINDED_RIVER ends with "?key=", so callers append the key value directly to that
 * string.
 */
public class HttpUrl {
	/**
	 * 获取自己河长的所负责的河流列表
	 */
    public static String GET_MY_RIVER_LIST = Config.HOST_URLs + "/reach/getRegionReach";
	/**
	 * 获取所有地区接口
	 */
    public static String GRT_AREA = Config.HOST_URLs + "/reach/getRegionOptions";
	/***
	 * 河流绑定接口
	 */
	public static String DO_BIND_RIVER = Config.HOST_URLs + "/reach/bindReach";
	/**
	 * 获得自动以绑定的河流
	 */
	public static String GET_USER_BINDED_RIVER = Config.HOST_URLs + "/logworklog/reach?key=";
	/**
	 * 为用户删除绑定的河流
	 */
	public static String DO_DELETE_RIVER = Config.HOST_URLs + "/reach/unBundReach";
	/**
	 * 提交个推话柄和用户
	 */
	public static String SEND_GETUI_CLIEND_ID = Config.HOST_URLs + "/pushNoticeController/pushMessageInterface";
	/**
	 * 获取用户角色
	 */
	public static String SELECT_ROLE = Config.HOST_URLs + "/reach/getDictRole";
	/**
	 * 河道事件统计接口
	 */
	public static String RIVER_ENENT_DEAL = Config.HOST_URLs + "/reach/reachEventStatistic";
	/**
	 * 河长巡查日志统计接口
	 */
	public static String HEZHANG_PATROL = Config.HOST_URLs + "/logworklog/chairmanWorklogStatistic";
	
}
