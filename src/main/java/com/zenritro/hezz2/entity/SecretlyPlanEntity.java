package com.zenritro.hezz2.entity;

import java.io.Serializable;

/**
 * Plain data object with public String fields and no accessors. All fields start null. It is
 * Serializable, so adding, removing or retyping fields changes its serialized form.
 */
public class SecretlyPlanEntity implements Serializable{
    public String status;//status	方案状态
    public String createuser;//createuser	创建人
    public String createtime;//createtime	创建时间
    /**
     * Unlike the neighbouring fields, personnel and inspecttime have no description comment. Their
     * content is not defined by this class.
     */
    public String personnel;
    public String inspecttime;
    public String regionid;//regionid	行政区划id
    public String regionname;//regionname	行政区划
    public String schemeid;//schemeid	方案ID
    public String title;//title	方案名称
    public String reachname;//reachname	断面名称
    public String coordinate;//coordinate	断面坐标
    public String assessory;//assessory	附件
    public String assessoryyuan;//assessoryyuan	原附件名
    public String issue;//issue	交办问题
    public String id;//id	表主键
}
