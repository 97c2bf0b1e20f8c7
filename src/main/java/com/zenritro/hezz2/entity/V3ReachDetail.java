/*
 * Holds the details of one reach and the users assigned to it as public fields with no methods, so
 * any caller can read or overwrite each value directly.
 */
package com.zenritro.hezz2.entity;

import java.util.List;

/**
 * 河段详情
 */
public class V3ReachDetail {

    public String id;
    public String rowVersion;
    public String alias;
    public String remark;
    public String regionName;
    public String shoreName;
    public String siltyName;
    public String overView;
    public String startPoint;
    public String endPoint;
    public String throughArea;
    /**
     * length is a double and regionCode a long, while the other codes are Strings; these
     * primitives read as 0 when unset.
     */
    public double length;
    public String waterCode;
    public long regionCode;
    public String reachCode;
    public String parentsCode;
    public String riverPolicy;
    public String theirCode;
    public String isBind;
    public String countryCode;
    public String createTime;
    public String createId;
    public String spatialData;
    public String linePoints;
    public String parents;
    public String reachName;
    public String whetherName;
    public String isVirtualName;
    public String roleName;
    public String classify;
    public String gradeName;
    public String pName;
    public String waterName;
    public String modifyId;
    public String chairmanId;
    public String shore;
    public int sortOrder;
    public String displayReachCode;
    public String isexistshz;
    public int isVirtual;
    public int state;
    public int grade;
    public String userPhone;
    public String chairmanLevel;
    public String chairmanLevelName;
    public String chairmanName;
    /**
     * Null until assigned; an empty list and a null one are different states, and nothing here
     * normalises them.
     */
    public List<UserListBean> userList;
    public String waterGradeName;

    /**
     * One entry of userList; grade is an int, and every other field is a String.
     */
    public static class UserListBean {

        public String reachChairManId;
        public String userId;
        public String userName;
        public String roleName;
        public String regionName;
        public String gradeName;
        public int grade;
        public String isAssess;
        public String cellPhone;
        public String createTime;
        public String chairmanRole;
    }
}
