/*
 * Static constants marking a request's outcome, plus nested Chinese error message texts.
 */
package com.zenritro.hezz2.entity;

/**
 * 请求结果常量
 */
public final class Result {
    //请求结果数据标示
    public static final String FAILURE = "failure";     //失败
    public static final String SUCCESS = "success";     //成功
    public static final String EMPTY = "";              //空数据
    public static final int SIZE = 10;

    /**
     * Interface fields are implicitly public, static and final, so each message is a constant read
     * as Result.Message.NAME.
     */
    public interface Message {
        String INFO_INCOMPLETION = "信息不完整";
        String ACCOUNT_EXISTS = "账号已经存在";
        String ILLEGAL_REQUEST = "非法请求";
        String SERVER_ERROR = "服务器异常";
        String PHONE_EXISTS = "手机号码已经被使用";
        String SESSION_EXPIRE = "会话过期";
        String CODE_EXPIRE = "验证码过期";
        String USER_INVALID = "账号或密码错误";
        String NOT_EXISTS = "资源不存在";
    }
}
