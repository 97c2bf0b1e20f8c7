package com.zenritro.hezz2.entity;

import java.io.Serializable;

/**
 * 督办列表实体类
 */
public class DuBanListEntity implements Serializable {
    public String id; // 主键
    public String title; // 标题
    public String deadlinedate; // 到期时间
    public String objectname;//责任单位
    public String type;//处置类型
    public String resule;//处置结果
    public String reason;//不处置原因
    public String issuedtime;//下达时间
    public String address;//地址
    public String assessory;//附件
    public String assessoryyuan;//原附件
    public String createtime;

    public String whetherinspect;
    public String proof;
    public String status;///状态
    public String objectid;

    public String project;
}
