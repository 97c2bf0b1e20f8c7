/*
 * Serializable holder whose public fields are read and written directly, with no accessors.
 * Besides the codes noted on state and inspectType, it keeps document text, issuing and receiving
 * parties, and attached files in fileList. Serializing it also needs fileList, when non-null, to
 * be a serializable List implementation; its FileListBean elements are Serializable.
 */
package com.zenritro.hezz2.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 河长制督查督办
 */
public class InspectionEntity implements Serializable {
    public String id;//          河长制督查督办id
    public String title;

    public String downurl;
    public int state;//             0-发布；1-处理中；2-已结束；
    public String inspectType;//   督查类型  0-督导检查；1-警示约谈；  2-挂牌督办；
    public String content;//        督查内容
    public String issue;//        发函期
    public String initiator;
    public String sentUnit;//       发文单位
    public String sentRegion;//     接收单位
    public String accessory;
    public String regionList;//行政区域名称
    public String regionName;//组织名称
    public String renumber;//     文号
    public String ren;//          签发人

    public String printDate;//    印发时间
    public String pdfUrl;

    public String unitList;
    public List<FileListBean> fileList;

    public static class FileListBean implements Serializable {
        public String previewURL;
        public String downloadURL;
    }


}
