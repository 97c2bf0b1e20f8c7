package com.zenritro.hezz2.entity;

import java.io.Serializable;

/**
 * 问题监督实体
 */
public class SupervisionEntity implements Serializable{
    /**
     * Implements Serializable without declaring a serialVersionUID, so changing the fields can
     * make earlier serialized copies unreadable.
     */
    public String id;               //ID
    public String creator;          //创建人
    public String riverName;           //河流名称
    public double latitude;         //纬度
    public double longitude;        //经度
    public String supervisor;        //上级监督人
    public String regionName;       //行政区域名称
    public String problemPosition;       //问题位置
    public String problemPics;      //问题照片
    public String createTime;       //创建时间
    /**
     * Holds only 0 or 1; an unset value is 0 and reads as "not satisfied".
     */
    public int isSatisfied;       //是否满意（0不满意  1满意）
    public String dissatisfiedReason;//不满意原因
    public String otherReason;      //其他原因
    public String evaluationDate;   //评价时间
    public String townChairman;      //镇河长
    public String districtChairman; //区县河长
    public String contactType;      //联系方式
    public String termNumber;      //届号

}
