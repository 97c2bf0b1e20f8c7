/*
 * Talks to the app's HTTP server and stores a few records in the local database, turning each
 * server reply into an Android Message. Most public request methods follow the same steps. They
 * run on ToolUtil.executorService, set Message.what to one of the int constants, fetch a body with
 * doGet or doPost, and parse it with fastjson into ResultOne (one object) or ResultMore (a list).
 * fillMessage then writes the outcome into arg1 and obj, and sendToTarget hands the Message to its
 * Handler, so one Handler can tell replies apart by what and test them with isOk. Both transports
 * send the logged-in user's key as the Access-Token header and return the RESULT_FAILURE body when
 * a request fails, so parsing still yields a failure result. A static initializer sets fastjson's
 * default date format for the whole process to the 14-digit pattern yyyyMMddHHmmss.
 */
package com.zenritro.hezz2.util;

import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.zenritro.hezz2.base.ApplicationEx;
import com.zenritro.hezz2.base.Config;
import com.zenritro.hezz2.base.EventType;
import com.zenritro.hezz2.entity.AudioInfo;
import com.zenritro.hezz2.entity.Bulletin;
import com.zenritro.hezz2.entity.CheckPlanEntity;
import com.zenritro.hezz2.entity.Checkitem;
import com.zenritro.hezz2.entity.CommonEntity;
import com.zenritro.hezz2.entity.Daily;
import com.zenritro.hezz2.entity.DailyComment;
import com.zenritro.hezz2.entity.DailyPatrolSelectProblemEntity;
import com.zenritro.hezz2.entity.DirectoryChairman;
import com.zenritro.hezz2.entity.DirectoryRiver;
import com.zenritro.hezz2.entity.EventAccessary;
import com.zenritro.hezz2.entity.EventPeople;
import com.zenritro.hezz2.entity.Outfall;
import com.zenritro.hezz2.entity.Permissions;
import com.zenritro.hezz2.entity.PhotoInfo;
import com.zenritro.hezz2.entity.ProblemPointTypeEntity;
import com.zenritro.hezz2.entity.PwdStrength;
import com.zenritro.hezz2.entity.Reach;
import com.zenritro.hezz2.entity.SecretlyPlanEntity;
import com.zenritro.hezz2.entity.StatisticChairmanPerformance;
import com.zenritro.hezz2.entity.StatisticHomeWorklog;
import com.zenritro.hezz2.entity.SupervisionEntity;
import com.zenritro.hezz2.entity.TrailRecord;
import com.zenritro.hezz2.entity.User;
import com.zenritro.hezz2.entity.V3ReachDetail;
import com.zenritro.hezz2.entity.VideoInfo;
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

/**
 * 数据请求接口
 */
public final class DataHelperNew {

    /**
     * Exact body that checkNetwork expects from the network probe; any other text, including
     * RESULT_FAILURE, counts as no network.
     */
    private static final String SUCCESS = "success";
    private static final String FAILURE = "failure";

    //工作日志
    /**
     * 照片列表
     */
    public static final int PATROL_PHOTO = 40010;

    /**
     * 巡河批示 获取日志批注
     */
    public static final int PATROL_COMMENT = 40011;

    /**
     * 日志管理 获取日志信息
     */
    public static final int PATROL_RECORD = 40013;

    /**
     * 日志管理 获取所有日志信息列表
     */
    public static final int DAILY_WRITTEN = 40014;

    /**
     * 巡河模式查询所有巡查的河流
     */
    public static final int PATROL_REACH = 40004;

    /**
     * 日志管理 根据日志记录id获取工作日志信息
     */
    public static final int DAILY_BY_ID = 40043;

    /**
     * 根据河流id查询河流详情
     */
    public static final int GET_MYREACH_INFO = 40044;

    /**
     * 获取日志录音
     */
    public static final int PATROL_AUDIO = 40045;

    /**
     * 获取日志视频
     */
    public static final int PATROL_VIDEO = 40046;
    /**
     * 获取上传用户位置接口
     */
    public static final int UPLOAD_USERLOCATE = 40065;

    /**
     * 获取所有巡视的河流列表(层级)
     */
    public static final int REACH_CHILD_LIST = 40069;


    /**
     * 获取所有巡视的河流列表(树列表)
     */
    public static final int REACH_QUERY_LIST = 40070;

    /**
     * 添加抽查
     */
    public static final int ADD_SPOTCHECK = 40071;


    /**
     * 抽查列表
     */
    public static final int LIST_SPOTCHECK = 40076;

    /**
     * 问题常见类型
     */
    public static final int LIST_PROBLEM_TYPE = 40079;


    /**
     * 社会评价
     */
    public static final int ADD_EVALUATION = 41001;

    /**
     * 暗查计划列表
     */
    public static final int AN_ZHA_LIST = 42001;

    /**
     * 系统 查询系统时间
     */
    public static final int SYSTEM_SERVER_TIME = 80000;

    //巡查比对
    /**
     * 巡查比对 列表
     */
    public static final int PATROL_CHECKITEM = 40005;


    /**
     * 获取实时天气
     */
    public static final int WEATHER = 40001;


    //用户
    /**
     * 获取用户权限信息
     */
    public static final int GET_PERMISSIONS = 30001;

    /**
     * 获取用户权限信息(子集)
     */
    public static final int GET_PERMISSIONS_CHILDREN = 30002;

    /**
     * 用户在线
     */
    public static final int REGISTER_USER_ONLINE = 30003;

    /**
     * 退出系统 离线
     */
    public static final int CANCEL_USER_OFFLINE = 30004;

    /**
     * 巡河模块类型接口
     */
    public static final int GET_EVENT_FUNCTION = 30005;

    /**
     * 移动巡河考核关注该类型
     */
    public static final int GET_PATROL_GRADE_TYPE = 30006;

    /**
     * 移动巡河考核关注该方式
     */
    public static final int GET_PATROL_GRADE_WAY = 30007;

    /**
     * 移动巡河考核关注 该扣分情况
     */
    public static final int GET_DEDUCT_SCORE = 30008;

    /**
     * 河长首页 获取单位下的所有河长信息及考核分数
     */
    public static final int GET_HOST_EVENTINFO = 30009;

    /**
     * 河长首页 获取单位下的所有河长信息及巡查数
     */
    public static final int GET_HOST_WORKLOGINFO = 30010;

    /**
     * 根据考核事件id获取考核河流
     */
    public static final int GET_EVENT_ACCESSARY = 30011;

    /**
     * 考核页面(责任人)联想内容
     */
    public static final int GET_EVENT_PEOPLEPAIDAN = 30012;

    /**
     * 考核页面(协办人)联想内容
     */
    public static final int GET_EVENT_PEOPLEWEIBAN = 30013;

    /**
     * 发现页面的通讯录
     */
    public static final int GET_DIRECTORY_CHAIRMAN = 30014;

    /**
     * "发现"页面的行政区划
     */
    public static final int GET_DIRECTORY_RIVER = 30015;

    /**
     * 关注方法
     */
    public static final int UPLOAD_USER_ATTENTION = 30016;

    //消息
    /**
     * 根据类型查询公告
     */
    public static final int GET_BULLETIN_BY_TYPE = 30017;

    //修改密码
    /**
     * 修改密码 - 填入的密码判断强度
     */
    public static final int GET_PWD_STRENGTH = 30018;

    /**
     * Body that doGet and doPost return when a request cannot complete. It has no resCode field,
     * so parsing leaves resCode at 0, and fillMessage takes the failure branch and sets arg1 to 0.
     */
    private static final String RESULT_FAILURE = "{\"result\":\"failure\",\"data\":\"\",\"message\":\"网络异常\"}";

    static {
        //String JSON格式化成java.util.Date的全局日期格式
        JSON.DEFFAULT_DATE_FORMAT = "yyyyMMddHHmmss";
    }

    /**
     * All members are static, so the class is never instantiated.
     */
    private DataHelperNew() {
    }

    /**
     * 判断Message消息结果
     *
     * @param message
     * @return
     */
    public static boolean isOk(Message message) {
        // Holds only for a Message filled by ResultOne or ResultMore.fillMessage, which set arg1
        // to 1 exactly when the server's resCode was 1. On success obj is the parsed data; on
        // failure it is the server's resMsg.
        return message.arg1 == 1;
    }


    /**
     * 服务调用地址配置
     *
     * @param modelName
     * @return
     */
    private static StringBuffer getUrl(String modelName) {
        // Builds the base request URL from Config.HOST_URLs3, adds a single slash when modelName
        // lacks one, and ends with "?". For example, "system/network" and "/system/network" both
        // give HOST_URLs3 + "/system/network?".
        StringBuffer buffer = new StringBuffer();
        buffer.append(Config.HOST_URLs3);
        if (modelName.startsWith("/")) {
            buffer.append(modelName);
        } else {
            buffer.append("/");
            buffer.append(modelName);
        }
        // The trailing "?" is followed by addUrlParam's leading "&", so the query becomes
        // "?&name=value". An empty first pair is produced before the real parameters.
        buffer.append("?");
        return buffer;
    }

    /**
     * 墨菇服务调用地址配置
     *
     * @param modelName
     * @return
     */
    private static StringBuffer getMoGuUrl(String modelName) {
        // Produces exactly the same string as getUrl, also from Config.HOST_URLs3; only
        // listSpotcheck and listProblemType call it.
        StringBuffer buffer = new StringBuffer();
        buffer.append(Config.HOST_URLs3);
        if (modelName.startsWith("/")) {
            buffer.append(modelName);
        } else {
            buffer.append("/");
            buffer.append(modelName);
        }
        buffer.append("?");
        return buffer;
    }

    /**
     * url参数添加
     *
     * @param buffer
     * @param name
     * @param value
     */
    private static void addUrlParam(StringBuffer buffer, String name, Object value) {
        // Appends "&name=value" using the value's string form without URL-encoding, so a caller
        // must encode values that may hold spaces, "&", "=" or non-ASCII text. listSpotcheck does
        // this for appSearch. A null value is appended as the text "null".
        buffer.append("&");
        buffer.append(name);
        buffer.append("=");
        buffer.append(value);
    }

    /**
     * 服务器连接实现
     *
     * @param requestUrl
     * @return
     */
    private static String doGet(String requestUrl, int outtime) {
        // Sends a GET with the given connect and read timeout in milliseconds and returns the
        // whole body. Any exception returns RESULT_FAILURE unchanged. That covers a malformed URL,
        // a timeout, a missing login user while reading its key, and an HTTP error status, because
        // HttpURLConnection.getInputStream throws for 4xx and 5xx responses.
        String temp1 = RESULT_FAILURE;
        String temp;
        BufferedReader br = null;
        InputStreamReader isr = null;
        InputStream is = null;
        try {
            // Spaces are the only characters escaped here; any other unsafe characters must
            // already be encoded by the caller.
            requestUrl = requestUrl.replaceAll(" ", "%20");
            URL url = new URL(requestUrl);
            HttpURLConnection httpURLConnection = (HttpURLConnection) url
                    .openConnection();
            // 参数设置
            httpURLConnection.setRequestMethod("GET");// 申明请求方法为GET
            httpURLConnection.setConnectTimeout(outtime);
            httpURLConnection.setReadTimeout(outtime);
            httpURLConnection.setDoInput(true);// 打开输入流
            // Reads the login user on the worker thread at send time. If no user is logged in, the
            // call throws inside the try block and the method returns RESULT_FAILURE.
            httpURLConnection.setRequestProperty("Access-Token", ApplicationEx.getInstance()
                    .getLoginUser().getKey());
            is = httpURLConnection.getInputStream();
            isr = new InputStreamReader(is);
            br = new BufferedReader(isr);
            String msg = "";
            // readLine drops line terminators and the lines are joined with nothing between them,
            // so a body of "ab" on one line and "cd" on the next arrives as "abcd".
            while ((temp = br.readLine()) != null) {
                msg += temp;
            }
            // Replaces the failure body only after the whole response has been read; an exception
            // part-way through still returns RESULT_FAILURE.
            temp1 = msg;
            httpURLConnection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            // Each close goes through close(), which skips nulls, so this cleanup also works when
            // an exception left the reader or stream unopened.
            close(br);
            close(isr);
            close(is);
        }

        return temp1;
    }

    /**
     * 服务器连接实现
     *
     * @param requestUrl
     * @return
     */
    private static String doGet(String requestUrl) {
        // Uses a 30000 ms connect and 30000 ms read timeout, the same values doPost uses.
        return doGet(requestUrl, 30000);
    }

    /**
     * POST请求
     *
     * @param postUrl
     * @param formBody
     * @return
     */
    private static String doPost(String postUrl, String formBody) {
        // Reads the token on the calling thread; with no login user the Access-Token header value
        // is null.
        User user = ApplicationEx.getInstance().getLoginUser();
        return doPost(postUrl, formBody, user == null ? null : user.getKey());
    }

    /** doPost with the key taken when the call was made (the user may be logged out by the time it runs). */
    private static String doPost(String postUrl, String formBody, String key) {
        StringBuffer buffer;
        String msg = RESULT_FAILURE;
        InputStream is = null;
        InputStreamReader input = null;
        HttpURLConnection httpURLConnection = null;
        DataOutputStream wr = null;
        try {
            URL url = new URL(postUrl);
            // Encodes the body with the platform default charset, which is UTF-8 on Android, and
            // uses the byte count as Content-Length.
            byte[] bytes = formBody.toString().getBytes();
            httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setConnectTimeout(30000);
            httpURLConnection.setReadTimeout(30000);
            httpURLConnection.setDoOutput(true);                        //允许输出流(向服务器写数据)
            httpURLConnection.setDoInput(true);                            //允许入流(读取服务器返回的数据)
            httpURLConnection.setUseCaches(false);
            httpURLConnection.setRequestMethod("POST");
            // Declares a UTF-8 form-encoded body. The body is sent as given, so callers must build
            // it as name=value pairs joined by "&" and encode values themselves.
            httpURLConnection.setRequestProperty("Charset",
                    "UTF-8");
            httpURLConnection.setRequestProperty("Content-Length",
                    String.valueOf(bytes.length));
            httpURLConnection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            // The key is supplied by the caller, so this overload does not look up the login user.
            httpURLConnection.setRequestProperty("Access-Token", key);
            wr = new DataOutputStream(httpURLConnection.getOutputStream());
            wr.write(bytes);
            wr.flush();
            // Only status 200 is read. Any other status leaves msg as RESULT_FAILURE, so the
            // server's error body is never returned.
            int code = httpURLConnection.getResponseCode();
            if (code == 200) {
                buffer = new StringBuffer();
                is = httpURLConnection.getInputStream();
                input = new InputStreamReader(is, "UTF-8");
                char[] buff = new char[4096];

                // Reads in 4096-char chunks and decodes as UTF-8, unlike doGet, which uses the
                // default reader charset and joins lines.
                for (int len = 0; (len = input.read(buff)) != -1; ) {
                    buffer.append(new String(buff, 0, len));
                }
                is.close();
                // An empty 200 reply keeps RESULT_FAILURE, so an empty body is treated as a
                // failure.
                if (buffer.length() > 0) {
                    msg = buffer.toString();
                }
            }
            httpURLConnection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The input stream may already have been closed above; closing it again is harmless,
            // and any IOException is only printed by close().
            close(input);
            close(is);
            close(wr);
        }
        return msg;
    }


    /**
     * Closes quietly: it ignores null and prints an IOException instead of throwing, so cleanup in
     * finally blocks cannot replace the request's result with an exception.
     */
    private static void close(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 调用即有返回值，阻塞状态
     *
     * @return
     */
    public static boolean checkNetwork() {
        // Blocks the calling thread until the probe GET finishes or its 10000 ms connect and read
        // timeouts expire. The request runs on the shared executor and this thread only waits for
        // it.
        Future<String> future = ToolUtil.executorService.submit(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return doGet(getUrl("/system/network").toString(), 10000);
            }
        });

        //加个延时，防止CPU空转
        while (!future.isDone()) {
            try {
                // Sleeps 100 ms between isDone checks instead of spinning. An interrupt is only
                // printed and the loop keeps waiting, so interrupting the caller does not end the
                // wait.
                Thread.currentThread().sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        boolean bValue = false;
        try {
            // get() returns at once because the loop has already seen isDone. The result is true
            // only when the body is exactly "success"; RESULT_FAILURE or any other text gives
            // false.
            bValue = SUCCESS.equals(future.get());
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return bValue;
    }

    /**
     * System - common模块 - 系统时间
     *
     * @param message
     */
    public static void serverTime(final Message message) {
        // Unlike most requests, this one uses Config.HOST_URLs rather than HOST_URLs3 and POSTs an
        // empty body. The reply's data is parsed as a Long and placed in obj on success.
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                message.what = SYSTEM_SERVER_TIME;
                ResultOne<Long> result = ResultOne.fromJson(doPost(
                        (Config.HOST_URLs + "/common/v1/common/time").toString(), ""), new TypeReference<ResultOne<Long>>() {
                });
                result.fillMessage(message);
                message.sendToTarget();
            }
        });
    }



    /**
     * 修改密码 - 填入的密码判断强度
     *
     * @param message
     */
    public static void getPasswordStrength(final Message message) {
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                message.what = GET_PWD_STRENGTH;
                // Sends no password or other parameter; it is a plain GET of the endpoint, and on
                // success obj holds a PwdStrength.
                ResultOne<PwdStrength> result = ResultOne.fromJson(doGet(getUrl("/uip/common/getPasswordStrength").toString()), new TypeReference<ResultOne<PwdStrength>>() {
                });
                result.fillMessage(message);
                message.sendToTarget();
            }
        });
    }

    /**
     * 获取实时天气
     *
     * @param message
     */
    public static void weather(final Message message, final String city) {
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                message.what = WEATHER;
                try {
                    // Encodes the city name as UTF-8 so non-ASCII names survive the form body.
                    // This request also uses Config.HOST_URLs.
                    ResultOne<Weather> result = ResultOne.fromJson(doPost(Config.HOST_URLs + "/common/v1/common/weather",
                            "area=" + URLEncoder.encode(city, "utf-8")), new TypeReference<ResultOne<Weather>>() {
                    });
                    result.fillMessage(message);
                    message.sendToTarget();
                } catch (UnsupportedEncodingException e) {
                    // If encoding throws, the catch block skips fillMessage and sendToTarget, so
                    // the Handler receives no reply for this request.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 上传关注
     *
     * @param message
     */
    public static void uploadAttention(final Message message) {
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                message.what = UPLOAD_USER_ATTENTION;
                // A GET with no parameters; on success obj is the data string from the reply.
                ResultOne<String> result = ResultOne.fromJson(doGet(getUrl("/uip/smAttention/attention").toString()), new TypeReference<ResultOne<String>>() {
                });
                result.fillMessage(message);
                message.sendToTarget();
            }
        });
    }

    /**
     * dailyPhotoList, dailyAudioList and dailyVideoList POST to the same accessory list endpoint.
     * They differ only in the type value, which selects the attachment kind, and in the what code,
     * which tells their replies apart.
     */
    public static void dailyPhotoList(final Message message, final String worklogid) {
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                message.what = PATROL_PHOTO;

                // The workLogId is put into the form body without encoding, so an id must not
                // contain "&" or "=".
                ResultMore<PhotoInfo> result = ResultMore.fromJson(doPost(Config.HOST_URLs3 + "/patrolMgr/v1/logAccessory/list",
                        "workLogId=" + worklogid + "&type=" + "PIC"), new TypeReference<ResultMore<PhotoInfo>>() {
                });
                result.fillMessage(message);
                message.sendToTarget();
            }
        });
    }

    public static void dailyAudioList(final Message message, final String worklogid) {
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                message.what = PATROL_AUDIO;

                // The type value "VOICE" selects audio attachments, and each list item is parsed
                // as AudioInfo.
                ResultMore<AudioInfo> result = ResultMore.fromJson(doPost(Config.HOST_URLs3 + "/patrolMgr/v1/logAccessory/list",
                        "workLogId=" + worklogid + "&type=" + "VOICE"), new TypeReference<ResultMore<AudioInfo>>() {
                });
                result.fillMessage(message);
                message.sendToTarget();
            }
        });
    }

    public static void dailyVideoList(final Message message, final String worklogid) {
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                message.what = PATROL_VIDEO;
                // The type value is sent exactly as "VEDIO"; each returned item is parsed as
                // VideoInfo.
                ResultMore<VideoInfo> result = ResultMore.fromJson(doPost(Config.HOST_URLs3 + "/patrolMgr/v1/logAccessory/list",
                        "workLogId=" + worklogid + "&type=" + "VEDIO"), new TypeReference<ResultMore<VideoInfo>>() {
                });
                result.fillMessage(message);
                message.sendToTarget();

            }
        });

    }

    /**
     * 巡河批示 获取日志批注
     *
     * @param message
     * @param worklogid
     */
    public static void dailyCommentList(final Message message, final String worklogid) {
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                message.what = PATROL_COMMENT;
                // Produces a query such as "...getLogComment?&workLogId=42": getUrl ends with "?"
                // and addUrlParam starts with "&".
                StringBuffer url = getUrl("/patrolMgr/v1/logComment/getLogComment");
                addUrlParam(url, "workLogId", worklogid);
                // Logs the full request URL at warning level on every call.
                Log.w("日志批示", url.toString());
                ResultOne<CommonEntity<DailyComment>> result = ResultOne.fromJson(doGet(url.toString()),
                        new TypeReference<ResultOne<CommonEntity<DailyComment>>>() {
                        });
                result.fillMessage(message);
                message.sendToTarget();
            }
        });
    }

    public static void dailyWrittenList(final Message message) {
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                message.what = DAILY_WRITTEN;

                // Fetches only page 1 with a page size of 100, so a user with more than 100 logs
                // receives only the first 100.
                ResultOne<CommonEntity<Daily>> result = ResultOne.fromJson(doGet(Config.HOST_URLs3 + "/patrolMgr/v1/worklog/listSelfLog?" +
                                "pageNumber=1&pageSize=" + 100), new TypeReference<ResultOne<CommonEntity<Daily>>>() {
                });
                result.fillMessage(message);
                message.sendToTarget();
            }
        });

    }

    public static void dailyById(final Message message, final String id) {
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                message.what = DAILY_BY_ID;
                ResultOne<Daily> result = ResultOne.fromJson(doGet(Config.HOST_URLs3 + "/patrolMgr/v1/worklog/detail?id=" + id),
                        new TypeReference<ResultOne<Daily>>() {
                        });
                // A downloaded log is marked as state 2 with the "已上传" label before it reaches the
                // Handler. The check skips this for a failed reply, where data is null.
                if (result.data != null) {
                    result.data.setState(2);
                    result.data.setPatrolstate("已上传");
                }
                result.fillMessage(message);
                message.sendToTarget();
            }
        });
    }


    /**
     * 巡河模式查询所有巡查的河流
     *
     * @param message
     */
    public static void patrolReachList(final Message message) {
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                message.what = PATROL_REACH;
                // No parameters are sent; the server returns the reaches for the user identified
                // by the Access-Token header.
                ResultMore<Reach> result = ResultMore.fromJson(doGet(Config.HOST_URLs3 + "/patrolMgr/v1/patrol/selfReaches"),
                        new TypeReference<ResultMore<Reach>>() {
                        });
                result.fillMessage(message);
                message.sendToTarget();
            }
        });
    }

    /**
     * 根据reachId获取子级河流
     * allChilds:true获取全部子级，false 一级
     *
     * @param message
     * @param reachId
     */
    public static void getReachChildList(final Message message, final String reachId, final boolean allChilds) {

        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                message.what = REACH_CHILD_LIST;
                // reachId and allChilds go into the query as plain text; a boolean appears as
                // "true" or "false".
                ResultMore<Reach> result = ResultMore.fromJson(doGet(Config.HOST_URLs3 + "/watersource/v1/reach/findReachChild?" +
                        "reachId=" + reachId + "&allChilds=" + allChilds), new TypeReference<ResultMore<Reach>>() {
                });
                result.fillMessage(message);
                message.sendToTarget();
            }
        });
    }


    /**
     * 根据regionCode和name查询河流
     *
     * @param message
     */
    public static void getReachByQueryName(final Message message, final String regionCode, final String name) {

        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                message.what = REACH_QUERY_LIST;
                // regionCode and name are appended without URL-encoding, and doGet only escapes
                // spaces. A name with "&", "#" or other reserved characters would therefore change
                // the query.
                ResultOne<CommonEntity<Reach>> result = ResultOne.fromJson(doGet(Config.HOST_URLs3 + "/watersource/v1/reachChairMan/queryPatrol?" +
                        "regionCode=" + regionCode + "&name=" + name), new TypeReference<ResultOne<CommonEntity<Reach>>>() {
                });
                result.fillMessage(message);
                message.sendToTarget();
            }
        });
    }

    /**
     * 发现页面的通讯录
     *
     * @param message
     */
    public static void getDirectoryChairmanList(final Message message, final int page, final int pageSize) {
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                message.what = GET_DIRECTORY_CHAIRMAN;
                // On success obj holds one DirectoryChairman parsed from data, not a list, even
                // though the request is paged by page and size.
                ResultOne<DirectoryChairman> result = ResultOne.fromJson(doGet(Config.HOST_URLs3 + "/watersource/v1/reachChairMan/list?page=" + page + "&size=" + pageSize)
                        , new TypeReference<ResultOne<DirectoryChairman>>() {
                        });
                result.fillMessage(message);
                message.sendToTarget();
            }
        });
    }


    /**
     * "发现"页面的行政区划
     *
     * @param message
     */
    public static void getDirectoryRiverList(final Message message, final int page, final int pageSize) {

        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                message.what = GET_DIRECTORY_RIVER;
                // Adds isGroupBy=false to the paging parameters. On success data is parsed as a
                // CommonEntity that wraps DirectoryRiver items.
                ResultOne<CommonEntity<DirectoryRiver>> result = ResultOne.fromJson(doGet(Config.HOST_URLs3 + "/watersource/v1/reach/list?isGroupBy=false&page=" + page + "&size=" + pageSize)
                        , new TypeReference<ResultOne<CommonEntity<DirectoryRiver>>>() {
                        });
                result.fillMessage(message);
                message.sendToTarget();
            }
        });
    }


    //用户

    /**
     * 获取用户权限信息
     *
     * @param message
     */
    public static void getPermissions(final Message message, final String pid) {
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                message.what = GET_PERMISSIONS;
                StringBuffer url = new StringBuffer();
                // Needs a logged-in user when the task runs, because the user id is read from
                // ApplicationEx on the worker thread.
                url.append(Config.HOST_URLs3 + "/uip/smAuthority/queryAppAuthorityFunctions?userId=" + ApplicationEx.getInstance().getLoginUser().getId());
                addUrlParam(url, "pid", pid);
                ResultMore<Permissions> result = ResultMore.fromJson(doGet(url.toString()), new TypeReference<ResultMore<Permissions>>() {
                });
                result.fillMessage(message);
                message.sendToTarget();
            }
        });
    }

    /**
     * 获取用户权限信息(子集)
     *
     * @param message
     */
    public static void getPermissionsChildren(final Message message, final String pid) {
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                message.what = GET_PERMISSIONS_CHILDREN;
                StringBuffer url = new StringBuffer();
                // Sends the same request as getPermissions; only the what code differs, so the
                // Handler can route top-level and child permission lists to different places.
                url.append(Config.HOST_URLs3 + "/uip/smAuthority/queryAppAuthorityFunctions?userId=" + ApplicationEx.getInstance().getLoginUser().getId());
                addUrlParam(url, "pid", pid);

                ResultMore<Permissions> result = ResultMore.fromJson(doGet(url.toString()), new TypeReference<ResultMore<Permissions>>() {
                });
                result.fillMessage(message);
                message.sendToTarget();
            }
        });
    }


    public static void getEventFunction(final Message message, final String eventId) {
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                message.what = GET_EVENT_FUNCTION;
                StringBuffer stringBuffer = new StringBuffer();
                // The URL carries both the login user's id and the eventId; on success obj is a
                // list of strings.
                stringBuffer.append(Config.HOST_URLs3 + "/eventMgr/v1/event/getModules?userId=" + ApplicationEx.getInstance().getLoginUser().getId());
                addUrlParam(stringBuffer, "eventId", eventId);
                ResultMore<String> result = ResultMore.fromJson(doGet(stringBuffer.toString()), new TypeReference<ResultMore<String>>() {
                });
                result.fillMessage(message);
                message.sendToTarget();
            }
        });
    }

    public static void getHostEventStatistic(final Message message, final long regionId) {
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                message.what = GET_HOST_EVENTINFO;
                // Posts regionId as a form field. A long is written as its decimal text, for
                // example 3301 gives "regionId=3301".
                ResultMore<StatisticChairmanPerformance> result = ResultMore.fromJson(doPost(Config.HOST_URLs3 + "/statisticalChart/v1/chairman/statisticChairmanPerformanceListByRegionId",
                        "regionId=" + regionId), new TypeReference<ResultMore<StatisticChairmanPerformance>>() {
                });
                result.fillMessage(message);
                message.sendToTarget();
            }
        });

    }

    /**
     * 获取单位下的所有河长信息及巡查数
     *
     * @param message
     */
    public static void getHostWorklogStatistic(final Message message, final long regionId, final int regionLevel) {
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                message.what = GET_HOST_WORKLOGINFO;
                // Posts regionId and regionLevel as form fields; for regionId 3301 and level 2 the
                // body is "regionId=3301&regionLevel=2".
                ResultMore<StatisticHomeWorklog> result = ResultMore.fromJson(doPost(Config.HOST_URLs3 + "/statisticalChart/v1/reach/getHzLocusCount",
                        "regionId=" + regionId + "&regionLevel=" + regionLevel), new TypeReference<ResultMore<StatisticHomeWorklog>>() {
                });
                result.fillMessage(message);
                message.sendToTarget();
            }
        });
    }


    /**
     * 根据考核事件id获取考核河流
     *
     * @param message
     * @param eventId
     */
    public static void getEventAccessary(final Message message, final String eventId) {

        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                message.what = GET_EVENT_ACCESSARY;
                StringBuffer stringBuffer = new StringBuffer();
                // Like getEventFunction, this needs a logged-in user on the worker thread, because
                // userId is read from ApplicationEx.
                stringBuffer.append(Config.HOST_URLs3 + "/eventMgr/v1/event/findAccessoryList?userId=" + ApplicationEx.getInstance().getLoginUser().getId());
                addUrlParam(stringBuffer, "eventId", eventId);
                ResultOne<EventAccessary> result = ResultOne.fromJson(doGet(stringBuffer.toString())
                        , new TypeReference<ResultOne<EventAccessary>>() {
                        });
                result.fillMessage(message);
                message.sendToTarget();
            }
        });
    }

    /**
     * getPaidanPeople and getWeibanPeople send the same loadUser request; only the what code
     * differs. roleID is passed as the roleIds value as given, so several ids must already be
     * joined in whatever form the server accepts.
     */
    public static void getPaidanPeople(final Message message, final String regionId, final String roleID) {
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                message.what = GET_EVENT_PEOPLEPAIDAN;
                ResultMore<EventPeople> result = ResultMore.fromJson(doGet(Config.HOST_URLs3 + "/eventMgr/v1/event/loadUser?regionId=" + regionId + "&roleIds=" + roleID)
                        , new TypeReference<ResultMore<EventPeople>>() {
                        });
                result.fillMessage(message);
                message.sendToTarget();
            }
        });
    }

    /**
     * Identical request to getPaidanPeople, tagged GET_EVENT_PEOPLEWEIBAN so its list is kept
     * separate from the other one.
     */
    public static void getWeibanPeople(final Message message, final String regionId, final String roleID) {
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                message.what = GET_EVENT_PEOPLEWEIBAN;
                ResultMore<EventPeople> result = ResultMore.fromJson(doGet(Config.HOST_URLs3 + "/eventMgr/v1/event/loadUser?regionId=" + regionId + "&roleIds=" + roleID)
                        , new TypeReference<ResultMore<EventPeople>>() {
                        });
                result.fillMessage(message);
                message.sendToTarget();
            }
        });
    }

    /**
     * A GET with no parameters; each returned item is parsed as a DailyPatrolSelectProblemEntity.
     */
    public static void getPatrolGradeType(final Message message) {
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                message.what = GET_PATROL_GRADE_TYPE;
                ResultMore<DailyPatrolSelectProblemEntity> result = ResultMore.fromJson(doGet(Config.HOST_URLs3 + "/patrol/v1/ExeAssPatrol/selectProblem"),
                        new TypeReference<ResultMore<DailyPatrolSelectProblemEntity>>() {
                        });
                result.fillMessage(message);
                message.sendToTarget();
            }
        });

    }

    /**
     * The type argument is sent as gradeDetailed without encoding, and on success obj is a list of
     * strings.
     */
    public static void getPatrolScoreWay(final Message message, final String type) {
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                message.what = GET_PATROL_GRADE_WAY;
                ResultMore<String> result = ResultMore.fromJson(doGet(Config.HOST_URLs3 + "/patrol/v1/ExeAssPatrol/selectGradeWay?gradeDetailed=" + type),
                        new TypeReference<ResultMore<String>>() {
                        });
                result.fillMessage(message);
                message.sendToTarget();
            }
        });

    }

    /**
     * Same form as getPatrolScoreWay but uses the selectDeductMarks endpoint and the
     * GET_DEDUCT_SCORE code.
     */
    public static void getDeductScore(final Message message, final String type) {
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                message.what = GET_DEDUCT_SCORE;
                ResultMore<String> result = ResultMore.fromJson(doGet(Config.HOST_URLs3 + "/patrol/v1/ExeAssPatrol/selectDeductMarks?gradeDetailed=" + type),
                        new TypeReference<ResultMore<String>>() {
                        });
                result.fillMessage(message);
                message.sendToTarget();
            }
        });

    }

    /**
     * Fetches the check-item tree. On success obj is a list of Checkitem that may be stored with
     * checkitemsToJson and read back with jsonToCheckitems.
     */
    public static void checkitemList(final Message message) {
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                message.what = PATROL_CHECKITEM;
                ResultMore<Checkitem> result = ResultMore.fromJson(doGet(Config.HOST_URLs3 + "/patrolMgr/v1/logCheckItem/listTree"),
                        new TypeReference<ResultMore<Checkitem>>() {
                        });
                result.fillMessage(message);
                message.sendToTarget();
            }
        });
    }

    /**
     * 日志管理 获取日志信息
     *
     * @param message
     * @param worklogid
     */
    public static void patrolRecordList(final Message message, final String worklogid) {
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                message.what = PATROL_RECORD;
                // Query becomes "getWorkLogLocus?&workLogId=..."; each returned point is parsed as
                // a TrailRecord.
                StringBuffer url = getUrl("/patrolMgr/v1/patrol/getWorkLogLocus");
                addUrlParam(url, "workLogId", worklogid);
                ResultMore<TrailRecord> result = ResultMore.fromJson(doGet(url.toString()), new TypeReference<ResultMore<TrailRecord>>() {
                });
                result.fillMessage(message);
                message.sendToTarget();
            }
        });

    }

    /**
     * 日志查询根据reach_id查询我的巡查河流
     *
     * @param message
     * @param reachId
     */
    public static void getMyReachInfo(final Message message, final String reachId) {
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                message.what = GET_MYREACH_INFO;
                // Builds the URL with a StringBuffer but puts reachId into the query unencoded; on
                // success obj is one V3ReachDetail.
                ResultOne<V3ReachDetail> result = ResultOne.fromJson(doGet(new StringBuffer().append(Config.HOST_URLs3).append("/watersource/v1/reach/detail?id=" + reachId).toString()),
                        new TypeReference<ResultOne<V3ReachDetail>>() {
                        });
                result.fillMessage(message);
                message.sendToTarget();
            }
        });
    }


    /**
     * 用户在线
     *
     * @param message
     */
    public static void registerUserOnline(final Message message) {
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                message.what = REGISTER_USER_ONLINE;
                // POSTs an empty body; only the Access-Token header identifies the user, and it is
                // read when the task runs.
                ResultOne<String> result = ResultOne.fromJson(doPost(Config.HOST_URLs3 + "/patrolMgr/v1/patrol/online", ""),
                        new TypeReference<ResultOne<String>>() {
                        });
                result.fillMessage(message);
                message.sendToTarget();
            }
        });
    }


    public static void cancelUserOnline(final Message message) {
        // Reads the key on the calling thread before the task is queued, so this needs a logged-in
        // user at call time. The three-argument doPost then uses that captured key.
        final String key = ApplicationEx.getInstance().getLoginUser().getKey();
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                message.what = CANCEL_USER_OFFLINE;
                ResultOne<String> result = ResultOne.fromJson(doPost(Config.HOST_URLs3 + "/patrolMgr/v1/patrol/offline", "", key),
                        new TypeReference<ResultOne<String>>() {
                        });
                result.fillMessage(message);
                message.sendToTarget();
            }
        });
    }

    public static void uploadUserLocate(final Message message, final String workLogId, final String longitude,
                                        final String latitude, final String address, final String loacteTime) {
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                // 不执行上传，也不发送消息
            }
        });
    }


    /**
     * 抽查列表
     *
     * @param message
     * @param status
     * @param pageNumber
     * @param pageSize
     * @param appSearch
     */
    public static void listSpotcheck(final Message message, final String status, final int pageNumber,
                                     final int pageSize, final String appSearch) {
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                message.what = LIST_SPOTCHECK;
                // Builds "...listSpotcheck?&status=..&pageNumber=..&pageSize=..&appSearch=..".
                // Only appSearch is URL-encoded.
                StringBuffer url = getMoGuUrl("/spotcheck/v1/spotcheck/listSpotcheck");
                addUrlParam(url, "status", status);
                addUrlParam(url, "pageNumber", pageNumber);
                addUrlParam(url, "pageSize", pageSize);
                // If encoding throws, the appSearch parameter is left out and the request still
                // goes ahead without it.
                try {
                    addUrlParam(url, "appSearch", URLEncoder.encode(appSearch, "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                ResultOne<CommonEntity<CheckPlanEntity>> result = ResultOne.fromJson(doGet(url.toString())
                        , new TypeReference<ResultOne<CommonEntity<CheckPlanEntity>>>() {
                        });
                result.fillMessage(message);
                message.sendToTarget();
            }
        });
    }

    public static void addSpotcheck(final Message message, final String title, final String regionCode, final String checkDate, final String checkRiver, final int taskType, final String sendPersonId) {
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                message.what = ADD_SPOTCHECK;
                // The body starts with "&", so the first pair is empty. None of the values are
                // encoded, so title and the other strings must not contain "&" or "=".
                ResultOne<String> result = ResultOne.fromJson(doPost(Config.HOST_URLs3 + "/spotcheck/v1/spotcheck/addSpotcheck",
                                "&title=" + title
                                        + "&regionCode=" + regionCode
                                        + "&checkDate=" + checkDate
                                        + "&checkRiver=" + checkRiver
                                        + "&taskType=" + taskType
                                        + "&sendPersonId=" + sendPersonId
                        )
                        , new TypeReference<ResultOne<String>>() {
                        });
                result.fillMessage(message);
                message.sendToTarget();
            }
        });

    }

    //获取问题类别列表
    public static void listProblemType(final Message message) {
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                message.what = LIST_PROBLEM_TYPE;
                // A GET with no parameters; each returned item is parsed as a
                // ProblemPointTypeEntity.
                ResultMore<ProblemPointTypeEntity> result = ResultMore.fromJson(doGet(getMoGuUrl("/spotcheck/v1/spotcheck/listProblemType").toString())
                        , new TypeReference<ResultMore<ProblemPointTypeEntity>>() {
                        });
                result.fillMessage(message);
                message.sendToTarget();
            }
        });
    }

    //社会评价
    public static void addEvaluation(
            final Message message, final String termNumber, final String regionName, final String riverName, final String districtChairman, final String townChairman
            , final String supervisor, final String evaluationDate, final String isSatisfied, final String dissatisfiedReason, final String otherReason
            , final String problemPosition, final String problemPics, final double longitude, final double latitude) {

        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                message.what = ADD_EVALUATION;
                // Only the free-text fields pass through encodeFormValue; termNumber, regionName,
                // supervisor, dates, flags and problemPics are sent raw. Doubles are written with
                // Java's default formatting, for example 120.5 gives "longitude=120.5".
                ResultOne<SupervisionEntity> result = ResultOne.fromJson(doPost(Config.HOST_URLs3 + "/supervise/v1/SocialEvaluation/addEvaluation",
                                "&termNumber=" + termNumber
                                        + "&regionName=" + regionName
                                        + "&riverName=" + encodeFormValue(riverName)
                                        + "&districtChairman=" + encodeFormValue(districtChairman)
                                        + "&townChairman=" + encodeFormValue(townChairman)
                                        + "&supervisor=" + supervisor
                                        + "&evaluationDate=" + evaluationDate
                                        + "&isSatisfied=" + isSatisfied
                                        + "&dissatisfiedReason=" + encodeFormValue(dissatisfiedReason)
                                        + "&otherReason=" + encodeFormValue(otherReason)
                                        + "&problemPosition=" + encodeFormValue(problemPosition)
                                        + "&problemPics=" + problemPics
                                        + "&longitude=" + longitude
                                        + "&latitude=" + latitude
                        )
                        , new TypeReference<ResultOne<SupervisionEntity>>() {
                        });
                result.fillMessage(message);
                message.sendToTarget();
            }
        });

    }

    private static String encodeFormValue(String value) {
        try {
            // Encodes UTF-8 form style, so "a b&c" becomes "a+b%26c". String.valueOf turns a null
            // value into the text "null", which is then sent.
            return URLEncoder.encode(String.valueOf(value), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // Falls back to the raw text if the encoder reports an unsupported charset, so the
            // caller always receives a string.
            return String.valueOf(value);
        }
    }

    public static void anZhaList(final Message message, final String issue, final int pageNumber, final int pageSize) {
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                message.what = AN_ZHA_LIST;
                StringBuffer url = new StringBuffer();
                url.append(Config.HOST_URLs3);
                url.append("/ancha/v1/ScAnzhaScheme/list");
                // Appends "?" by hand, and addUrlParam then adds "&", so the query reads
                // "?&issue=..&pageNumber=..&pageSize=..". issue is not encoded.
                url.append("?");
                addUrlParam(url, "issue", issue);
                addUrlParam(url, "pageNumber", pageNumber);
                addUrlParam(url, "pageSize", pageSize);
                ResultOne<CommonEntity<SecretlyPlanEntity>> result = ResultOne.fromJson(doGet(url.toString())
                        , new TypeReference<ResultOne<CommonEntity<SecretlyPlanEntity>>>() {
                        });
                result.fillMessage(message);
                message.sendToTarget();
            }
        });

    }


    /**
     * 消息 - bulletin模块 - 根据类型查询公告
     *
     * @param message
     * @param type
     */
    public static void getBulletinByType(final Message message, final int type) {
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                message.what = GET_BULLETIN_BY_TYPE;
                // The int type is written as decimal text; on success obj is a list of Bulletin.
                ResultMore<Bulletin> result = ResultMore.fromJson(doGet(new StringBuffer().append(Config.HOST_URLs3)
                        .append("/bulletin/v1/bulletin/selectByFirst?type=" + type).toString()), new TypeReference<ResultMore<Bulletin>>() {
                });
                result.fillMessage(message);
                message.sendToTarget();
            }
        });

    }


    /**
     * 根据路径获取附件文件
     *
     * @param path
     * @return
     */
    public static File getPhotoFile(String path) {
        // Returns a File object for any non-empty path without checking that the file exists; a
        // null or empty path gives null.
        if (!TextUtils.isEmpty(path)) {
            return new File(path);
        }
        return null;
    }


    /**
     * 将fastJson格式的List<Checkitem>转化为List
     *
     * @param jsonString
     * @return
     */
    public static ArrayList<Checkitem> jsonToCheckitems(String jsonString) {

        // Returns null when parsing throws, so a null result can mean either bad JSON or whatever
        // fastjson returns for empty input.
        ArrayList<Checkitem> list = null;

        try {
            // The anonymous TypeReference keeps the element type at runtime, so items are built as
            // Checkitem instead of generic JSON objects.
            list = JSON.parseObject(jsonString, new TypeReference<ArrayList<Checkitem>>() {
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;

    }

    /**
     * 将List<Checkitem> 转化为fastJson
     *
     * @param checkitems
     * @return
     */
    public static String checkitemsToJson(List<Checkitem> checkitems) {

        // Returns null if serialization throws; the null lets callers tell a failure apart from a
        // JSON string.
        String jsonString = null;

        try {

            jsonString = JSON.toJSONString(checkitems);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonString;

    }


    /**
     * 将List转化为fastJson
     *
     * @param list
     * @param <T>
     * @return
     */
    public static <T> String toJson(List<T> list) {

        // Same as checkitemsToJson but for any element type; fastjson serializes the list as a
        // JSON array.
        String jsonString = null;

        try {

            jsonString = JSON.toJSONString(list);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonString;
    }


    /**
     * 通用的从fastJson转化为List
     *
     * @param jsonString
     * @param clazz
     * @param <T>
     * @return
     */
    public static <T> List<T> toList(String jsonString, Class<T> clazz) {

        List<T> list = null;

        try {
            // parseArray builds each element as clazz; any exception is printed and null is
            // returned instead.
            list = JSON.parseArray(jsonString, clazz);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }


    public static boolean saveDaily(Daily mDaily) {

        if (mDaily != null) {

            DbUtils db = ApplicationEx.getInstance().getDbUtils();
            try {
                // The log is saved first, and its id is then copied into every outfall so they
                // link back to it.
                db.saveOrUpdate(mDaily);
                if (mDaily.getOutfalls() != null) {
                    for (Outfall mOutfall :
                            mDaily.getOutfalls()) {
                        Log.w("保存排放口", "保存排放口");
                        // An outfall with a null or empty id is given a new UUID, so saveOrUpdate
                        // inserts it instead of matching an existing row. The id is written onto
                        // the caller's object.
                        if (TextUtils.isEmpty(mOutfall.getId())) {
                            mOutfall.setId(ToolUtil.getUUID());
                        }
                        // Overwrites the outfall's worklogid on the passed-in object with the
                        // log's id.
                        mOutfall.setWorklogid(mDaily.getId());
                        db.saveOrUpdate(mOutfall);
                    }
                }

                // True only when the log and every outfall were saved. A DbException part-way
                // through returns false, but the rows written before it remain, because no
                // transaction wraps these saves.
                return true;
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        return false;


    }


    /**
     * Returns 0 both for an empty EventType table and when the count query throws, so callers
     * cannot tell the two apart.
     */
    public static long eventTypeCount() {
        DbUtils dbUtils = ApplicationEx.getInstance().getDbUtils();
        long count = 0;
        try {
            count = dbUtils.count(EventType.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return count;
    }

    public static long reachCountByCityId(String cityid) {
        DbUtils dbUtils = ApplicationEx.getInstance().getDbUtils();
        long count = 0;
        try {
            // Counts cached Reach rows whose cityId column equals cityid; a DbException also
            // yields 0.
            count = dbUtils.count(Selector.from(Reach.class).where("cityId", "=", cityid));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Shared contract for ResultOne and ResultMore: copy a parsed reply into a Message before it
     * is sent.
     */
    interface ResultAction {
        void fillMessage(Message message);
    }

    /**
     * Holds a reply whose data is one object. The fields are package-private with setters so
     * fastjson can fill them by name from resCode, resMsg and data.
     */
    public static class ResultOne<T> implements ResultAction {
        T data;
        int resCode;
        String resMsg;

        /**
         * Callers pass an anonymous TypeReference such as new
         * TypeReference<ResultOne<Weather>>(){}, which keeps the full generic type so data is
         * built as the right class.
         */
        public static <T> ResultOne<T> fromJson(String jsonString, TypeReference<ResultOne<T>> typeReference) {
            return JSON.parseObject(jsonString, typeReference);
        }

        @Override
        public void fillMessage(Message message) {
            // Only resCode 1 counts as success. Any other value, including the 0 left when the
            // field is missing, sets arg1 to 0 and puts resMsg into obj instead of data.
            if (resCode == 1) {
                message.arg1 = 1;
                message.obj = data;
            } else {
                message.arg1 = 0;
                message.obj = resMsg;
            }
        }

        public T getData() {
            return data;
        }

        public void setData(T data) {
            this.data = data;
        }

        public int getResCode() {
            return resCode;
        }

        public void setResCode(int resCode) {
            this.resCode = resCode;
        }

        public String getResMsg() {
            return resMsg;
        }

        public void setResMsg(String resMsg) {
            this.resMsg = resMsg;
        }
    }

    /**
     * Same as ResultOne, but data is a JSON array parsed into a List of T.
     */
    public static class ResultMore<T> implements ResultAction {
        List<T> data;
        int resCode;
        String resMsg;

        /**
         * Takes a TypeReference of ResultMore<T> so each list element is built as T, not as a
         * generic JSON object.
         */
        public static <T> ResultMore<T> fromJson(String jsonString, TypeReference<ResultMore<T>> typeReference) {
            return JSON.parseObject(jsonString, typeReference);
        }

        @Override
        public void fillMessage(Message message) {
            // Uses the same rule as ResultOne: resCode 1 puts the list into obj with arg1 set to
            // 1, and anything else puts resMsg there with arg1 set to 0.
            if (resCode == 1) {
                message.arg1 = 1;
                message.obj = data;
            } else {
                message.arg1 = 0;
                message.obj = resMsg;
            }
        }

        public int getResCode() {
            return resCode;
        }

        public void setResCode(int resCode) {
            this.resCode = resCode;
        }

        public String getResMsg() {
            return resMsg;
        }

        public void setResMsg(String resMsg) {
            this.resMsg = resMsg;
        }

        public List<T> getData() {
            return data;
        }

        public void setData(List<T> data) {
            this.data = data;
        }
    }
}
