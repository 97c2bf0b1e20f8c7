/*
 * Shared keys and codes for the app. It holds string keys for intent extras, saved settings and
 * broadcast actions, plus integer request and result codes, all as final constants. A few
 * non-final static fields act as process-wide state that any class can read or overwrite. This
 * state is lost when the process ends and has no synchronization. Among the shown code,
 * DailyHomeActivity uses REFRESH_SELFDAILY as a broadcast action.
 */
package com.zenritro.hezz2.base;

import com.zenritro.hezz2.entity.VersionInfo;

/**
 * 
 * 定义Constant
 * 
 *
 */
public class Constant {

	public static final String DEFAULT_WEATHER_CITY = "杭州市";

	/**
	 * regionname, regionid, percent and dataSize are non-final statics that start as empty
	 * strings, so a read before any assignment gets an empty string rather than null.
	 */
	public static String regionname = "";

	public static String regionid = "";

	public static String percent = "";

	public static String dataSize = "";

	/**
	 * Starts true and stays true until some code assigns false; nothing here resets it.
	 */
	public static boolean dataIsFirst = true;

	/**
	 * Null until something assigns it, so every reader must handle null.
	 */
	public static VersionInfo mVersionInfo;

	/**
	 * INTENT_MAP (0) and INTENT_LIST (1) are plain small ints; GRAY_SERVICE_ID is also 0, so these
	 * must not be mixed in one switch.
	 */
	public static final int INTENT_MAP = 0;

	public static final int INTENT_LIST = 1;

	/**
	 * 当前选择的责任河流
	 */
	public static final String MY_REACHES = "my_reaches";
	public static final String STATUES_REACHS = "statues_reachs";
	/**
	 * 当前选择的责任河流
	 */
	public static final String REACH = "reach";
	/**
	 * 行政区划ID
	 */
	public static final String REGION_ID = "__region_id__";

	/**
	 * 登陆界面的账号
	 */
	public static final String ACCOUNT = "account";

	public static final String ACCOUNT_SHOW = "account_show";

	/**
	 * 登陆界面的密码
	 */
	public static final String PASSWORD = "password";

	/**
	 * 填报日志界面需要显示的内容
	 */
	public static final String PATROL_CHECKITEMS = "patrol_checkitems";

	public static final String STOP_PRO = "stoppro";

	/**
	 * 批量上报的河流
	 */
	public static final String RIVERS = "rivers";

	public static final String NAME = "name";

	public static final String VALUE = "value";

	public static final String ITEMS = "items";
	/**
	 * 监督考核的工作记录ID
	 */
	public static final String WORKID = "workid";

	/**
	 * 巡查轨迹跟踪功能的工作记录ID
	 */
	public static final String TRAIL_WORKLOG_ID = "trail_worklog_id";

	/**
	 * 轨迹记录ID
	 */
	public static final String TRAIL_RECORD_ID = "trail_record_id";

	/**
	 * 轨迹距离
	 */
	public static final String TRAIL_RECORD_DISTANCE = "distance";

	/**
	 * 轨迹时长
	 */
	public static final String TRAIL_RECORD_DURATION = "duration";

	public static final String OUTPHONOS = "outphonts";

	/**
	 * 突发事件上报的河流的可见状态
	 */
	public static final String HAS_RIVER = "hasriver";

	/**
	 * 是否需要启动河道编辑工具
	 */
	public static final String ISRIVERTAG = "isrivertag";

	/**
	 * 是否需要重新加载编辑工具类下选中的河道数据
	 */
	public static final String REFRESH_RIVER = "refreshRiver";

	public static final String HOST_URLS = "host_urls";

	public static final String HOST_URL_IMAGE = "host_url_image";

	public static final String TOP_STATES = "top_states";

	public static final String Daily_Upload_Success = "upload_success";

	public static final String ISSUPERVISE = "is_supervise";

	/******************************* 广播 ***********************************/
	public static final String MSG_RELOAD_MYTAG = "msg_reload_mytag";
	/**
	 * Broadcast and extra keys are matched as exact, case-sensitive strings, so sender and
	 * receiver must use the same constant rather than a retyped literal.
	 */
	public static final String CurrentTime_Change = "currentTime_change";
	public static final String CurrentLocation_Change = "currentLocation_change";
	public static final String MicroMap_Click = "microMap_click";
	public static final String MicroMapFragment_Click = "microMapFragment_click";
	public static final String MicroListFragment_Click = "microListFragment_click";
	public static final String Stop_Trail_Service = "stop_trail_service";
	public static final String MicroWhere_Change = "microWhere_change";
	public static final String GET_REACH = "get_reach";
	public static final String Event_Get_Broad = "event_get_broad";
	public static final String Event_Count_Broad = "event_count_broad";
	public static final String EVENT_ISBIND_DAILY = "event_isbind_daily";
	/**
	 * Monitor_* and Graphic_* are separate key names, each with its own distinct string value.
	 */
	public static final String Monitor_ID = "monitor_id";
	public static final String Monitor_Name = "monitor_name";
	public static final String Monitor_Latitude = "monitor_latitude";
	public static final String Monitor_Longitude = "monitor_longitude";
	public static final String Monitor_DeviceId = "monitor_deviceid";
	public static final String Monitor_Region = "monitor_region";
	public static final String Graphic_ID = "graphic_id";
	public static final String Graphic_Name = "graphic_name";
	public static final String Graphic_Url = "graphic_url";
	public static final String Graphic_Latitude = "graphic_latitude";
	public static final String Graphic_Longitude = "graphic_longitude";
	public static final String Graphic_Type = "graphic_type";
	public static final String Graphic_ReachId = "graphic_reachid";
	public static final String Graphic_ReachName = "graphic_reachname";
	public static final String Graphic_ReachLevel = "graphic_reachlevel";

	public static final String EVENTTYPE_VERSION = "eventtype_version";
	public static final String REACH_VERSION = "reach_version";
	public static final String REGION_VERSION = "region_version";
	public static final String MEETING_STATUS = "meeting_status";

	/**
	 * Unlike most keys here these values begin with a capital letter, so a lookup with "latitude"
	 * would not find them.
	 */
	public static final String Location_Latitude = "Latitude";
	public static final String Location_Longitude = "Longitude";

	/**
	 * Both default to 0 and keep that until assigned, so a pair of zeros means nothing has set the
	 * center yet.
	 */
	public static double adminregion_center_latitude = 0;
	public static double adminregion_center_longitude = 0;


	/******************************* 请求CODE ***********************************/

	/**
	 * 拍照，上传图片
	 */
	public static final int TAKE_PHOTO = 10000;

	/**
	 * 进入系统相册请求码
	 */
	public static final int PHOTOZOOMQUESTCODE = 10001;

	/**
	 * 进入系统相机请求码
	 */
	public static final int PHOTOINTENTREQUESTCODE = 10002;

	/**
	 * 进入面积裁剪页面，处理图片请求码
	 */
	public static final int PHOTORESOULTQUESTCODE = 10003;

	/**
	 * 显示图片界面所有图片总和
	 */
	public static final int IMAGE_HANDLER = 10004;

	/**
	 * 图片bundle传递(key)
	 */
	public static final String IMAGE_BUNDLE = "pic_bitmap";

	/**
	 * 请求数据时，返回请求结果code
	 */
	public static final int RESULT_SUCCESS = 10006;
	/**
	 * The request and result codes from TAKE_PHOTO (10000) up to REGION_SUCCESS (10041) are all
	 * distinct, so a single handler or onActivityResult switch can tell any of them apart.
	 */
	public static final int RESULT_FAILURE = 10007;
	public static final int RESULT_OK = 10008;


	public static final String TITLE = "title";

	/**
	 * 请求数据超时
	 */
	public final static int RESULT_TIMEOUT = 10012;

	/**
	 * 图片上传失败
	 */
	public final static int RESULT_IMAGE = 10013;

	/**
	 * 下载失败
	 */
	public static final int DOWNLOAD_FAILED = 10014;

	/**
	 * 下载成功
	 */
	public static final int DOWNLOAD_SUCCESS = 10015;

	/**
	 * 正在下载
	 */
	public static final int DOWNLOAD_GOING = 10016;

	/**
	 * 开始下载
	 */
	public static final int DOWNLOAD_START = 10017;

	/**
	 * 取消下载
	 */
	public static final int DOWNLOAD_CANCEL = 10018;

	/**
	 * ADMINREGION_CENTER (10019) sits in the same integer range as the request and result codes.
	 */
	public static final int ADMINREGION_CENTER = 10019;

	/**
	 * 巡查图片传递
	 */
	public static final String ImagePager_data = "imagepager_data";
	public static final String ImagePager_index = "imagepager_index";

	public static final String IMAGE_JPG = "jpg";

	/**
	 * Carries the leading dot, unlike IMAGE_JPG, so appending it to a base name gives a full file
	 * name, e.g. "a" + ".jpg" becomes "a.jpg".
	 */
	public static final String IMAGE_POINT_JPG = ".jpg";

	public static final String USER_DATA = "user_data";

	public static final String USER_KEY = "user_key";

	public static final String USER_KEY_ID = "user_key_id";

	public static final String ID = "id";

	/**
	 * 手机号(key)
	 */
	public static final String PHONE = "phone";

	/**
	 * 时间戳(key)
	 */
	public static final String TIMESTAMP = "timestamp";

	/**
	 * 用户(key)
	 */
	public static final String USER_ID = "user_id";
	/**
	 * 用户状体(key)
	 */
	public static final String USER_STATUS = "user_status";

	/**
	 * 在线状态
	 */
	public static final String STATUS_ONLINE = "online";

	/**
	 * 离线状态
	 */
	public static final String STATUS_OFFLINE = "offline";

	/**
	 * 保存手机号（key） 保存密码（key）
	 */
	public static final String SAVE_PHONE = "save_phone";
	public static final String SAVE_PWD = "save_pwd";

	public static final String REFRESH_PATROLMY_LIST = "refresh_patrolmy";
	public static final String REFRESH_PATROLMY_COUNT = "refresh_patrolmy_count";

	/**
	 * 工作台添加标注成功后，刷新主界面
	 */
	public static final String WORKTAB_REFRESH = "worktab_refresh";

	/**
	 * 首次登录 （Boolean）
	 */
	public static final String LOGIN_ISFIRST = "login_isfirst";

	/**
	 * REFRESH_SUBDAILY and REFRESH_SELFDAILY have upper-case values equal to their own names;
	 * DailyHomeActivity sends REFRESH_SELFDAILY as a broadcast action on every onResume.
	 */
	public static final String REFRESH_SUBDAILY = "REFRESH_SUBDAILY";

	public static final String REFRESH_SELFDAILY = "REFRESH_SELFDAILY";

	public static final String COMPONENTID = "componentid";

	public static final String ADDBIAOZHU = "addbuaizgy";

	/**
	 * 我的标注
	 */
	public static final String MY_BIAOZHU = "mybiaozhu";

	/**
	 * These three actions carry a full package-style prefix, unlike the short action names above.
	 */
	public static final String NETWORK_STATE_CHANGE = "com.zenritro.hezz2.networkstatechange";

	public static final String USER_LOGIN = "com.zenritro.hezz2.userlogin";

	public static final String USER_SINGLELOGIN = "com.zenritro.hezz2.singlelogin";
	public static final String ISNEED_TEMPPWD = "isneed_temppwd";

	/**
	 * REULE_IMAGE1, REACH_SUCCESS and REGION_SUCCESS are consecutive, 10039 to 10041.
	 */
	public static final int REULE_IMAGE1 = 10039;

	public static final int REACH_SUCCESS = 10040;

	public static final int REGION_SUCCESS = 10041;

	/**
	 * Not initialized, so Java gives it false until something assigns it.
	 */
	public static boolean ISCAMPAIGN;

	/**
	 * The four zoom values are ordered Zoom_Min (about 1.07e-5) < Zoom_Part_Default (1.5e-5) <
	 * Zoom_Default (1.15e-4) < Zoom_Max (about 0.176), so both defaults lie within the min–max
	 * range.
	 */
	public static final double Zoom_Max = 0.17578125;

	public static final double Zoom_Min = 1.0728836059570312e-05;

	public static final double Zoom_Default = 0.000115;

	public static final double Zoom_Part_Default = 0.000015;

	/**
	 * 是否播放语音
	 */
	public static boolean isPlay = false;

	/**
	 * 是否跳转到登录界面
	 */
	public static boolean isJumpToLoginAcitivity = true;

	public static final int GRAY_SERVICE_ID = 0;


	public static final String Meet_Selephone_List = "meet_selephone_list";
	public static final String Notice_Refresh_Date = "notice_refresh_date";
	public static final String Xuncha_LoadData = "xuncha_loaddata";
	public static final String GPS_UNENABLE = "gps_unenable";
	public static final String LOGINWAY_BYCODE = "loginway_bycode";
	public static final String DEFAULT_UPDATE_URL = "default_update_url";


}
