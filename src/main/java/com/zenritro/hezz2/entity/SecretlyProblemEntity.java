package com.zenritro.hezz2.entity;

import java.io.Serializable;

/**
 * Public String fields only, all null by default. Serializable, so field changes alter the
 * serialized form, and readers of older serialized data must be able to accept that.
 */
public class SecretlyProblemEntity implements Serializable{
    public String id;//id	主键
    public String address;//address	地址
    public String description;//description	描述
    public String reachid;//reachid	河道断面id
    /**
     * This field is spelled peoblemDescription. Any code or serialized data that refers to it by
     * name must use this exact spelling.
     */
    public String peoblemDescription;//peoblemDescription	问题描述
    public String reachname;//reachname	河道断面名称
    public String typeid;//typeid	问题类型id
    public String regionname;//regionname	区域名称
    public String regionid;//regionid	区域id
    public String anzhaid;//anzhaid	专项行动id
    public String reporttime;//reporttime	上报时间
    public String status;//status	事件状态
    public String typename;//typename	问题类型名称
    public String issuer;//issuer	签发人；
    public String date;//date	日期；
    public String assessoryyuan;//assessoryyuan	原附件名
    /**
     * The time limit is held as text. Callers must parse it before comparing it with other dates.
     */
    public String processLimited;//processLimited	整改时限
    public String eventid;//eventid	事件ID
}
