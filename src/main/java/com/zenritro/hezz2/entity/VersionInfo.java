/*
 * Carries the result of a version check: the version string, a message for the user and the
 * package download URL, each set by the parser and read back through getters.
 */
package com.zenritro.hezz2.entity;

/**
 * 版本信息，由版本检查的 XML 解析得到
 */
public class VersionInfo {

    private String version;
    private String message;
    private String apkurl; // 安装包下载地址

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getApkurl() {
        return apkurl;
    }

    public void setApkurl(String apkurl) {
        this.apkurl = apkurl;
    }
}
