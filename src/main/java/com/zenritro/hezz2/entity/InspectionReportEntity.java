package com.zenritro.hezz2.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 调查报告
 */
public class InspectionReportEntity implements Serializable {

    public String id;
    public String title;
    public String createTime;
    public String deadline;
    public String feedbackRegion;
    public String inspectionid;
    public String notificationExplain;
    public String pdfUrl;
    public String accessoryUrl;
    public String regionName;//组织名称
    public String regionList;//行政区域名称
    public String ren;//          签发人
    public String downurl;

    /**
     * FileListBean is Serializable, so this object can be serialized when fileList holds
     * elements.
     */
    public List<FileListBean> fileList;


    public static class FileListBean implements Serializable {
        public String previewURL;
        public String downloadURL;
    }
}
