/*
 * Serializable holder of one feedback record under a supervision item, with its description,
 * attachments, status and times as strings.
 */
package com.zenritro.hezz2.entity;

import java.io.Serializable;

public class DuBanHeChaEntity implements Serializable {
    public String id;
    public String createtime;
    public String description;//描述
    public String assessory;//附件
    public String objectname;//对象名称
    public String supervisionid;

    public String status;//状态
    public String assessoryyuan;//原附件
    public String feedbacktime;//反馈时间
}
