/*
 * Carries the result of a password-strength check: a deadline in milliseconds for changing the
 * password and two message strings.
 */
package com.zenritro.hezz2.entity;

/**
 * 密码强度校验结果
 */
public class PwdStrength {

    /**
     * Reads 0 if never set, because the field is a primitive long.
     */
    private long modifyTime; // 须修改密码的期限，毫秒；过期后必须修改
    private String modifyMsg;
    private String msg;

    public long getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public String getModifyMsg() {
        return modifyMsg;
    }

    public void setModifyMsg(String modifyMsg) {
        this.modifyMsg = modifyMsg;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
