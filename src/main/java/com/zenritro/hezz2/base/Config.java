/*
 * Holds build-time switches, server base URLs, storage directories, contact-query columns and size
 * limits for the app. The static final booleans and ints are compile-time constants that get
 * copied into callers. The path strings call Environment only once, when Config loads. The
 * non-final URL strings can be reassigned at runtime.
 */
package com.zenritro.hezz2.base;

import android.os.Environment;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;

public class Config {

    /**
     * true:gis枚举有下一步定位功能并可载入Arcgisservice服务
     * false:gis枚举无下一步定位功能
     * */
    public static final boolean USE_GIS_SERVICE = false;

    public static final String MICRO_GIS_SERVICE_URL = "http://203.0.113.20:6080/arcgis/rest/services/appmap/md_micro_app/MapServer/0";

    public static String HOST_URL_IMADMIN = "203.0.113.30:9000";
    public static String HOST_URL_IMAGE3 = "http://203.0.113.10/fm";//外网地址
    /**
     * Gets the reference that HOST_URL_IMAGE3 holds when Config loads. A later assignment to
     * HOST_URL_IMAGE3 does not change HOST_URL_IMAGE, and the same holds for HOST_URLs and
     * HOST_URLs3.
     */
    public static String HOST_URL_IMAGE = HOST_URL_IMAGE3;

    public static String HOST_URLs3 = "http://203.0.113.10";//外网地址
    public static String HOST_URLs = HOST_URLs3;

    public static String DEFAULT_UPDATE_URL = "http://203.0.113.10/hzz/update/update.xml";
    public static String DEFAULT_JDY_UPDATE_URL = "http://203.0.113.10/hzz/update/update_jdy.xml";


    //是否校验密码规范
    public static final boolean IS_CHECK_PWD_STANDARD = false;

    public static final int MAX_CAMERA_COUNT = 6;

    public static final int MAX_CAMERA_3 = 3;

    public static final String CameraSavePath = Environment.getExternalStorageDirectory() + "/hzz2/camera/";

    /**
     * Same directory as CameraSavePath but without a trailing slash, so a file name must be joined
     * with "/": ImageCachePath + "/a.jpg" names the same file as CameraSavePath + "a.jpg".
     */
    public static final String ImageCachePath = Environment.getExternalStorageDirectory() + "/hzz2/camera";


    public static final String LOGPATH = Environment.getExternalStorageDirectory() + "/hzz2/log";

    /**
     * 错误日志的地址
     */
    public static final String ERRLOG_DIR = Environment.getExternalStorageDirectory() + "/hzz2/log_error/";

    public static final String MapCachePath = Environment.getExternalStorageDirectory() + "/hzz2/map/";

    public static final String ImageLoaderCache = Environment.getExternalStorageDirectory() + "/hzz2/cache";

    public static final String AudioSavePath = Environment.getExternalStorageDirectory() + "/hzz2/audio/";

    public static final String VideoSavePath = Environment.getExternalStorageDirectory() + "/hzz2/video/";

    /**
     * Resolves to the hzz2 folder under the external storage root, like the paths above. Unlike
     * most of them, getAbsolutePath returns it without a trailing slash.
     */
    public static final String DIR_ROOT = Environment.getExternalStoragePublicDirectory("hzz2").getAbsolutePath();

    public static final boolean VPNSTATE = false;

    //是否启用jdy,jdy与dc功能相比无日常巡查任务和工作日志库功能
    public static final boolean IS_JDY = false;

    /**
     * 默认的权限模块
     */
    public static final int default_intent = 1;

    //联系人查询列
    public static final String[] PHONES_PROJECTION = new String[] {Phone.DISPLAY_NAME,
            Phone.NUMBER, Photo.PHOTO_ID,Phone.CONTACT_ID};
    //名字
    public static final int PHONES_DISPLAY_NAME_INDEX = 0;
    //电话号码
    public static final int PHONES_NUMBER_INDEX = 1;
    /**
     * 默认每页条数
     */
    public static final int DEFAULT_PAGE_SIZE = 10;
    /**
     * 工作日志归档日期（指事件完结后一周未编辑的工作日志自动归档）
     */
    public static final int WORKLOG_FILING_DATE = 7;
    public static String PDF_URL = "http://203.0.113.40:9000/update/河长制专业版app用户手册.pdf";

    public static String RIVER_STRATEGY_URL = "http://wx.river-portal.example/wx-ss/riverStrategy";




    /**
     * 是否支持多选巡河上报(isWorkLog=false)
     */
    public static final boolean IS_PATROL_MORE = true;
    /**
     * 是否使用rsa加密
     */
    public static final boolean IS_USE_RSA = true;
}
