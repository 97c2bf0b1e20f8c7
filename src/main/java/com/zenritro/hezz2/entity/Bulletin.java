/*
 * Carries one assessment bulletin as plain strings with no parsing. create_time keeps the
 * snake_case name and the raw text of the reply. picUrl is only a relative path, so it has to be
 * joined to an image host before anything can load it.
 */
package com.zenritro.hezz2.entity;

/**
 * 考核通报
 */
public class Bulletin {

    private String title;
    private String create_time;
    private String picUrl; // 图片相对路径，拼在 HOST_URL_IMAGE3 后
    private String detail; // 通报正文

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}
