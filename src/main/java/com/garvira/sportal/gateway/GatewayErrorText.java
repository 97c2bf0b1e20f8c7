/*
 * Maps gateway and client error codes to Chinese user messages. Code 0 gives an empty string, a
 * known code gives its fixed text, and any other code gives the caller's default or a generic
 * unknown-error text.
 */
package com.garvira.sportal.gateway;

/**
 * 错误码的默认提示文本
 */
public class GatewayErrorText {
    /**
     * 提示中是否带上"[错误码]"前缀，由显示提示的一方决定
     */
    public static boolean withErrorCode = true;

    public static String getErrMsg(int errcode) {
        // The one-argument form passes the generic unknown-error text as the default.
        return getErrMsg(errcode, "未知错误");
    }

    /**
     * 未知错误码返回defText
     */
    public static String getErrMsg(int errcode, String defText) {
        // withErrorCode is not read here, and the text returned never includes the code.
        switch (errcode) {
            case 0: return "";
            case 0x02000202: return "无效认证服务器";
            case 0x02000204: return "用户名或密码错误";
            case 0x02000404: return "登录会话已失效";
            case 0x02000424: return "配置客户端证书失败";
            case 0x0F000009: return "另一个登录流程正在进行中";
            case 0x0F000010: return "门户服务错误";
            case 0x0F000011: return "运营商网络错误";
            case 0x0F0000E0: return "不支持的多步认证";
            case 0x0F0000F1: return "国密TF卡错误";
            case 0x0F000101: return "启动360ID失败";
            case 0x0F000102: return "未安装360ID";
            case 0x0F020001: return "NC连接失败";
            case 0x0F020002: return "NC握手失败";
            case 0x0F020003: return "启动NC失败";
            case 0x0FFFFFF1: return "应答与请求不匹配";
            case 0x0FFFFFFF: return "网络错误";
            default: return defText;
        }
    }
}
