/*
 * Gathers app-wide values in one class: int codes that tell messages, requests and results apart,
 * string keys and action names, a few fixed numbers such as zoom bounds and region levels, and
 * mutable static fields that hold shared runtime state. The static final ints and Strings with
 * literal values are compile-time constants, so other classes copy them in when compiled and must
 * be rebuilt if a value changes. The non-final statics last as long as the process and are seen by
 * every caller in it. Nothing here saves them, so they return to their initial values after a
 * restart.
 */
package com.zenritro.hezz2.base;

import android.widget.TextView;

import com.zenritro.hezz2.entity.VersionInfo;

public class BaseConstant {
	/**
	 * The int codes in this class run from 10000 to 10043 with gaps, and all of them are distinct,
	 * so one switch can branch on any mix of them. A new code should take an unused number.
	 */
	public static final int RESULT_SUCCESS = 10006;
	public static final int RESULT_OK = 10008;
	public static final int RESULT_FAILURE = 10007;
	public static final int RESULT_TIMEOUT = 10012;
	public static final int RESULT_IMAGE = 10013;
	public static final int TAKE_PHOTO = 10000;
	public static final int PHOTOZOOMQUESTCODE = 10001;

	public static final int IMAGE_HANDLER = 10004;
	public static final int DOWNLOAD_FAILED = 10014;
	public static final int DOWNLOAD_SUCCESS = 10015;
	public static final int DOWNLOAD_GOING = 10016;


	/**
	 * Mutable flag that starts false. Once a caller sets it, it keeps that value until the process
	 * ends.
	 */
	public static boolean ISCAMPAIGN = false;

	public static final String REACH = "reach";
	public static final String ITEMS = "items";
	public static final String ISNEED_TEMPPWD = "isneed_temppwd";
	public static final String ADDBIAOZHU = "addbuaizgy";
	public static final String MY_BIAOZHU = "mybiaozhu";
	public static final String OUTPHONOS = "outphonts";
	public static final String RIVERS = "rivers";
	public static final String WORKID = "workid";

	/** 登录 */
	public static final String USER_LOGIN = "com.zenritro.hezz2.userlogin";
	/** 登录用户数据 */
	public static final String USER_DATA = "user_data";
	/** 登录用户key(区别每一个账号) */
	public static final String USER_KEY = "user_key";
	public static final String PHONE = "phone";
	public static final String PASSWORD = "password";
	public static final String SAVE_PWD = "save_pwd";
	/**保存登录手机号 */
	public static final String SAVE_PHONE = "save_phone";

	/**区域版本*/
	public static final String REGION_VERSION = "region_version";

	/**上报事件类型版本*/
	public static final String EVENTTYPE_VERSION = "eventtype_version";
	/**上报全量事件*/
	public static final String EVENT_TOTAL_REFRESH = "com.zenritro.hezz2.event_refresh";
	/**当前是否是首次登陆*/
	public static final String LOGIN_ISFIRST = "login_isfirst";

	/**河道版本*/
	public static final String REACH_VERSION = "reach_version";

	/**登录方式*/
	public static final String LOGINWAY_BYCODE = "loginway_bycode";

	/**用户登录名*/
	public static final String ACCOUNT = "account";

	/**用户登录名*/
	public static final String ACCOUNT_SHOW = "account_show";

	/**
	 * Null until some caller assigns it, so readers must check for null. The field holds a
	 * reference, so changes made to the object through any holder are seen by every reader of this
	 * field.
	 */
	public static VersionInfo mVersionInfo;

	/**
	 * The region levels rise from 2 for REGION_TYPE_CITY to 5 for REGION_TYPE_VILLAGE. Code that
	 * compares levels by size treats VILLAGE as the highest, and no level 1 is defined here.
	 */
	public static final int REGION_TYPE_CITY = 2;

	public static final int REGION_TYPE_COUNTY = 3;

	public static final int REGION_TYPE_TOWN = 4;

	public static final int REGION_TYPE_VILLAGE = 5;

	public static final String PATROL_CHECKITEMS = "patrol_checkitems";

	public static final String REGION_ID = "__region_id__";
	/**
	 * 状态
	 */
	public static final String USER_STATUS = "user_status";
	public static final String STATUES_REACHS = "statues_reachs";
	/**
	 * The two status values are lowercase words matched by exact text, so a value such as "Online"
	 * matches neither.
	 */
	public static final String STATUS_ONLINE = "online";
	public static final String STATUS_OFFLINE = "offline";

	/**
	 * 我的河道
	 */
	public static final String MY_REACHES = "my_reaches";

	/** 上报 */
	public final static String EVENT_TACHE_REPORT = "report";
	/** 撤销 */
	public final static String EVENT_TACHE_ROLLBACK = "rollback";
	/** 核查 */
	public final static String EVENT_TACHE_CONFIRM = "confirm";
	/** 下发任务 */
	public final static String EVENT_TACHE_SENDORDER = "sendOrder";
	/** 委托 */
	public final static String EVENT_TACHE_DELEGATE = "delegate";
	/** 结案 */
	public final static String EVENT_TACHE_CLOSE = "close";
	/**用户id(唯一标识)*/
	public static final String USER_ID = "user_id";
	/**
	 * Its text differs from both USER_KEY and USER_ID, so an entry stored under one of them is not
	 * found under the other two.
	 */
	public static final String USER_KEY_ID = "user_key_id";
	public static final String COMPONENTID = "componentid";
	public static final String REFRESH_PATROLMY_LIST = "refresh_patrolmy";
	public static final String REFRESH_PATROLMY_COUNT = "refresh_patrolmy_count";

	/**
	 * 定位相关广播
	 */
	/** 地图定位点改变 */
	public static final String CurrentLocation_Change = "currentLocation_change";
	/** 实时现管用地图点击 */
	public static final String MicroMap_Click = "microMap_click";
	/** 轨迹服务上传位置点变化 */
	public static final String CurrentTime_Change = "currentTime_change";


	public static final String Event_Get_Broad = "event_get_broad";
	public static final String Event_Count_Broad = "event_count_broad";
	public static final String Stop_Trail_Service = "stop_trail_service";
	/** 每日巡查任务上传成功返回原因 */
	public static final String Daily_Upload_Success = "upload_success";

	/**
	 * These keys are plain common words. Any other key with the same spelling, here or elsewhere,
	 * would address the same entry in a map or bundle.
	 */
	public static final String ID = "id";
	public static final String NAME = "name";
	public static final String TIMESTAMP = "timestamp";
	public static final String TITLE = "title";
	public static final String VALUE = "value";
	/**
	 * DOWNLOAD_START and DOWNLOAD_CANCEL take 10017 and 10018, continuing the download codes
	 * 10014–10016 above even though they are declared apart from them.
	 */
	public static final int DOWNLOAD_START = 10017;
	public static final int DOWNLOAD_CANCEL = 10018;

	public static final String IMAGE_BUNDLE = "pic_bitmap";
	public static final String IMAGE_JPG = "jpg";
	/**
	 * IMAGE_JPG has no dot but IMAGE_POINT_JPG has one: "photo" + IMAGE_POINT_JPG gives
	 * "photo.jpg", while the dotless form needs the dot added, as in "photo" + "." + IMAGE_JPG.
	 */
	public static final String IMAGE_POINT_JPG = ".jpg";
	public static final String ImagePager_data = "imagepager_data";
	public static final String ImagePager_index = "imagepager_index";

	/**
	 * 签到功能的intent
	 */
	public static final int INTENT_MAP = 0;
	/**
	 * INTENT_MAP and INTENT_LIST are 0 and 1, well below the 10000-range codes, so they never
	 * clash with those codes in a shared switch.
	 */
	public static final int INTENT_LIST = 1;

	/**
	 * 巡河
	 */
	public static final String ONLINE_OR_OFF = "online_or_off";
	public static final String ONLINE_INTERVAL = "online_interval";

	/**
	 * 签到，签到规则
	 */
	public static final double Zoom_Max = 0.17578125;
	/**
	 * The four zoom values are ordered Zoom_Min (about 1.07e-5) < Zoom_Part_Default (1.5e-5) <
	 * Zoom_Default (1.15e-4) < Zoom_Max (0.17578125). Both defaults therefore fall inside the
	 * min–max range.
	 */
	public static final double Zoom_Min = 0.000010728836059570312;
	public static final double Zoom_Part_Default = 0.000015;
	public static final double Zoom_Default = 0.000115;
	/** 1代表虚拟化地图点击事件 2代表普通地图点击 */
	public static final String MicroWhere_Change = "microWhere_change";
	/** 1代表虚拟化地图返回事件 */
	public static final String MicroMapFragment_Click = "microMapFragment_click";
	/** 1代表列表返回事件 */
	public static final String MicroListFragment_Click = "microListFragment_click";
	/** 日常巡查数据库 */
	public static final String GET_REACH = "get_reach";

	/**
	 * These key names match field names in Config (HOST_URLs, HOST_URL_IMAGE, DEFAULT_UPDATE_URL),
	 * but each holds only its own key text, not a URL.
	 */
	public static final String HOST_URLS = "host_urls";
	/**图片服务*/
	public static final String HOST_URL_IMAGE = "host_url_image";
	/** 最新版apk下载的 */
	public static final String DEFAULT_UPDATE_URL = "default_update_url";
	public static final int REULE_IMAGE1 = 10039;

	/**是否有河道*/
	public static final String HAS_RIVER = "hasriver";
	/**
	 * Shared mutable strings that start empty, and dataIsFirst starts true. All three keep the
	 * last value written to them until the process ends.
	 */
	public static String percent = "";
	public static String dataSize = "";
	public static boolean dataIsFirst = true;

	public static final String MSG_RELOAD_MYTAG = "msg_reload_mytag";
	public static TextView tempText = null;

	public static final String STOP_PRO = "stoppro";
	public static final String GPS_UNENABLE = "gps_unenable";

	/**
	 * regionId and regionid are separate fields whose names differ only in case. Writing one
	 * leaves the other unchanged, so callers must use the same spelling to share a value.
	 */
	public static String regionId = "";
	public static String regionid = "";
	public static String regionname = "";

	/**
	 * These values are capitalised, unlike most keys here, so a lookup with "latitude" or
	 * "longitude" would miss them.
	 */
	public static final String Location_Latitude = "Latitude";
	public static final String Location_Longitude = "Longitude";
	public static final String MEETING_STATUS = "meeting_status";
    //地图返回值
	public static final String Graphic_ReachId = "graphic_reachid";
	/**
	 * Every Graphic_ value starts with "graphic_", which keeps these keys apart from the Section_
	 * and Location_ keys that name similar fields.
	 */
	public static final String Graphic_ReachName = "graphic_reachname";
	public static final String Graphic_Latitude = "graphic_latitude";
	public static final String Graphic_Longitude = "graphic_longitude";
	public static final String Graphic_ReachLevel = "graphic_reachlevel";
	public static final String Graphic_Name = "graphic_name";
	public static final String Graphic_ID = "graphic_id";
	public static final String Graphic_Url = "graphic_url";
	public static final String Graphic_Type = "graphic_type";
	public static final String Notice_Refresh_Date = "notice_refresh_date";//通知切换时刷新日期，如果不同则重新缓存
	public static final String EVENT_ISBIND_DAILY = "event_isbind_daily";

	public static final String Xuncha_LoadData = "xuncha_loaddata";

	//点击河道图标跳转信息
	public static final String Section_LATITUDE = "section_latitude";
	public static final String Section_LONGITUDE = "section_longitude";
	public static final String Section_NAME = "section_name";
	public static final String Section_ID = "section_id";
	public static final String Section_CREATETIME = "section_createtime";
	public static final String Section_RIVERNAME = "section_rivername";
	public static final String Section_LEVEL = "section_level";
	//我的会议短信内容
	public static final String Meet_Selephone_List = "meet_selephone_list";
	//是否是河段标注
	public static final String ISRIVERTAG = "isrivertag";
	//我的标注，我的事件图层次序调整的时候广播刷新图层
	public static final String REFRESH_RIVER = "refreshRiver";

	/*********日常巡查主界面默认数据（还原键数据）*************/
	public static final String DAILY_PATROL_DEFAULT_REACHNAME = "daily_patrol_default_reachname";
	public static final String DAILY_PATROL_DEFAULT_RIVERNAME = "daily_patrol_default_rivername";
	public static final String DAILY_PATROL_DEFAULT_REGIONNAME = "daily_patrol_default_regionname";
	public static final String DAILY_PATROL_DEFAULT_REACHID = "daily_patrol_default_reachid";
	public static final String DAILY_PATROL_DEFAULT_RIVERID = "daily_patrol_default_riverid";
	public static final String DAILY_PATROL_DEFAULT_REGIONID = "daily_patrol_default_regionid";
	/** 日常巡查--是否有日常巡查默认数据 */
	public static final String IS_HAS_DAILY_PATROL_DEFAULT_DATA = "is_has_daily_patrol_default_data";

	public static final String IS_HAS_DAILY_PATROL_RECORD = "is_has_daily_patrol_record";
	public static final String DAILY_PATROL_UUID = "daily_patrol_uuid";


	/**
	 * 行政区域中心点经纬度
	 */
	public static final int ADMINREGION_CENTER = 10019;
	/**
	 * Both start at 0 and keep that value until assigned. Because 0 is also a valid coordinate,
	 * the value alone does not show whether it has been set.
	 */
	public static double adminregion_center_latitude = 0;
	public static double adminregion_center_longitude = 0;

	public static final String REFRESH_SUBDAILY = "REFRESH_SUBDAILY";
	public static final String REFRESH_SELFDAILY = "REFRESH_SELFDAILY";

	public static boolean isPlay = false;

	/**
	 * Each start/end pair starts at 0 and keeps the last value written. The trail pair and the
	 * daily pair below are independent, so setting one pair does not touch the other.
	 */
	public static long trailStatTime = 0;
	public static long trailEndTime = 0;

	//日常巡查任务控制断点上传的
	public static long dailyStartTime =0;
	public static long dailyEndTime =0;

	public static final String TRAIL_RECORD_ID = "trail_record_id";
	public static final String TRAIL_WORKLOG_ID = "trail_worklog_id";
	/**
	 * These values are unprefixed, unlike TRAIL_RECORD_ID and TRAIL_WORKLOG_ID, so they would
	 * collide with any other key that uses the plain words "duration" or "distance".
	 */
	public static final String TRAIL_RECORD_DURATION = "duration";
	public static final String TRAIL_RECORD_DISTANCE = "distance";

	public static final int REGION_SUCCESS = 10041;
	public static final int SELECT_IAMGES = 10042;
	public static final int REACH_SUCCESS = 10040;
	/**
	 * PHOTOINTENTREQUESTCODE (10002) and PHOTORESOULTQUESTCODE (10003) fill the gap between
	 * PHOTOZOOMQUESTCODE (10001) and IMAGE_HANDLER (10004).
	 */
	public static final int PHOTORESOULTQUESTCODE = 10003;
	public static final int PHOTOINTENTREQUESTCODE = 10002;

	/** 网络状态变化广播 */
	public static final String NETWORK_STATE_CHANGE = "com.zenritro.hezz2.networkstatechange";

	public static final String DEFAULT_WEATHER_CITY = "杭州市";

	public static final int LOCATIONHELPER_INNER_SERVICE = 10043;

	public static final String WORKTAB_REFRESH = "worktab_refresh";

	public static final String HK_ADDRESS = "203.0.113.50";
	public static final int HK_PROT = 556;
	public static final String HK_USERNAME = "admin";

	public static final String HK_PWD = "YOUR_HK_PASSWORD";
}
