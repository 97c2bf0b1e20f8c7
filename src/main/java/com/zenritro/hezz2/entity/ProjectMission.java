/*
 * Holds one key-project task with its content, creation time, progress text and status label, all
 * as strings.
 */
package com.zenritro.hezz2.entity;

/**
 * 重点工程任务
 */
public class ProjectMission {

    private String content;
    /**
     * A string, not a long, so it has to be converted to a number before it can be used as a time,
     * and it may be null.
     */
    private String createtime; // 毫秒
    private String progressContent;
    private String statusstr;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getProgressContent() {
        return progressContent;
    }

    public void setProgressContent(String progressContent) {
        this.progressContent = progressContent;
    }

    public String getStatusstr() {
        return statusstr;
    }

    public void setStatusstr(String statusstr) {
        this.statusstr = statusstr;
    }
}
