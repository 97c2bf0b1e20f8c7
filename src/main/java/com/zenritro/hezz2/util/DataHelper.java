/*
 * Wraps the app's HTTP endpoints and a few local database helpers behind static methods. Most
 * public methods take an Android Message and submit a task to ToolUtil.executorService. That task
 * sets message.what to one of the int codes, builds a URL with getUrl and addUrlParam, and fetches
 * it with doGet, or posts with doPost or ToolUtil.getWebPostData. It then parses the JSON into
 * ResultOne or ResultMore, lets fillMessage put the outcome into arg1 and obj, and calls
 * sendToTarget to hand it to the caller's Handler. Every request reads the shared static KEY, so
 * initKey must run first. The remaining helpers convert JSON, save logs and outfalls through
 * DbUtils, and upload trail records synchronously.
 */
package com.zenritro.hezz2.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zenritro.hezz2.base.ApplicationEx;
import com.zenritro.hezz2.base.Config;
import com.zenritro.hezz2.base.EventType;
import com.zenritro.hezz2.entity.AdminRegion;
import com.zenritro.hezz2.entity.AudioInfo;
import com.zenritro.hezz2.entity.Cctv;
import com.zenritro.hezz2.entity.ChairmanItem;
import com.zenritro.hezz2.entity.Checkitem;
import com.zenritro.hezz2.entity.CityProjectInfo;
import com.zenritro.hezz2.entity.CommonEntity;
import com.zenritro.hezz2.entity.Component;
import com.zenritro.hezz2.entity.Daily;
import com.zenritro.hezz2.entity.DailyComment;
import com.zenritro.hezz2.entity.DailyTotal;
import com.zenritro.hezz2.entity.Electronic;
import com.zenritro.hezz2.entity.Event;
import com.zenritro.hezz2.entity.EventHandSituation;
import com.zenritro.hezz2.entity.MicroChariman;
import com.zenritro.hezz2.entity.MicroRegionData;
import com.zenritro.hezz2.entity.MicroRegionInfo;
import com.zenritro.hezz2.entity.Outfall;
import com.zenritro.hezz2.entity.Permissions;
import com.zenritro.hezz2.entity.PhotoInfo;
import com.zenritro.hezz2.entity.Project;
import com.zenritro.hezz2.entity.ProjectBaseInfo;
import com.zenritro.hezz2.entity.ProjectForCounty;
import com.zenritro.hezz2.entity.ProjectMission;
import com.zenritro.hezz2.entity.ProjectOverSeeInfo;
import com.zenritro.hezz2.entity.RankInfo;
import com.zenritro.hezz2.entity.RankPatrolInfo;
import com.zenritro.hezz2.entity.Reach;
import com.zenritro.hezz2.entity.ReachDetail;
import com.zenritro.hezz2.entity.ReachQuality;
import com.zenritro.hezz2.entity.RegionMap;
import com.zenritro.hezz2.entity.RiverChairmanInfo;
import com.zenritro.hezz2.entity.RiverDocInfo;
import com.zenritro.hezz2.entity.Section;
import com.zenritro.hezz2.entity.Statistics;
import com.zenritro.hezz2.entity.TrailPoint;
import com.zenritro.hezz2.entity.TrailRecord;
import com.zenritro.hezz2.entity.User;
import com.zenritro.hezz2.entity.VideoInfo;
import com.zenritro.hezz2.entity.WaterQuality;
import com.zenritro.hezz2.entity.Weather;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据工具类，异步提交后，在messager中放置结果
 */
public final class DataHelper {

    /**
     * Body that doGet and doPost return when a request throws, or, for doPost, when the status is
     * not 200 or the body is empty. It parses like a server reply whose result is "failure", so
     * fillMessage sets arg1 to 0 and obj to its message text. patrolReachList detects it by exact
     * string equality, so editing the text here changes that check too.
     */
    private static final String RESULT_FAILURE = "{\"result\":\"failure\",\"data\":\"\",\"message\":\"网络异常\"}";
    /**
     * 返回值
     */
    private static final String SUCCESS = "success";
    /**
     * 返回值
     */
    private static final String FAILURE = "failure";

    /**
     * 登录
     */
    public static final int LOGIN = 40000;
    /**
     * 天气
     */
    public static final int WEATHER = 40001;
    /**
     * 排放口列表
     */
    public static final int OUTFALL_LIST = 40002;
    /**
     * 排放口明细
     */
    public static final int OUTFALL_DETAIL = 40003;
    /**
     * 我的巡查河段
     */
    public static final int PATROL_REACH = 40004;
    /**
     * 获取巡查检查项列表
     */
    public static final int PATROL_CHECKITEM = 40005;
    /**
     * 获取巡查日志的事件列表
     */
    public static final int PATROL_EVENT = 40006;
    /**
     * 我的河段事件列表
     */
    public static final int PATROL_REACH_EVENT = 40007;
    /**
     * 日志查询排放口列表
     */
    public static final int OUTFALL_LOG = 40008;
    /**
     * 我的巡查记录本列表
     */
    public static final int PATROL_LOG = 40009;
    /**
     * 日志图片列表
     */
    public static final int PATROL_PHOTO = 40010;
    /**
     * 日志批注列表
     */
    public static final int PATROL_COMMENT = 40011;
    /**
     * 日志统计
     */
    public static final int DAILY_TOTAL = 40012;
    /**
     * 日志行巡查记录列表
     */
    public static final int PATROL_RECORD = 40013;
    /**
     * 日志被批示列表
     */
    public static final int DAILY_WRITTEN = 40014;
    /**
     * 我的河段列表
     */
    public static final int MY_REACH_LIST = 40015;
    /**
     * 根据河段获取公示牌起点，中点，终点
     */
    public static final int REACH_POINT = 40016;
    /**
     * 根据河段获取公示牌信息
     */
    public static final int REACH_TAG = 40017;

    /**
     * 更新头像
     */
    public static final int UPLOAD_HEAD = 40018;

    /**
     * 获取用户所在行政区域的子区域列表
     */
    public static final int MEETING_REGION = 40019;

    /**
     * 获取指定区域的总河长
     */
    public static final int MEETING_REGION_CHAIRMAN = 40020;

    /**
     * 微信公众号微巡查信息
     */
    public static final int MICRO_REGION_INFO = 40021;

    /**
     * 微信公众号微巡查信息明细
     */
    public static final int MICRO_REGION_DATA = 40022;

    /**
     * 简易版河段列表
     */
    public static final int SIMPLE_REACH = 40023;

    /**
     * 河长工作台，最近一个月下级河长参加巡查次数
     */
    public static final int LOWER_RIVER_PATROL = 40024;

    /**
     * 河长工作台，我的河段事件情况
     */
    public static final int MY_REACH_EVENT = 40025;

    /**
     * 河长工作台，本月事件处置情况
     */
    public static final int LOWER_RIVER_EVENT = 40026;

    /**
     * 河长工作台，上个月水质达标情况
     */
    public static final int LOWER_WATER_PASSRATE = 40027;

    /**
     * 河长工作台，微巡查信息
     */
    public static final int BAD_WATER_MASSAGE = 40028;

    /**
     * 河长工作台，事件办理情况
     */
    public static final int EVENT_DEAL_STATUTION = 40029;

    /**
     * 监控图片和视频
     */
    public static final int CCTV_REGION_DATA = 40030;

    /**
     * 河长工作台，更多信息，编辑个人信息
     */
    public static final int MORE_SELF_INFO_EDIT = 40031;

    /**
     * 河长工作台，更多信息，修改个人密码
     */
    public static final int MORE_SELF_PASSWORD_EDIT = 40032;

    /**
     * 河长工作台，重点项目推进情况
     */
    public static final int PROJECT_PROCESS = 40033;

    /**
     * 河长工作台，纠纷统计信息
     */
    public static final int COMPLAINTS_STATISTICS = 40034;

    /**
     * 用户权限过滤
     */
    public static final int GET_PERMISSIONS = 40035;

    /**
     * 获取用户分区数据
     */
    public static final int GET_SECTION_DATA = 40036;

    /**
     * 河长工作台，纠纷办理情况
     */
    public static final int FEED_BACK_PROCESS = 40037;

    /**
     * 获取用户分区数据详情
     */
    public static final int GET_SECTION_QUALITY_DATA = 40038;

    /**
     * 获取项目数据
     */
    public static final int GET_PROJECTS_DATA = 40039;

    /**
     * 获取基本信息
     */
    public static final int GET_PROJECTS_DATA_BASE = 40040;

    /**
     * 获取离线地图
     */
    public static final int OFFLINE_MAP_GET_RESULT = 40041;

    /**
     * 获取项目督查信息
     */
    public static final int GET_PROJECTS_DATA_OVERSEE = 40042;

    /**
     * 获取职责信息
     */
    public static final int GET_PROJECTS_DATA_MISSION = 40043;

    /**
     * 获取巡查本详情
     */
    public static final int DAILY_BY_ID = 40043;

    /**
     * 获取我的河段信息
     */
    public static final int GET_MYREACH_INFO = 40044;

    /**
     * 获取音频信息
     */
    public static final int PATROL_AUDIO = 40045;

    /**
     * 获取视频信息
     */
    public static final int PATROL_VIDEO = 40046;

    /**
     * 河长工作台 区域项目信息
     */
    public static final int GET_MYREGION_PROJECTS_DATA = 40047;

    /**
     * 河长工作台 区域断面水质信息
     */
    public static final int GET_MYREGION_SECTIONQUALITY_DATA = 40048;

    /**
     * 河长工作台 登陆用户信息
     */
    public static final int UPLOAD_USERINFO = 40049;

    /**
     * 获取河长下级列表信息
     */
    public static final int GET_CHAIRMAN_CALL = 40050;

    /**
     * 获取电子考核表信息
     */
    public static final int GET_ELECTROINC_INFO = 40051;

    /**
     * 获取下级河长信息
     */
    public static final int GET_RIVERCHAIRMAN_INFO = 40052;

    /**
     * 获取事件处理信息
     */
    public static final int GET_EVENTHANDSITUATION_INFO = 40053;

    /**
     * 获取河长档案信息
     */
    public static final int GET_RIVERDOC_INFO = 40054;

    /**
     * 获取城市统计信息
     */
    public static final int GET_CITY_PROJECT_INFO = 40055;

    /**
     * 获取河道质量信息
     */
    public static final int GET_REACHQUALITY_INFO = 40056;

    /**
     * 获取分级河长河道项目信息
     */
    public static final int GET_PROJECTFORCOUNTY_INFO = 40057;

    /**
     * 获取手机验证码
     */
    public static final int GET_PHONECODE_INFO = 40058;

    /**
     * 重置密码
     */
    public static final int RESET_USER_PASSWORD = 40059;

    /**
     * 获取用户登陆账号
     */
    public static final int GET_USER_ACCOUNT = 40060;

    /**
     * 验证登陆
     */
    public static final int GET_SINGLE_LOGIN = 40061;

    /**
     * 我所在区域的河段（督查巡河）
     */
    public static final int MY_REGION_REACH_LIST = 40061;

    /**
     * 获取区县单次巡查情况
     */
    public static final int GET_REACH_POINT = 40062;

    /**
     * 获取巡检排名信息
     */
    public static final int GET_CHAIRMAN_RANKING_INFO = 40063;

    /**
     * 获取巡检排名信息
     */
    public static final int GET_CHAIRMAN_PATROLRANKS = 40064;

    /**
     * 上报坐标位置
     */
    public static final int UPLOAD_USERLOCATE = 40065;

    /**
     * 获取系统配置
     */
    public static final int GET_SYSTEM_CONFIG = 40066;

    /**
     * 用户在线
     */
    public static final int REGISTER_USER_ONLINE = 40067;

    /**
     * 用户下线
     */
    public static final int CANCEL_USER_OFFLINE = 40068;

    /**
     * 系统时间
     */
    public static final int SYSTEM_SERVER_TIME = 80000;

    /**
     * Session key shared by every request: getUrl appends it as the key query parameter and
     * several POST bodies include it. It is read inside each worker task when the URL is built,
     * not when the public method is called, so a later initKey also affects tasks still waiting in
     * the executor.
     */
    private static String KEY = "";
    private static Dialog mDialog;

    static {
        //将fastjson的序列化时间格式改为yyyyMMddHHmmss
        JSON.DEFFAULT_DATE_FORMAT = "yyyyMMddHHmmss";
    }


    /**
     * Only static members are used, so the private constructor keeps the class from being
     * instantiated.
     */
    private DataHelper() {
    }

    /**
     * 初始化KEY
     *
     * @param key KEY
     */
    public static void initKey(String key) {
        // Stores the key without checking it; every request built after this call, on any thread,
        // uses the new value.
        KEY = key;
    }

    /***
     * 验证网络连接
     *
     * @return
     */
    public static boolean checkNetwork() {

        // Submits the probe to the shared executor and then blocks the calling thread until it
        // finishes, so calling this on the main thread stalls that thread for as long as the
        // request takes.
        Future<String> future =
                ToolUtil.executorService.submit(new Callable<String>() {

                    @Override
                    public String call() throws Exception {

                        // Uses the 10000 ms variant of doGet, applied to both the connect and the
                        // read timeout, so a stalled server can hold the caller for roughly 20
                        // seconds before the probe ends with the failure body.
                        return doGet(getUrl("/system/network").toString(), 10000);
                    }

                });

        // Polls isDone every 100 ms instead of blocking in get. An interrupt during the sleep is
        // only logged and the loop keeps waiting, so interrupting the caller does not end the
        // wait.
        while (true) {
            if (future.isDone()) {
                break;
            } else {
                try {
                    // sleep is static, so this pauses the current thread whichever instance it is
                    // called through.
                    Thread.currentThread().sleep(100L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        String result;
        try {
            // The future is already done here, so get returns at once. The network counts as
            // reachable only when the whole response body equals "success" exactly; the failure
            // body or any other text yields false.
            result = future.get();
            return SUCCESS.equals(result);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        // Reached when get throws, for example when the task itself threw, so those cases also
        // report no network.
        return false;
    }


    /**
     * 获取服务器当前时间
     */
    public static void serverTime(final Message message) {
        // Pattern shared by every asynchronous call below: the work runs on an executor thread,
        // and the Message is filled there and delivered through sendToTarget. The Message must
        // therefore have a target Handler, and it should not be reused until it has been handled.
        // If parsing the reply throws, the exception stays inside the executor's Future and the
        // Message is never sent.
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                message.what = SYSTEM_SERVER_TIME;
                // On success obj is the server time as a Long; on failure obj is the server's
                // message string.
                ResultOne.fromJson(doGet(getUrl("/system/time").toString()), new TypeReference<ResultOne<Long>>() {
                }).fillMessage(message);
                message.sendToTarget();
            }
        });
    }

    /***
     * 上报坐标位置
     */
    public static void uploadUserLocate(final Message message, final String patrolid, final String longitude, final String latitude, final String locatetime, final String direction) {
        // Posts the position as a form body instead of a query string. patrolid, the coordinates,
        // the time and the direction are concatenated as given, without the URL encoding that
        // addUrlParam applies to GET parameters.
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                message.what = UPLOAD_USERLOCATE;
                // Goes to HOST_URLs directly rather than through getUrl, so the key travels in the
                // body; obj is the data string on success.
                ResultOne.fromJson(doPost(Config.HOST_URLs + "/patrol/locate", "key=" + KEY + "&patrolid=" + patrolid + "&longitude=" + longitude + "&latitude=" + latitude + "&locatetime=" + locatetime + "&direction=" + direction), new TypeReference<ResultOne<String>>() {
                }).fillMessage(message);
                message.sendToTarget();

            }
        });
    }

    /**
     * 获取日志统计信息
     */
    public static void dailyTotal(final Message message) {
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                message.what = DAILY_TOTAL;
                // Parsed as a single DailyTotal, so obj is one object, not a list.
                ResultOne.fromJson(doGet(getUrl("/logworklog/total").toString()), new TypeReference<ResultOne<DailyTotal>>() {
                }).fillMessage(message);
                message.sendToTarget();
            }
        });
    }

    /**
     * 获取日志列表
     *
     * @param message 消息
     * @param all     是否批阅
     * @param rows    行数
     * @param page    页号
     */
    public static void dailyList(final Message message, final int all, final int rows,
                                 final int page) {
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                message.what = PATROL_LOG;
                // Example: all=1, rows=20, page=2 builds HOST_URLs + "/logworklog/list?key=" + KEY
                // + "&commentFlag=1&pageSize=20&pageNum=2". This works because getUrl already ends
                // with the key and addUrlParam prefixes every pair with an ampersand.
                StringBuffer sb = getUrl("/logworklog/list");
                addUrlParam(sb, "commentFlag", all);
                addUrlParam(sb, "pageSize", rows);
                addUrlParam(sb, "pageNum", page);
                // ResultMore, so on success obj is a List of Daily for the requested page.
                ResultMore.fromJson(doGet(sb.toString()),
                        new TypeReference<ResultMore<Daily>>() {
                        }).fillMessage(message);
                message.sendToTarget();
            }
        });
    }

    /**
     * 获取日志图片列表
     */
    public static void dailyPhotoList(final Message message, final String worklogid) {
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                message.what = PATROL_PHOTO;
                StringBuffer sb = getUrl("/logworklog/photo");
                // The id is URL-encoded by addUrlParam; a null id is sent as the text "null"
                // rather than being left out.
                addUrlParam(sb, "worklogid", worklogid);
                ResultMore.fromJson(doGet(sb.toString()),
                        new TypeReference<ResultMore<PhotoInfo>>() {
                        }).fillMessage(message);
                message.sendToTarget();
            }
        });
    }

    /**
     * 获取日志音频列表
     */
    public static void dailyAudioList(final Message message, final String worklogid) {
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                message.what = PATROL_AUDIO;
                // This endpoint and the video one take the parameter as worklogId with a capital
                // I, while the photo and comment endpoints use worklogid; keep each spelling as it
                // stands.
                StringBuffer sb = getUrl("/logworklog/getWorklogAudio");
                addUrlParam(sb, "worklogId", worklogid);
                ResultMore.fromJson(doGet(sb.toString()),
                        new TypeReference<ResultMore<AudioInfo>>() {
                        }).fillMessage(message);
                message.sendToTarget();
            }
        });
    }

    /**
     * 获取日志视频列表
     */
    public static void dailyVideoList(final Message message, final String worklogid) {
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                message.what = PATROL_VIDEO;
                StringBuffer sb = getUrl("/logworklog/getWorklogVedio");
                addUrlParam(sb, "worklogId", worklogid);
                ResultMore.fromJson(doGet(sb.toString()),
                        new TypeReference<ResultMore<VideoInfo>>() {
                        }).fillMessage(message);
                message.sendToTarget();
            }
        });
    }

    /**
     * 获取日志批注列表
     */
    public static void dailyCommentList(final Message message, final String worklogid) {
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                message.what = PATROL_COMMENT;
                StringBuffer sb = getUrl("/logworklog/comment");
                addUrlParam(sb, "worklogid", worklogid);
                // Logs the full request URL, including the key, at warning level before sending
                // it.
                Log.w("日志批示", sb.toString());
                ResultMore.fromJson(doGet(sb.toString()),
                        new TypeReference<ResultMore<DailyComment>>() {
                        }).fillMessage(message);
                message.sendToTarget();
            }
        });
    }

    /**
     * 批示/被批示
     */
    public static void dailyWrittenList(final Message message) {
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                message.what = DAILY_WRITTEN;
                // obj is the raw data string on success; nothing parses it further here.
                ResultOne.fromJson(doGet(getUrl("/logworklog/written").toString()), new TypeReference<ResultOne<String>>() {
                }).fillMessage(message);
                message.sendToTarget();
            }
        });
    }

    /**
     * 获取巡查本详情
     */
    public static void dailyById(final Message message, final String id) {
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                message.what = DAILY_BY_ID;
                StringBuffer sb = getUrl("/logworklog/findbyid");
                addUrlParam(sb, "worklogid", id);
                // Kept in a local variable, unlike the other calls, because the parsed Daily is
                // changed before it is handed to fillMessage.
                ResultOne<Daily> result = ResultOne.fromJson(doGet(sb.toString()), new TypeReference<ResultOne<Daily>>() {
                });
                // data is null on a failure reply or when the server omits it, so the fields are
                // set only on an actual Daily.
                if (result.data != null) {
                    // Overwrites state with 2 and patrolstate with the uploaded text on the
                    // downloaded record, whatever the server reply held in those fields.
                    result.data.setState(2);
                    result.data.setPatrolstate("已上传");
                }
                result.fillMessage(message);
                message.sendToTarget();
            }
        });
    }

    /**
     * 获取巡查河段
     *
     * @param message 消息
     */
    public static void patrolReachList(final Message message, final String userId, final int level) {
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                message.what = PATROL_REACH;
                // Builds the URL by hand. No key parameter is added and userId is concatenated
                // without encoding, so only the space replacement inside doGet touches it; level
                // is sent under the name grade.
                String data = doGet(Config.HOST_URLs + "/watersource/v1/reach/findReachAndUser?userId=" + userId + "&grade=" + level);
                ResultMore<Reach> result;
                // An exact match means doGet failed, so the failure body is not parsed. The result
                // built here has no message, so fillMessage sets arg1 to 0 and leaves obj null.
                if (RESULT_FAILURE.equals(data)) {
                    result = new ResultMore<>();
                    result.result = FAILURE;
                } else {

                    result = ResultMore.fromJson(data,
                            new TypeReference<ResultMore<Reach>>() {
                            });
                }
                // For a parsed reply this reports the server's own result, so any result other
                // than "success" also gives arg1 0.
                result.fillMessage(message);
                message.sendToTarget();
            }
        });
    }

    /**
     * 获取天气
     *
     * @param message 消息
     * @param area    区域
     */
    public static void weather(final Message message, final String area) {
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                message.what = WEATHER;
                StringBuffer sb = getUrl("/logworklog/weather");
                // area is URL-encoded; obj is one Weather object on success.
                addUrlParam(sb, "area", area);
                ResultOne.fromJson(doGet(sb.toString()), new TypeReference<ResultOne<Weather>>() {
                }).fillMessage(message);
                message.sendToTarget();
            }
        });
    }

    /**
     * 查询排放口列表
     */
    public static void outfallList(final Message message, final String reachid) {
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                message.what = OUTFALL_LIST;
                StringBuffer sb = getUrl("/outfall");
                addUrlParam(sb, "reachid", reachid);
                // Logs the URL, including the key, at warning level.
                Log.w("===outfallList=======", sb + "");
                ResultMore.fromJson(doGet(sb.toString()),
                        new TypeReference<ResultMore<Outfall>>() {
                        }).fillMessage(message);
                message.sendToTarget();
            }
        });
    }

    /**
     * 查询日志分析排放口列表
     */
    public static void logOutfallList(final Message message, final String worklogid) {
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                message.what = OUTFALL_LOG;
                StringBuffer sb = getUrl("/outfall/worklog");
                addUrlParam(sb, "worklogid", worklogid);
                // Returns the same Outfall type as outfallList, but filtered by log id instead of
                // reach id; the URL with the key is logged as well.
                Log.w("获取排放口", sb.toString());
                ResultMore.fromJson(doGet(sb.toString()),
                        new TypeReference<ResultMore<Outfall>>() {
                        }).fillMessage(message);
                message.sendToTarget();
            }
        });
    }

    /**
     * 获取检查项列表
     */
    public static void checkitemList(final Message message) {
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                message.what = PATROL_CHECKITEM;
                StringBuffer sb = getUrl("/v1/logCheckItem/list");
                // The request is sent before the URL is logged, so the log line appears only after
                // the request has finished or failed.
                String result = doGet(sb.toString());
                Log.w("======内容======", sb.toString());
                ResultMore.fromJson(result, new TypeReference<ResultMore<Checkitem>>() {
                }).fillMessage(message);
                message.sendToTarget();
            }
        });
    }

    /**
     * 获取河段事件列表
     */
    public static void reachEventList(final Message message, final String reachid) {
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                message.what = PATROL_REACH_EVENT;
                StringBuffer sb = getUrl("/event/reach");
                addUrlParam(sb, "reachid", reachid);
                // obj is a List of Event for the reach; patrolEventList returns the same type
                // filtered by log id.
                ResultMore.fromJson(doGet(sb.toString()),
                        new TypeReference<ResultMore<Event>>() {
                        }).fillMessage(message);
                message.sendToTarget();
            }
        });
    }

    /**
     * 查询日志分析事件列表
     */
    public static void patrolEventList(final Message message, final String worklogid) {
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                message.what = PATROL_EVENT;
                StringBuffer sb = getUrl("/event/wroklog");
                addUrlParam(sb, "worklogid", worklogid);
                ResultMore.fromJson(doGet(sb.toString()),
                        new TypeReference<ResultMore<Event>>() {
                        }).fillMessage(message);
                message.sendToTarget();
            }
        });
    }

    /**
     * 查询日志分析巡查记录列表
     */
    public static void patrolRecordList(final Message message, final String worklogid) {
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                message.what = PATROL_RECORD;
                StringBuffer sb = getUrl("/patrol/get");
                addUrlParam(sb, "worklogid", worklogid);
                // obj is a List of TrailRecord belonging to that log.
                ResultMore.fromJson(doGet(sb.toString()),
                        new TypeReference<ResultMore<TrailRecord>>() {
                        }).fillMessage(message);
                message.sendToTarget();
            }
        });
    }

    /**
     * 获取我的河段
     *
     * @param message 消息
     * @param level   级别
     */
    public static void myReachList(final Message message, final int level) {
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                message.what = MY_REACH_LIST;
                StringBuffer sb = getUrl("/reach/my");
                // level is sent as decimal text; for example, level 2 appends "&level=2".
                addUrlParam(sb, "level", level);
                String result = doGet(sb.toString());
                // Logs the raw response at error level. doGet never returns null, because result
                // starts as the failure body and is only replaced by the read content.
                Log.e("----获取河道---", result);
                ResultMore.fromJson(result, new TypeReference<ResultMore<Reach>>() {
                }).fillMessage(message);
                message.sendToTarget();
            }
        });
    }

    /**
     * 获取我所在区域（及下级区域）的河段
     *
     * @param message 消息
     */
    public static void getReachListInMyRegion(final Message message) {
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                message.what = MY_REGION_REACH_LIST;
                // regionCode comes from the logged-in user held by ApplicationEx, so this must run
                // after a user is stored there. A null user throws inside the task, and then no
                // Message is sent.
                StringBuffer sb = getUrl("/watersource/v1/reachChairMan/queryPatrol");
                addUrlParam(sb, "regionCode", ApplicationEx.getInstance().getLoginUser().getRegionId());
                addUrlParam(sb, "name", "");
                // The reply wraps the reaches in a CommonEntity, so it is parsed as a ResultOne of
                // that wrapper.
                ResultOne<CommonEntity<Reach>> result = ResultOne.fromJson(doGet(sb.toString()),
                        new TypeReference<ResultOne<CommonEntity<Reach>>>() {
                        });
                result.fillMessage(message);
                // On success obj is replaced by the inner list, so the Handler receives a List of
                // Reach rather than the wrapper; on failure obj keeps the server message.
                if (isOk(message)) {
                    message.obj = result.data.getList();
                }
                message.sendToTarget();
            }
        });
    }

    /**
     * 获取"公示牌、旗帜"
     */
    public static void ReachsTag(final Message message, String type, String reachid) {

        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                message.what = REACH_TAG;
                StringBuffer sb = getUrl("/tag/publicitycard");
                // Only reachid reaches the server, under the name reach; the type argument is not
                // sent.
                addUrlParam(sb, "reach", reachid);
                String result = doGet(sb.toString());
                Log.w("==获取河段的公示牌道=", sb.toString());
                ResultMore.fromJson(result, new TypeReference<ResultMore<Component>>() {
                }).fillMessage(message);
                message.sendToTarget();
            }
        });

    }

    /**
     * 获取河流"公示牌、经纬度"
     */
    public static void ReachPoint(final Message message, String type, String reachid) {

        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                message.what = REACH_POINT;
                StringBuffer sb = getUrl("/reach/points");
                addUrlParam(sb, "reach", reachid);
                // The points arrive as one data string, which is left unparsed for the caller.
                ResultOne.fromJson(doGet(sb.toString()), new TypeReference<ResultOne<String>>() {
                }).fillMessage(message);
                message.sendToTarget();
            }
        });

    }

    /**
     * 获取会议的行政区划分级
     */
    public static void getMeetingRegionChildren(final Message message, final String regionid) {
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                message.what = MEETING_REGION;
                StringBuffer sb = getUrl("/adminregion/children");
                // obj is a List of AdminRegion children of the given region on success.
                addUrlParam(sb, "region", regionid);
                ResultMore.fromJson(doGet(sb.toString()),
                        new TypeReference<ResultMore<AdminRegion>>() {
                        }).fillMessage(message);
                message.sendToTarget();
            }
        });
    }

    /**
     * 获取会议的行政区划河长
     */
    public static void getMeetingRegionChairman(final Message message, final String regionid) {
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                message.what = MEETING_REGION_CHAIRMAN;
                StringBuffer sb = getUrl("/user/region");
                // Uses the same region parameter; the result is a List of User.
                addUrlParam(sb, "region", regionid);
                ResultMore.fromJson(doGet(sb.toString()),
                        new TypeReference<ResultMore<User>>() {
                        }).fillMessage(message);
                message.sendToTarget();
            }
        });
    }

    /**
     * 上传头像，成功后在消息中放置服务器返回的data
     *
     * @param message 消息
     * @param path    图片路径
     */
    public static void uploadHead(final Message message, String path) {
        // Unlike the other calls, this does not use the executor. The xUtils HttpUtils from
        // ApplicationEx sends the multipart request and calls one of the two callbacks, and each
        // callback sends the Message once.
        message.what = UPLOAD_HEAD;
        HttpUtils http = ApplicationEx.getInstance().getHttpUtils();
        StringBuffer sb = getUrl("/user/photo");
        RequestParams params = new RequestParams();
        params.addBodyParameter("key", KEY);
        // getPhotoFile returns null for a null or empty path, and that null is passed on as the
        // file part.
        params.addBodyParameter("photo", getPhotoFile(path), "image/jpg");
        http.send(HttpRequest.HttpMethod.POST, sb.toString(), params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                if (msg != null) {
                    System.out.println(msg.toString());
                }
                // On failure arg1 is 0 and obj keeps whatever the caller set; only the error text
                // is printed.
                message.arg1 = 0;
                message.sendToTarget();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Starts from failure and switches to 1 only when the body contains "success"
                // anywhere, a looser test than the exact match in fillMessage.
                message.arg1 = 0;
                if (responseInfo != null && responseInfo.result.indexOf(SUCCESS) > -1) {
                    message.arg1 = 1;
                    try {
                        // obj becomes the data field as a string; if the body is not a JSON object
                        // with a data key, arg1 drops back to 0.
                        String data = new JSONObject(responseInfo.result).getString("data");
                        message.obj = data;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        message.arg1 = 0;
                    }
                }
                message.sendToTarget();
            }
        });
    }

    /**
     * 获取公众号微巡查信息
     */
    public static void getMicroRegionInfo(Message message, long regionid) {

        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                // region is a long here and is sent as its decimal text; obj is one
                // MicroRegionInfo.
                message.what = MICRO_REGION_INFO;
                StringBuffer sb = getUrl("/micro/total");
                addUrlParam(sb, "region", regionid);
                ResultOne.fromJson(doGet(sb.toString()),
                        new TypeReference<ResultOne<MicroRegionInfo>>() {


                        }).fillMessage(message);
                message.sendToTarget();
            }
        });
    }

    /**
     * 获取公众号微巡查数据
     *
     * @param message
     * @param region
     */
    public static void getMicroRegionData(Message message, long region) {

        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                // Same region encoding as getMicroRegionInfo; obj is one MicroRegionData object.
                message.what = MICRO_REGION_DATA;
                StringBuffer sb = getUrl("/micro/my");
                addUrlParam(sb, "region", region);
                ResultOne.fromJson(doGet(sb.toString()),
                        new TypeReference<ResultOne<MicroRegionData>>() {


                        }).fillMessage(message);
                message.sendToTarget();
            }
        });
    }

    /**
     * 获取监控数据
     *
     * @param message
     * @param region
     */
    public static void getCctvRegionData(Message message, int type, long region) {

        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                message.what = CCTV_REGION_DATA;
                StringBuffer sb = getUrl("/media/video");
                // type and region are both appended as numbers; obj is a List of Cctv.
                addUrlParam(sb, "type", type);
                addUrlParam(sb, "region", region);
                ResultMore.fromJson(doGet(sb.toString()),
                        new TypeReference<ResultMore<Cctv>>() {


                        }).fillMessage(message);
                message.sendToTarget();
            }
        });
    }

    /**
     * 编辑个人信息
     *
     * @param message
     * @param telephone
     * @param cellPhone
     */
    public static void selfInfoEdit(Message message, String telephone, String cellPhone) {

        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                message.what = MORE_SELF_INFO_EDIT;
                StringBuffer sb = getUrl("/user/edit");
                // Both numbers are URL-encoded into the query. The reply is parsed as a list of
                // User, so on success obj is a List.
                addUrlParam(sb, "telephone", telephone);
                addUrlParam(sb, "cellphone", cellPhone);
                ResultMore.fromJson(doGet(sb.toString()),
                        new TypeReference<ResultMore<User>>() {


                        }).fillMessage(message);
                message.sendToTarget();
            }
        });

    }

    /**
     * 修改个人密码
     *
     * @param message
     * @param oldPwd
     * @param newPwd
     */
    public static void selfPasswordEdit(Message message, String oldPwd, String newPwd) {

        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                message.what = MORE_SELF_PASSWORD_EDIT;
                StringBuffer sb = getUrl("/user/pwd");
                // Both values are URL-encoded and sent in the query of a GET like every other
                // parameter; on success obj is a List of User as parsed.
                addUrlParam(sb, "oldPwd", oldPwd);
                addUrlParam(sb, "newPwd", newPwd);
                ResultMore.fromJson(doGet(sb.toString()),
                        new TypeReference<ResultMore<User>>() {


                        }).fillMessage(message);
                message.sendToTarget();
            }
        });

    }

    /**
     * 获取离线地图
     *
     * @param message
     */
    public static void getOfflineMap(Message message) {
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                message.what = OFFLINE_MAP_GET_RESULT;
                // The path has no leading slash; getUrl inserts one, so the request still goes to
                // HOST_URLs + "/map/mapVersion?key=" + KEY.
                StringBuffer sb = getUrl("map/mapVersion");
                String result = doGet(sb.toString());
                Log.e("----", "run: " + sb.toString());
                // Both the URL and the response are logged at error level on every call.
                Log.e("----", "run: " + result);
                // obj is a List of RegionMap entries on success.
                ResultMore.fromJson(result, new TypeReference<ResultMore<RegionMap>>() {
                }).fillMessage(message);
                message.sendToTarget();

            }
        });

    }

    /**
     * 获取简易版河段列表
     */
    public static void getSimpleReach(final Message message, final long timestamp) {
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                message.what = SIMPLE_REACH;
                StringBuffer sb = getUrl("/logworklog/simple_reach");
                // timestamp is a long and is sent as its decimal text.
                addUrlParam(sb, "timestamp", timestamp);
                ResultMore.fromJson(doGet(sb.toString()),
                        new TypeReference<ResultMore<Reach>>() {
                        }).fillMessage(message);
                message.sendToTarget();
            }
        });
    }

    /**
     * 获取最近一个月下级河长的参加巡查次数 *
     */
    public static void getSubPatrolTimes(final Message message, final String topDate, final String lastDate) {
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                message.what = LOWER_RIVER_PATROL;
                StringBuffer sb = getUrl("/workbench/lowerRiverPatrol");
                // Both bounds are passed through as the caller formatted them and are URL-encoded.
                addUrlParam(sb, "topDate", topDate);
                addUrlParam(sb, "lastDate", lastDate);
                ResultOne.fromJson(doGet(sb.toString()),
                        new TypeReference<ResultOne<Statistics>>() {
                        }).fillMessage(message);
                message.sendToTarget();
            }
        });
    }

    /**
     * 获取我的河段事件情况
     */
    public static void getSubPatrolEvent(final Message message, final String topDate) {
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                message.what = MY_REACH_EVENT;
                StringBuffer sb = getUrl("/workbench/myReachEvent");
                addUrlParam(sb, "topDate", topDate);
                ResultOne.fromJson(doGet(sb.toString()),
                        new TypeReference<ResultOne<Statistics>>() {
                        }).fillMessage(message);
                message.sendToTarget();
            }
        });
    }

    /**
     * 获取最近一个月河道事件处理情况
     */
    public static void getCurrentMonthEventDeal(final Message message, final
    String rangeDate) {
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                // obj is a single Statistics object, the same type used by several workbench
                // calls; only the what code tells the Handler which call it belongs to.
                message.what = LOWER_RIVER_EVENT;
                StringBuffer sb = getUrl("/workbench/lowerRiverEvent");
                addUrlParam(sb, "rangeDate", rangeDate);
                ResultOne.fromJson(doGet(sb.toString()),
                        new TypeReference<ResultOne<Statistics>>() {
                        }).fillMessage(message);
                message.sendToTarget();
            }
        });
    }

    /**
     * 获取上个月水质达标情况
     */
    public static void getLastMonthStandardRate(final Message message, final String lastDate) {
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                message.what = LOWER_WATER_PASSRATE;
                StringBuffer sb = getUrl("/workbench/lowerWaterPassRate");
                addUrlParam(sb, "lastDate", lastDate);
                // This endpoint's data comes back as an unparsed string.
                ResultOne.fromJson(doGet(sb.toString()),
                        new TypeReference<ResultOne<String>>() {
                        }).fillMessage(message);
                message.sendToTarget();
            }
        });
    }

    /**
     * 获取微巡查信息
     */
    public static void getMicroChairmanInfo(final Message message, final long topDate, final long lastDate) {
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                message.what = BAD_WATER_MASSAGE;
                StringBuffer sb = getUrl("/workbench/badWaterMassage");
                // Unlike the other workbench calls, these two bounds are longs and are sent as
                // decimal text.
                addUrlParam(sb, "topDate", topDate);
                addUrlParam(sb, "lastDate", lastDate);
                ResultOne.fromJson(doGet(sb.toString()),
                        new TypeReference<ResultOne<MicroChariman>>() {
                        }).fillMessage(message);
                message.sendToTarget();
            }
        });
    }

    /**
     * 获取事件处理情况
     */
    public static void getEventDealInfo(final Message message, final String rangeDate) {
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                message.what = EVENT_DEAL_STATUTION;
                StringBuffer sb = getUrl("/workbench/eventDealStatution");
                addUrlParam(sb, "rangeDate", rangeDate);
                ResultOne.fromJson(doGet(sb.toString()),
                        new TypeReference<ResultOne<Statistics>>() {
                        }).fillMessage(message);
                message.sendToTarget();
            }
        });

    }

    /**
     * 获取重点项目推进情况
     */
    public static void getImportantProjectInfo(final Message message) {
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                message.what = PROJECT_PROCESS;
                // No parameters besides the key; obj is one Statistics object.
                ResultOne.fromJson(doGet(getUrl("/workbench/projectProcess").toString()), new TypeReference<ResultOne<Statistics>>() {
                }).fillMessage(message);
                message.sendToTarget();
            }
        });

    }

    /**
     * 获取纠纷统计信息
     */
    public static void getComplaintsStatisticsInfo(final Message message) {
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                message.what = COMPLAINTS_STATISTICS;
                // This workbench endpoint returns a list, so obj is a List of Statistics rather
                // than one object.
                ResultMore.fromJson(doGet(getUrl("/workbench/complaintsStatisticsLead").toString()), new TypeReference<ResultMore<Statistics>>() {
                }).fillMessage(message);
                message.sendToTarget();
            }
        });

    }

    /**
     * 纠纷办理情况
     */
    public static void getFeedBackProcessInfo(final Message message) {
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                message.what = FEED_BACK_PROCESS;
                // The data comes back as a plain string for the caller to interpret.
                ResultOne.fromJson(doGet(getUrl("/workbench/feedbackProcess").toString()),
                        new TypeReference<ResultOne<String>>() {
                        }).fillMessage(message);
                message.sendToTarget();
            }
        });

    }

    /**
     * 权限过滤
     */
    public static void getPermissions(final Message message, String key) {

        ToolUtil.executorService.submit(new Runnable() {

            @Override
            public void run() {
                message.what = GET_PERMISSIONS;

                // Builds the URL by hand with the key argument instead of the stored KEY,
                // concatenated without encoding.
                ResultMore.fromJson(doGet(new StringBuffer().append(Config.HOST_URLs).append("/workbench/permissions?key=" + key).toString()),
                        new TypeReference<ResultMore<Permissions>>() {
                        }).fillMessage(message);

                message.sendToTarget();
            }
        });

    }

    /**
     * 获取断面质量信息
     *
     * @param message
     * @param id
     * @param type
     * @param size
     */
    public static void getSectionQualityData(Message message, String id, String type, String size) {
        ToolUtil.executorService.submit(new Runnable() {

            @Override
            public void run() {
                message.what = GET_SECTION_QUALITY_DATA;

                StringBuffer sb = getUrl("/section/data");
                // All three values are strings; a null one is sent as the literal text "null".
                addUrlParam(sb, "id", id);
                addUrlParam(sb, "type", type);
                addUrlParam(sb, "size", size);

                ResultMore.fromJson(doGet(sb.toString()),
                        new TypeReference<ResultMore<WaterQuality>>() {


                        }).fillMessage(message);

                message.sendToTarget();
            }
        });
    }

    /**
     * 获取用户的分区
     *
     * @param message
     */
    public static void getSectionData(final Message message) {

        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                message.what = GET_SECTION_DATA;
                // obj is a List of Section for the current user.
                ResultMore.fromJson(doGet(getUrl("/workbench/userSection").toString()), new TypeReference<ResultMore<Section>>() {
                }).fillMessage(message);
                message.sendToTarget();

            }
        });
    }

    /***
     * 获取分区列表
     *
     * @param message
     */
    public static void getSectionList(Message message) {

        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                // Reports under the same what code as getSectionData, so one Handler case receives
                // both.
                message.what = GET_SECTION_DATA;
                StringBuffer sb = getUrl("/section");
                // Always asks for page 0 with a page size of 10; callers cannot choose another
                // page.
                addUrlParam(sb, "pageNum", "0");
                addUrlParam(sb, "pageSize", "10");
                addUrlParam(sb, "condition", "");

                ResultMore.fromJson(doGet(sb.toString()), new TypeReference<ResultMore<Section>>() {
                }).fillMessage(message);
                message.sendToTarget();
            }
        });
    }

    /***
     * 获取区域分区列表
     *
     * @param message
     */
    public static void getMyRegionSectionData(Message message) {
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                // obj is a List of Section for the user's region.
                message.what = GET_MYREGION_SECTIONQUALITY_DATA;
                ResultMore.fromJson(doGet(getUrl("/workbench/userRegionSection").toString()), new TypeReference<ResultMore<Section>>() {
                }).fillMessage(message);

                message.sendToTarget();
            }
        });
    }

    /**
     * 获取项目信息
     *
     * @param message
     */
    public static void getMyProjectsData(Message message) {

        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                message.what = GET_PROJECTS_DATA;
                // obj is a List of Project; getMyRegionProjectsData returns the same type for the
                // region.
                ResultMore.fromJson(doGet(getUrl("/workbench/myProjects").toString()), new TypeReference<ResultMore<Project>>() {
                }).fillMessage(message);
                message.sendToTarget();
            }
        });
    }

    /**
     * 获取项目信息
     *
     * @param message
     */
    public static void getMyRegionProjectsData(Message message) {

        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                message.what = GET_MYREGION_PROJECTS_DATA;
                ResultMore.fromJson(doGet(getUrl("/workbench/myRegionProject").toString()), new TypeReference<ResultMore<Project>>() {
                }).fillMessage(message);
                message.sendToTarget();
            }
        });
    }

    /**
     * 获取项目职责信息
     *
     * @param message
     */
    public static void getMyProjectsDataMission(Message message, String projectId) {

        ToolUtil.executorService.submit(
                new Runnable() {
                    @Override
                    public void run() {
                        message.what = GET_PROJECTS_DATA_MISSION;
                        StringBuffer sb = getUrl("/workbench/projectPlanDuty");
                        // projectId is URL-encoded; obj is a List of ProjectMission.
                        addUrlParam(sb, "projectId", projectId);
                        ResultMore.fromJson(doGet(sb.toString()), new TypeReference<ResultMore<ProjectMission>>() {
                        }).fillMessage(message);
                        message.sendToTarget();
                    }
                });
    }

    /**
     * 获取基本信息
     *
     * @param message
     */
    public static void getMyProjectsDataBase(Message message, String projectId) {
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                message.what = GET_PROJECTS_DATA_BASE;
                StringBuffer sb = getUrl("/workbench/projectBasisMsg");
                addUrlParam(sb, "projectId", projectId);
                // obj is a single ProjectBaseInfo for the project.
                ResultOne.fromJson(doGet(sb.toString()), new TypeReference<ResultOne<ProjectBaseInfo>>() {
                }).fillMessage(message);
                message.sendToTarget();
            }
        });
    }

    /**
     * 获取项目督查信息
     *
     * @param message
     */
    public static void getMyProjectsDataOverSee(Message message, String projectId) {
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                message.what = GET_PROJECTS_DATA_OVERSEE;
                StringBuffer sb = getUrl("/workbench/projectOverSee");
                addUrlParam(sb, "projectId", projectId);
                // obj is a single ProjectOverSeeInfo for the project.
                ResultOne.fromJson(doGet(sb.toString()), new TypeReference<ResultOne<ProjectOverSeeInfo>>() {
                }).fillMessage(message);
                message.sendToTarget();
            }
        });
    }

    /***
     * 获取河道详细信息
     *
     * @param message
     * @param reachId
     */
    public static void getMyReachInfo(Message message, String reachId) {

        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                message.what = GET_MYREACH_INFO;
                // Built by hand: only reachId is sent, unencoded, and no key parameter is added.
                ResultOne.fromJson(doGet(new StringBuffer()
                        .append(Config.HOST_URLs)
                        .append("/reach/reachDetail?reachId=" + reachId).toString()), new TypeReference<ResultOne<ReachDetail>>() {
                }).fillMessage(message);

                message.sendToTarget();
            }
        });

    }

    /****
     * 验证登陆
     *
     * @param message
     * @param userId
     * @param password
     */
    public static void getSingleLogin(Message message, String userId, String password) {
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                message.what = GET_SINGLE_LOGIN;
                StringBuffer sb = getUrl("/login/singleLogin");
                addUrlParam(sb, "userId", userId);
                // Both values are URL-encoded into the query. The reply is parsed as ReachDetail,
                // so on success obj has that type.
                addUrlParam(sb, "password", password);
                ResultOne.fromJson(doGet(sb.toString()), new TypeReference<ResultOne<ReachDetail>>() {
                }).fillMessage(message);
                message.sendToTarget();
            }
        });
    }

    /**
     * 获取下级河长信息
     */
    public static void getChildChairmanList(Message message, String reachId) {
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                message.what = GET_CHAIRMAN_CALL;
                StringBuffer sb = getUrl("/reach/findNextLevelReach");
                // The reach id is sent under the name id; obj is a List of ChairmanItem.
                addUrlParam(sb, "id", reachId);
                ResultMore.fromJson(doGet(sb.toString()), new TypeReference<ResultMore<ChairmanItem>>() {
                }).fillMessage(message);
                message.sendToTarget();
            }
        });
    }

    /**
     * 获取电子考核表信息
     *
     * @param message
     * @param assessTime
     */
    public static void getElectronicInfoList(Message message, String assessTime) {
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                message.what = GET_ELECTROINC_INFO;
                // Posted through doPost, so a non-200 status or an empty body becomes the failure
                // body; assessTime is concatenated unencoded.
                String result = doPost(Config.HOST_URLs + "/logworklog/findAssessUserByCondition", "key=" + KEY + "&assessTime=" + assessTime);
                ResultMore.fromJson(result, new TypeReference<ResultMore<Electronic>>() {
                }).fillMessage(message);
                message.sendToTarget();
            }
        });
    }

    /**
     * 获取河长总体信息
     */
    public static void getReachChairmanInfo(final Message message) {
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                message.what = GET_RIVERCHAIRMAN_INFO;
                // Posted through ToolUtil.getWebPostData with only the key in the body. What that
                // helper returns on error is decided there, not by doGet or doPost.
                String result = ToolUtil.getWebPostData(Config.HOST_URLs + "/reach/reachGeneral", "key=" + KEY);
                ResultOne.fromJson(result, new TypeReference<ResultOne<RiverChairmanInfo>>() {
                }).fillMessage(message);
                message.sendToTarget();
            }
        });

    }

    /**
     * 获取事件处理情况
     */
    public static void getEventHandSituationInfo(final Message message) {
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                message.what = GET_EVENTHANDSITUATION_INFO;
                // Uses the same POST helper and body; obj is one EventHandSituation.
                String result = ToolUtil.getWebPostData(Config.HOST_URLs + "/event/eventHandSituation", "key=" + KEY);
                ResultOne.fromJson(result, new TypeReference<ResultOne<EventHandSituation>>() {
                }).fillMessage(message);
                message.sendToTarget();
            }
        });

    }

    /**
     * 获取河长档案信息
     */
    public static void getRiverDocInfo(final Message message) {
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                message.what = GET_RIVERDOC_INFO;
                // ResultMore, so obj is a List of RiverDocInfo.
                String result = ToolUtil.getWebPostData(Config.HOST_URLs + "/reach/reachArchives", "key=" + KEY);
                ResultMore.fromJson(result, new TypeReference<ResultMore<RiverDocInfo>>() {
                }).fillMessage(message);
                message.sendToTarget();
            }
        });
    }

    /**
     * 获取项目统计详情
     */
    public static void getCityProjectInfo(final Message message) {
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                message.what = GET_CITY_PROJECT_INFO;
                // Same key-only POST; obj is a List of CityProjectInfo.
                String result = ToolUtil.getWebPostData(Config.HOST_URLs + "/pmProject/calculateProjectByRegionLevel", "key=" + KEY);
                ResultMore.fromJson(result, new TypeReference<ResultMore<CityProjectInfo>>() {
                }).fillMessage(message);
                message.sendToTarget();
            }
        });
    }

    /**
     * 获取河道质量信息
     */
    public static void getReachQualityInfo(final Message message) {
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                message.what = GET_REACHQUALITY_INFO;
                // Same key-only POST; obj is a List of ReachQuality.
                String result = ToolUtil.getWebPostData(Config.HOST_URLs + "/reach/reachQualityMsg", "key=" + KEY);
                ResultMore.fromJson(result, new TypeReference<ResultMore<ReachQuality>>() {
                }).fillMessage(message);
                message.sendToTarget();
            }
        });
    }

    /**
     * 获取分级河长河内项目信息
     */
    public static void getProjectForCountyInfo(final Message message) {
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                message.what = GET_PROJECTFORCOUNTY_INFO;
                // Same key-only POST; obj is a List of ProjectForCounty.
                String result = ToolUtil.getWebPostData(Config.HOST_URLs + "/pmProject/calculateProjectByRegionReturnOfClass", "key=" + KEY);
                ResultMore.fromJson(result, new TypeReference<ResultMore<ProjectForCounty>>() {
                }).fillMessage(message);
                message.sendToTarget();
            }
        });
    }

    /**
     * 更新用户信息
     *
     * @param message
     * @param phone
     * @param name
     * @param id
     */
    public static void uploadUserInfo(Message message, String phone, String name, String id) {
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                message.what = UPLOAD_USERINFO;
                StringBuffer sb = getUrl("/login/updateUserMsg");
                // The parameter names tellphone and idcard are sent exactly as written; the reply
                // is parsed as ReachDetail.
                addUrlParam(sb, "tellphone", phone);
                addUrlParam(sb, "name", name);
                addUrlParam(sb, "idcard", id);
                ResultOne.fromJson(doGet(sb.toString()), new TypeReference<ResultOne
                        <ReachDetail>>() {
                }).fillMessage(message);
                message.sendToTarget();
            }
        });
    }

    /**
     * 获取验证码
     */
    public static void getPhoneCode(Message message, String phone, String applied) {
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                message.what = GET_PHONECODE_INFO;
                // The body carries no key, only phone and applied, concatenated unencoded.
                String result = ToolUtil.getWebPostData(Config.HOST_URLs + "/login/code", "phone=" + phone + "&applied=" + applied);
                ResultOne.fromJson(result, new TypeReference<ResultOne
                        <String>>() {
                }).fillMessage(message);
                message.sendToTarget();
            }
        });
    }

    /***
     * 重置密码
     *
     * @param message
     */
    public static void resetUserPassword(Message message, String phone, String code) {
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                message.what = RESET_USER_PASSWORD;
                // As in getPhoneCode, the body carries only phone and code, with no key.
                String result = ToolUtil.getWebPostData(Config.HOST_URLs + "/login/resetPasswrod", "phone=" + phone + "&code=" + code);
                ResultOne.fromJson(result, new TypeReference<ResultOne
                        <String>>() {
                }).fillMessage(message);
                message.sendToTarget();
            }
        });
    }

    /**
     * 获取用户登陆账号
     */
    public static void getUserAccount(Message message, String phone) {
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                message.what = GET_USER_ACCOUNT;
                // Hand-built URL with only the phone number, unencoded and without the key.
                ResultOne.fromJson(doGet((Config.HOST_URLs + "/login/getUsernameByPhone?phone=" + phone).toString()), new TypeReference<ResultOne
                        <String>>() {
                }).fillMessage(message);
                message.sendToTarget();
            }
        });
    }


    /**
     * 获取区县级巡检情况
     */
    public static void getReachPoint(final Message message, final int level) {
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                message.what = GET_REACH_POINT;
                StringBuffer sb = getUrl("/logworklog/reach");
                addUrlParam(sb, "level", level);
                // geoNeed is always "Y"; only level comes from the caller.
                addUrlParam(sb, "geoNeed", "Y");
                ResultMore.fromJson(doGet(sb.toString()),
                        new TypeReference<ResultMore<Reach>>() {
                        }).fillMessage(message);
                message.sendToTarget();
            }
        });
    }

    /**
     * 获取河长巡检排名信息
     */
    public static void getChairmanRankingInfo(final Message message) {
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                message.what = GET_CHAIRMAN_RANKING_INFO;
                // No parameters besides the key; obj is one RankInfo.
                StringBuffer sb = getUrl("/logworklog/userPatrolRank");
                ResultOne.fromJson(doGet(sb.toString()),
                        new TypeReference<ResultOne<RankInfo>>() {
                        }).fillMessage(message);
                message.sendToTarget();
            }
        });
    }

    /**
     * 获取巡检排名信息
     */
    public static void getRankingInfos(final Message message, final int level) {
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                message.what = GET_CHAIRMAN_PATROLRANKS;
                StringBuffer sb = getUrl("/logworklog/patrolRanks");
                // obj is a List of RankPatrolInfo for the given level.
                addUrlParam(sb, "level", level);
                ResultMore.fromJson(doGet(sb.toString()),
                        new TypeReference<ResultMore<RankPatrolInfo>>() {
                        }).fillMessage(message);
                message.sendToTarget();
            }
        });
    }

    /**
     * 登记用户在线
     */
    public static void registerUserOnline(final Message message) {
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                message.what = REGISTER_USER_ONLINE;
                StringBuffer sb = getUrl("/patrol/online");
                // The reply is kept as an unparsed string; cancelUserOnline does the same for the
                // offline path.
                ResultOne.fromJson(doGet(sb.toString()),
                        new TypeReference<ResultOne<String>>() {
                        }).fillMessage(message);
                message.sendToTarget();
            }
        });
    }

    /**
     * 登记用户下线
     */
    public static void cancelUserOnline(final Message message) {
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                message.what = CANCEL_USER_OFFLINE;
                StringBuffer sb = getUrl("/patrol/offline");
                ResultOne.fromJson(doGet(sb.toString()),
                        new TypeReference<ResultOne<String>>() {
                        }).fillMessage(message);
                message.sendToTarget();
            }
        });
    }

    /***
     * 判断消息返回值是否为正确返回
     *
     * @param message
     *            消息
     */
    public static boolean isOk(Message message) {
        // fillMessage and uploadHead only write 0 or 1 into arg1, so 1 means the server reported
        // success. A Message that was never filled keeps whatever arg1 the caller gave it.
        return message.arg1 == 1;
    }

    /**
     * 生成服务地址
     *
     * @param path 路径
     */
    private static StringBuffer getUrl(String path) {
        // Base URL plus path plus key, always ending in a query string, which is why addUrlParam
        // can start every pair with an ampersand.
        StringBuffer sb = new StringBuffer();
        sb.append(Config.HOST_URLs);
        // Normalises the separator: "/reach/my" and "reach/my" both give HOST_URLs + "/reach/my".
        if (path.startsWith("/")) {
            sb.append(path);
        } else {
            sb.append("/");
            sb.append(path);
        }

        // KEY is appended as it is, without URLEncoder, unlike the values from addUrlParam.
        return sb.append("?").append("key=").append(KEY);
    }

    /**
     * 上传巡查轨迹信息
     */
    public static void uploadPatrolData(Context context, Daily daily) {

        // Runs synchronously on the caller's thread, not on the executor; a null log is ignored.
        if (daily == null) {

            return;
        }

        DbUtils db = ApplicationEx.getInstance().getDbUtils();

        try {

            // Posts to HOST_URLs3, a different base from every other call here.
            String url = Config.HOST_URLs3 + "/patrolMgr/v1/patrol/add";

            // Sends one POST per trail record. getTrailRecords is read again on every step, and a
            // null list throws into the catch below.
            for (int i = 0; i < daily.getTrailRecords().size(); i++) {
                TrailRecord trailRecord = daily.getTrailRecords().get(i);
                StringBuffer sb = new StringBuffer(1024);
                // The form body holds patrolId, workLogId, reachId, the begin and end points and
                // times, distance and duration, in that order. It ends with an ampersand so that
                // points can be appended last. The values are concatenated unencoded.
                sb.append("patrolId=").append(trailRecord.getId()).append("&").append("workLogId=").append(trailRecord.getWorkLogId())
                        .append("&").append("reachId=").append(daily.getReachid()).append("&").append("beginPoint=")
                        .append(trailRecord.getBeginPoint()).append("&").append("beginTime=").append(trailRecord.getStartTime())
                        .append("&").append("endPoint=").append(trailRecord.getEndPoint()).append("&")
                        .append("endTime=").append(trailRecord.getEndTime()).append("&").append("distance=")
                        .append(trailRecord.getDistance()).append("&").append("duration=").append(trailRecord.getDuration()).append("&");

                // Points come from the local database, filtered by recordId equal to this record's
                // id and ordered by id, so they are sent in the order they were stored.
                List<TrailPoint> trailPoints = db.findAll(Selector.from(TrailPoint.class).where("recordId", "=", trailRecord.getId()).orderBy("id"));

                String result = ToolUtil.getWebPostData(url, sb.append("points=").append(packageTrailPoints(trailPoints)).toString());
                // A reply containing "failure" anywhere is skipped silently; any other reply must
                // parse as a JSON object, or the exception ends the loop.
                if (!result.contains("failure")) {
                    JSONObject trailResult = new JSONObject(result);

                    trailResult.optInt("resCode");
                    // Shows the whole reply in a long Toast for each record; Toast needs a thread
                    // with a Looper, so the caller's thread must have one.
                    Toast.makeText(context, trailResult.toString(), Toast.LENGTH_LONG).show();

                }

            }

        } catch (Exception e) {
            // One catch covers the whole loop, so a database, network or JSON error on one record
            // stops the upload of every later record.
            e.printStackTrace();
        }

    }

    /**
     * Writes the points JSON array by hand, without a JSON library, so each value appears exactly
     * as the getter's text, with no quoting.
     */
    private static String packageTrailPoints(List<TrailPoint> points) {
        StringBuffer sb = new StringBuffer(1024 * 8);

        // points json 格式： [{"x":经度,"y":纬度,"t":采集时间,"direction":方向},...]
        sb.append("[");
        // null and an empty list both give "[]".
        if (points != null) {
            int count = points.size();
            if (count != 0) {
                // The first point is written without a leading comma and every later one with one,
                // so three points yield "[{...},{...},{...}]" with no trailing comma.
                TrailPoint point = points.get(0);

                sb.append("{");
                sb.append("\"x\":");
                sb.append(point.getLng());
                sb.append(",");
                sb.append("\"y\":");
                sb.append(point.getLat());
                sb.append(",");
                sb.append("\"t\":");
                sb.append(point.getCollectTime());
                sb.append(",");
                sb.append("\"direction\":");
                sb.append(point.getBearing());
                sb.append("}");

                // Starts at 1 because index 0 was already written above.
                for (int i = 1; i < count; i++) {
                    point = points.get(i);
                    sb.append(",");

                    sb.append("{");
                    sb.append("\"x\":");
                    sb.append(point.getLng());
                    sb.append(",");
                    sb.append("\"y\":");
                    sb.append(point.getLat());
                    sb.append(",");
                    sb.append("\"t\":");
                    sb.append(point.getCollectTime());
                    sb.append(",");
                    sb.append("\"direction\":");
                    sb.append(point.getBearing());
                    sb.append("}");
                }
            }
        }

        // Closes the array in every case, including the empty one.
        sb.append("]");
        return sb.toString();
    }

    /**
     * Appends one query pair as "&name=value", encoding String.valueOf(vacle) as UTF-8 form data.
     * For example, "a b&c" becomes "a+b%26c" and a null value becomes "null". The key names
     * themselves are appended unencoded.
     */
    private static void addUrlParam(StringBuffer sb, String key, Object vacle) {
        sb.append("&");
        sb.append(key);
        sb.append("=");
        try {
            sb.append(URLEncoder.encode(String.valueOf(vacle), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always available to the JVM, so this is not expected to run; it is rethrown
            // unchecked instead of being swallowed.
            throw new IllegalStateException(e);
        }
    }

    private static String doGet(final String url) {

        // The default timeout is 30000 ms, applied to both connect and read.
        return doGet(url, 30000);
    }

    private static String doGet(final String url, int timeout) {
        // Stays the failure body unless the whole response is read without an exception.
        String result = RESULT_FAILURE;

        HttpURLConnection connection = null;
        InputStream in = null;
        InputStreamReader reader = null;
        BufferedReader br = null;

        try {
            // Only spaces are escaped, as %20; this matters for the hand-built URLs whose values
            // skip URLEncoder, and every other character passes through unchanged.
            String requestUrl = url.replaceAll(" ", "%20");
            URL console = new URL(requestUrl);

            connection = (HttpURLConnection) console.openConnection();

            connection.setRequestMethod("GET");
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            // The getInputStream call that follows throws for error statuses of 400 and above,
            // which lands in the catch and keeps the failure body.
            connection.setDoInput(true);
            in = connection.getInputStream();
            reader = new InputStreamReader(in);
            br = new BufferedReader(reader);
            String line;
            // 读取中途失败时仍返回RESULT_FAILURE
            String content = "";
            // Lines are joined with no separator, so line breaks in the reply are dropped, which
            // JSON parsing tolerates.
            while ((line = br.readLine()) != null) {
                content += line;
            }
            result = content;
            // Reached only after a full read; on an exception only the streams are closed, in
            // finally.
            connection.disconnect();
        } catch (Exception e) {
            // Any exception, whether a malformed URL, a timeout or an error status, is only
            // printed, and the caller gets the failure body.
            e.printStackTrace();
        } finally {
            // Closed outermost first; close skips nulls, so a chain that was only partly opened is
            // handled.
            close(br);
            close(reader);
            close(in);
        }
        return result;
    }

    /**
     * Null-tolerant close that logs instead of throwing, so cleanup in finally cannot replace the
     * result with an exception.
     */
    private static void close(Closeable sth) {
        if (sth != null) {
            try {
                sth.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends params as an application/x-www-form-urlencoded body and returns the reply text. The
     * caller must already have formatted the pairs and encoded any values that need it.
     */
    private static String doPost(final String url, final String params) {
        String result = RESULT_FAILURE;

        HttpURLConnection connection = null;
        InputStream response = null;
        StringBuffer sb = null;
        InputStreamReader reader = null;
        DataOutputStream output = null;

        try {
            URL console = new URL(url);
            // getBytes without a charset uses the platform default, while the reply is read as
            // UTF-8 below.
            byte[] data = params.toString().getBytes();

            connection = (HttpURLConnection) console.openConnection();

            connection.setConnectTimeout(30000); // 连接超时
            connection.setReadTimeout(30000); // 读取超时
            connection.setDoOutput(true); // 可输出
            connection.setDoInput(true); // 可输入
            connection.setUseCaches(false); // 不允许使用缓存
            connection.setRequestMethod("POST"); // 定义请求方式为POST
            connection.setRequestProperty("Charset", "UTF-8");
            // Content-Length is the byte count of the encoded body, so it comes from data, not
            // from the length of params.
            connection.setRequestProperty("Content-Length",
                    String.valueOf(data.length));
            connection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");

            // Writing the body sends the request; getResponseCode then waits for the reply.
            output = new DataOutputStream(connection.getOutputStream());
            output.write(data);
            output.flush();

            // Only status 200 is read; any other status keeps the failure body.
            if (connection.getResponseCode() == 200) {
                response = null;
                sb = new StringBuffer();
                response = connection.getInputStream();
                reader = new InputStreamReader(response, "UTF-8");
                // Reads in 4096-char chunks; new String(buffer, 0, rc) appends only the chars
                // filled by this read.
                char[] buffer = new char[4096];
                int rc = 0;
                while ((rc = reader.read(buffer)) != -1) {
                    sb.append(new String(buffer, 0, rc));
                }
                response.close();
                // An empty 200 body also leaves the failure body in place.
                if (sb.length() > 0) {

                    result = sb.toString();

                }
            }

            connection.disconnect();
        } catch (Exception e) {
            // Errors from connecting, writing or reading are only printed; the caller receives the
            // failure body.
            e.printStackTrace();
        } finally {
            // The streams are closed in finally whether or not the request succeeded; response may
            // already have been closed above, and a second close only logs if it throws.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (response != null) {
                try {
                    response.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
        return result;

    }

    /**
     * Parses a JSON array of check items and returns null instead of throwing on malformed text,
     * so callers must check for null.
     */
    @SuppressWarnings("unchecked")
    public static ArrayList<Checkitem> jsonToCheckitems(String response) {
        try {
            return JSON.parseObject(response,
                    new TypeReference<ArrayList<Checkitem>>() {
                    });
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Serialises check items; the date format set in the static block applies to any date fields.
     * Returns null on error.
     */
    public static String checkitemsToJson(List<Checkitem> list) {
        try {
            return JSON.toJSONString(list);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Generic form of checkitemsToJson, with the same date format and the same null on error.
     */
    public static <T> String toJson(List<T> list) {
        try {
            return JSON.toJSONString(list);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Parses a JSON array into objects of clazz; returns null on any parse error.
     */
    public static <T> List<T> toList(String response, Class<T> clazz) {
        try {
            return JSON.parseArray(response, clazz);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Saves the log and then each of its outfalls, linking every outfall to the log through
     * worklogid before it is written.
     */
    public static boolean saveDaily(Daily daily) {
        if (daily != null) {
            DbUtils db = ApplicationEx.getInstance().getDbUtils();
            try {
                // The log is saved before its outfalls; if this throws, no outfall is written.
                db.saveOrUpdate(daily);
                if (daily.getOutfalls() != null) {
                    for (Outfall outfall : daily.getOutfalls()) {
                        Log.w("保存排放口", "保存排放口");
                        // Outfalls without an id get a fresh UUID. An existing id is kept, so
                        // saving the same log again updates those rows instead of adding new ones.
                        if (TextUtils.isEmpty(outfall.getId())) {
                            outfall.setId(ToolUtil.getUUID());
                        }
                        // Changes the caller's outfall objects themselves, so they keep the new id
                        // and link after the call.
                        outfall.setWorklogid(daily.getId());
                        db.saveOrUpdate(outfall);
                    }
                }
                // True only when the log and all outfalls were written. The calls are not in one
                // transaction here, so a failure partway leaves the earlier rows saved and returns
                // false.
                return true;
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        // Also returned for a null log.
        return false;
    }

    /**
     * Counts EventType rows; a DbException is logged and reported as 0, which looks the same as an
     * empty table.
     */
    public static long eventTypeCount() {
        DbUtils db = ApplicationEx.getInstance().getDbUtils();
        long count = 0;
        try {
            count = db.count(EventType.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Counts Reach rows whose cityId equals the argument; errors also give 0.
     */
    public static long reachCountByCityId(String cityId) {
        DbUtils db = ApplicationEx.getInstance().getDbUtils();
        long count = 0;
        try {
            count = db.count(Selector.from(Reach.class).where("cityId", "=", cityId));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * 获取照片文件
     *
     * @param path 路径
     */
    public static File getPhotoFile(String path) {
        // Returns a File for any non-empty path without checking that it exists; a null or empty
        // path gives null.
        if (!TextUtils.isEmpty(path)) {
            return new File(path);
        }
        return null;
    }

    /**
     * Common hook that lets both reply wrappers write their outcome into a Message the same way.
     */
    interface ResultAction {
        void fillMessage(Message message);
    }

    /**
     * Reply with a single data value; the result, data and message fields match the JSON keys and
     * are set through the setters below.
     */
    static class ResultOne<T> implements ResultAction {
        String result;
        T data;
        String message;

        /**
         * The TypeReference carries the concrete T, such as ResultOne<Weather>, so data is built
         * as that type. Malformed JSON throws here.
         */
        public static <T> ResultOne<T> fromJson(String json,
                                                TypeReference<ResultOne<T>> type) {
            return JSON.parseObject(json, type);
        }

        @Override
        public void fillMessage(Message msg) {
            // Success only when result is exactly "success". Then arg1 is 1 and obj is data, which
            // may itself be null; otherwise arg1 is 0 and obj is the server's message, possibly
            // null.
            if (SUCCESS.equals(result)) {
                msg.arg1 = 1;
                msg.obj = data;
            } else {
                msg.arg1 = 0;
                msg.obj = message;
            }
        }

        public String getResult() {
            return result;
        }

        public void setResult(String result) {
            this.result = result;
        }

        public T getData() {
            return data;
        }

        public void setData(T data) {
            this.data = data;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }

    /**
     * Same shape as ResultOne, but data is a List of T, so on success obj is that List.
     */
    public static class ResultMore<T> implements ResultAction {
        String result;
        List<T> data;
        String message;

        public static <T> ResultMore<T> fromJson(String json,
                                                 TypeReference<ResultMore<T>> type) {
            return JSON.parseObject(json, type);
        }

        @Override
        public void fillMessage(Message msg) {

            // Same exact-match rule as ResultOne: any other result, including the failure body,
            // yields arg1 0 and the message text.
            if (SUCCESS.equals(result)) {
                msg.arg1 = 1;
                msg.obj = data;
            } else {
                msg.arg1 = 0;
                msg.obj = message;
            }
        }

        public String getResult() {
            return result;
        }

        public void setResult(String result) {
            this.result = result;
        }

        public List<T> getData() {
            return data;
        }

        public void setData(List<T> data) {
            this.data = data;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

    }

}
