/*
 * Holds one key-project supervision record: bill number, resource, creator, deadline, status name,
 * report content and leader comments. Every field is a string, exposed through plain getters and
 * setters with no logic of its own.
 */
package com.zenritro.hezz2.entity;

/**
 * 重点工程督办
 */
public class ProjectOverSeeInfo {

    private String supervisionbillno;
    private String resourceName;
    private String createrName;
    /**
     * Although it holds milliseconds, the value is a string, so it must be parsed to a long before
     * it can be compared with a clock time.
     */
    private String endtime; // 截止时间，毫秒
    private String statusName;
    private String reportcontent;
    private String leadercontent;

    public String getSupervisionbillno() {
        return supervisionbillno;
    }

    public void setSupervisionbillno(String supervisionbillno) {
        this.supervisionbillno = supervisionbillno;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public String getCreaterName() {
        return createrName;
    }

    public void setCreaterName(String createrName) {
        this.createrName = createrName;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public String getReportcontent() {
        return reportcontent;
    }

    public void setReportcontent(String reportcontent) {
        this.reportcontent = reportcontent;
    }

    public String getLeadercontent() {
        return leadercontent;
    }

    public void setLeadercontent(String leadercontent) {
        this.leadercontent = leadercontent;
    }
}
