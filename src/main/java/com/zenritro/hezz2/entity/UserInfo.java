/*
 * Holds a response made of a result string, a message string and a nested DataBean with one user's
 * account, contact, organisation and region fields. Both classes are plain mutable holders. Each
 * setter stores its argument as given, and each getter returns the stored reference or value.
 * There is no validation, copying or defaulting beyond Java's own: null for references and 0 for
 * int. Object-typed fields hold whatever value they were given, so code reading them must check
 * the runtime type before casting. Nothing is synchronized, so an instance shared across threads
 * needs outside coordination.
 */
package com.zenritro.hezz2.entity;

/**
 * Outer wrapper. data stays null until setData is called, so callers should check it before
 * reading any user field.
 */
public class UserInfo {

    private DataBean data;
    /**
     * message and result are free text; no set of allowed result values is enforced here.
     */
    private String message;
    private String result;

    /**
     * Returns the stored DataBean itself, not a copy, so changes made through it show up in this
     * UserInfo.
     */
    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    /**
     * Static nested, so it can be created without an outer UserInfo. Its fields fall into three
     * type groups: String for text and most ids, Object for values whose shape is left open, and
     * int for cnt, gender and regionlevel.
     */
    public static class DataBean {

        /**
         * Declared as Object; the stored value keeps whatever runtime type it was assigned, and
         * getAccounttype returns it unchanged.
         */
        private Object accounttype;
        private String assistantid;
        private String auditsuggestion;
        /**
         * The time fields here (audittime, createtime, effecttime, existtime, expiredate,
         * lastVisitTime, logintime, modifytime) are all Object rather than a date type, so this
         * class imposes no format or time zone on them.
         */
        private Object audittime;
        private String audituserid;
        /**
         * Birthday is held as text; no date parsing or checking happens in this class.
         */
        private String birthday;
        /**
         * callpassword and password are plain Strings, stored and returned with no transformation;
         * this class does nothing to mask or clear them.
         */
        private String callpassword;
        private String cellphone;
        private String chairmanUnit;
        private Object chairmanlevel;
        private String chairmanlevelname;
        private String cityName;
        /**
         * Each level of the region hierarchy (province, city, county, town, village) pairs a
         * String name with an Object id, and the two are set independently, so nothing keeps a
         * name consistent with its id.
         */
        private Object cityid;
        /**
         * Primitive int, so an absent value cannot be told apart from an explicit 0.
         */
        private int cnt;
        private String contactDepartment;
        private String contactunit;
        private String countyName;
        private Object countyid;
        private Object createtime;
        private String createuserid;
        /**
         * Paired with departmentid below; each has its own setter, and nothing here keeps them
         * consistent.
         */
        private String dapartmentname;
        private String departmentid;
        private String departmentprincipal;
        private Object dept;
        private String description;
        private String duty;
        private Object effecttime;
        private String email;
        private Object existtime;
        private Object expiredate;
        private String fax;
        /**
         * Primitive int with no meaning attached to its numbers in this class; it reads as 0 until
         * set.
         */
        private int gender;
        /**
         * The record's own id as a String. The other id Strings (assistantid, audituserid,
         * createuserid, modifyuserid) are stored alongside it and are not checked against it.
         */
        private String id;
        private String identityCard;
        private String imageurl;
        private String jobnumber;
        private Object lastVisitTime;
        /**
         * latitude and longitude are kept as text, so callers must parse them; an empty or
         * non-numeric string passes through unchanged.
         */
        private String latitude;
        private Object logintime;
        private String longitude;
        private Object modifytime;
        private String modifyuserid;
        private String name;
        private String newfunc;
        private String password;
        private String provinceName;
        private Object provinceid;
        /**
         * reachCount is a String, not a number, so it needs parsing before any arithmetic.
         */
        private String reachCount;
        /**
         * reachId and reachIds are independent fields; nothing here derives one from the other or
         * splits reachIds into parts.
         */
        private String reachId;
        private String reachIds;
        private String reachName;
        private Object recver;
        /**
         * regionPath and regionpath (below) are two separate fields whose names differ only in
         * case. Each has its own getter and setter, and writing one leaves the other unchanged.
         */
        private String regionPath;
        private Object regionid;
        /**
         * Read through getUserLevel, not through a getter named after this field; unset reads as
         * 0.
         */
        private int regionlevel;
        private String regionname;
        private String regionpath;
        private String remark;
        private String roleId;
        private String rolenames;
        /**
         * roles is Object while rolenames and roleId are Strings; the three are stored
         * independently, and none is built from the others.
         */
        private Object roles;
        private String searchUserName;
        private String sipphone;
        /**
         * sortorder is Object while sortorderStatus is a String; they are not linked in this
         * class.
         */
        private Object sortorder;
        private String sortorderStatus;
        private String src;
        private String srcid;
        /**
         * Object-typed, so the status may be null or any type the assigner chose; compare by
         * runtime type, not by assuming a number or string.
         */
        private Object status;
        private String telephone;
        private String townName;
        private Object townid;
        private Object unit;
        private String unitCellPhone;
        private String unitid;
        private String unitname;
        private String unitprincipal;
        private String username;
        private Object usertype;
        private String villageName;
        private Object villageid;
        /**
         * Unlike cnt, this count is Object, so it can be null and may hold any numeric or text
         * type.
         */
        private Object worklogCount;

        public Object getAccounttype() {
            return accounttype;
        }

        public void setAccounttype(Object accounttype) {
            this.accounttype = accounttype;
        }

        public String getAssistantid() {
            return assistantid;
        }

        public void setAssistantid(String assistantid) {
            this.assistantid = assistantid;
        }

        public String getAuditsuggestion() {
            return auditsuggestion;
        }

        public void setAuditsuggestion(String auditsuggestion) {
            this.auditsuggestion = auditsuggestion;
        }

        public Object getAudittime() {
            return audittime;
        }

        public void setAudittime(Object audittime) {
            this.audittime = audittime;
        }

        public String getAudituserid() {
            return audituserid;
        }

        public void setAudituserid(String audituserid) {
            this.audituserid = audituserid;
        }

        public String getBirthday() {
            return birthday;
        }

        public void setBirthday(String birthday) {
            this.birthday = birthday;
        }

        public String getCallpassword() {
            return callpassword;
        }

        public void setCallpassword(String callpassword) {
            this.callpassword = callpassword;
        }

        /**
         * cellphone, telephone, unitCellPhone and sipphone are four separate fields; no getter
         * falls back to another when its own is null.
         */
        public String getCellphone() {
            return cellphone;
        }

        public void setCellphone(String cellphone) {
            this.cellphone = cellphone;
        }

        public String getChairmanUnit() {
            return chairmanUnit;
        }

        public void setChairmanUnit(String chairmanUnit) {
            this.chairmanUnit = chairmanUnit;
        }

        public Object getChairmanlevel() {
            return chairmanlevel;
        }

        public void setChairmanlevel(Object chairmanlevel) {
            this.chairmanlevel = chairmanlevel;
        }

        public String getChairmanlevelname() {
            return chairmanlevelname;
        }

        public void setChairmanlevelname(String chairmanlevelname) {
            this.chairmanlevelname = chairmanlevelname;
        }

        public String getCityName() {
            return cityName;
        }

        public void setCityName(String cityName) {
            this.cityName = cityName;
        }

        public Object getCityid() {
            return cityid;
        }

        public void setCityid(Object cityid) {
            this.cityid = cityid;
        }

        /**
         * Returns 0 both when cnt was set to 0 and when it was never set.
         */
        public int getCnt() {
            return cnt;
        }

        public void setCnt(int cnt) {
            this.cnt = cnt;
        }

        public String getContactDepartment() {
            return contactDepartment;
        }

        public void setContactDepartment(String contactDepartment) {
            this.contactDepartment = contactDepartment;
        }

        public String getContactunit() {
            return contactunit;
        }

        public void setContactunit(String contactunit) {
            this.contactunit = contactunit;
        }

        public String getCountyName() {
            return countyName;
        }

        public void setCountyName(String countyName) {
            this.countyName = countyName;
        }

        public Object getCountyid() {
            return countyid;
        }

        public void setCountyid(Object countyid) {
            this.countyid = countyid;
        }

        public Object getCreatetime() {
            return createtime;
        }

        public void setCreatetime(Object createtime) {
            this.createtime = createtime;
        }

        public String getCreateuserid() {
            return createuserid;
        }

        public void setCreateuserid(String createuserid) {
            this.createuserid = createuserid;
        }

        /**
         * Reads dapartmentname exactly as stored; departmentid is not consulted.
         */
        public String getDapartmentname() {
            return dapartmentname;
        }

        public void setDapartmentname(String dapartmentname) {
            this.dapartmentname = dapartmentname;
        }

        public String getDepartmentid() {
            return departmentid;
        }

        public void setDepartmentid(String departmentid) {
            this.departmentid = departmentid;
        }

        public String getDepartmentprincipal() {
            return departmentprincipal;
        }

        public void setDepartmentprincipal(String departmentprincipal) {
            this.departmentprincipal = departmentprincipal;
        }

        public Object getDept() {
            return dept;
        }

        public void setDept(Object dept) {
            this.dept = dept;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getDuty() {
            return duty;
        }

        public void setDuty(String duty) {
            this.duty = duty;
        }

        public Object getEffecttime() {
            return effecttime;
        }

        public void setEffecttime(Object effecttime) {
            this.effecttime = effecttime;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public Object getExisttime() {
            return existtime;
        }

        public void setExisttime(Object existtime) {
            this.existtime = existtime;
        }

        public Object getExpiredate() {
            return expiredate;
        }

        public void setExpiredate(Object expiredate) {
            this.expiredate = expiredate;
        }

        public String getFax() {
            return fax;
        }

        public void setFax(String fax) {
            this.fax = fax;
        }

        public int getGender() {
            return gender;
        }

        public void setGender(int gender) {
            this.gender = gender;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getIdentityCard() {
            return identityCard;
        }

        public void setIdentityCard(String identityCard) {
            this.identityCard = identityCard;
        }

        public String getImageurl() {
            return imageurl;
        }

        public void setImageurl(String imageurl) {
            this.imageurl = imageurl;
        }

        public String getJobnumber() {
            return jobnumber;
        }

        public void setJobnumber(String jobnumber) {
            this.jobnumber = jobnumber;
        }

        public Object getLastVisitTime() {
            return lastVisitTime;
        }

        public void setLastVisitTime(Object lastVisitTime) {
            this.lastVisitTime = lastVisitTime;
        }

        public String getLatitude() {
            return latitude;
        }

        public void setLatitude(String latitude) {
            this.latitude = latitude;
        }

        public Object getLogintime() {
            return logintime;
        }

        public void setLogintime(Object logintime) {
            this.logintime = logintime;
        }

        public String getLongitude() {
            return longitude;
        }

        public void setLongitude(String longitude) {
            this.longitude = longitude;
        }

        public Object getModifytime() {
            return modifytime;
        }

        public void setModifytime(Object modifytime) {
            this.modifytime = modifytime;
        }

        public String getModifyuserid() {
            return modifyuserid;
        }

        public void setModifyuserid(String modifyuserid) {
            this.modifyuserid = modifyuserid;
        }

        /**
         * name and username are separate fields, and getName does not fall back to username when
         * name is null.
         */
        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getNewfunc() {
            return newfunc;
        }

        public void setNewfunc(String newfunc) {
            this.newfunc = newfunc;
        }

        /**
         * Returns the password string exactly as it was set, with no masking.
         */
        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public String getProvinceName() {
            return provinceName;
        }

        public void setProvinceName(String provinceName) {
            this.provinceName = provinceName;
        }

        public Object getProvinceid() {
            return provinceid;
        }

        public void setProvinceid(Object provinceid) {
            this.provinceid = provinceid;
        }

        public String getReachCount() {
            return reachCount;
        }

        public void setReachCount(String reachCount) {
            this.reachCount = reachCount;
        }

        public String getReachId() {
            return reachId;
        }

        public void setReachId(String reachId) {
            this.reachId = reachId;
        }

        public String getReachIds() {
            return reachIds;
        }

        public void setReachIds(String reachIds) {
            this.reachIds = reachIds;
        }

        public String getReachName() {
            return reachName;
        }

        public void setReachName(String reachName) {
            this.reachName = reachName;
        }

        public Object getRecver() {
            return recver;
        }

        public void setRecver(Object recver) {
            this.recver = recver;
        }

        /**
         * Reads regionPath with a capital P; getRegionpath further down reads the other field.
         */
        public String getRegionPath() {
            return regionPath;
        }

        public void setRegionPath(String regionPath) {
            this.regionPath = regionPath;
        }

        public Object getRegionid() {
            return regionid;
        }

        public void setRegionid(Object regionid) {
            this.regionid = regionid;
        }

        /**
         * The only getter for regionlevel, but its name does not follow the field, so code looking
         * for getRegionlevel will not find one. It returns 0 when the value was never set.
         */
        public int getUserLevel() {
            return regionlevel;
        }

        /**
         * Writes the value that getUserLevel returns.
         */
        public void setRegionlevel(int regionlevel) {
            this.regionlevel = regionlevel;
        }

        public String getRegionname() {
            return regionname;
        }

        public void setRegionname(String regionname) {
            this.regionname = regionname;
        }

        /**
         * Reads the lower-case regionpath field, not regionPath; the two can hold different
         * values.
         */
        public String getRegionpath() {
            return regionpath;
        }

        public void setRegionpath(String regionpath) {
            this.regionpath = regionpath;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public String getRoleId() {
            return roleId;
        }

        public void setRoleId(String roleId) {
            this.roleId = roleId;
        }

        public String getRolenames() {
            return rolenames;
        }

        public void setRolenames(String rolenames) {
            this.rolenames = rolenames;
        }

        /**
         * Returns roles as a bare Object; callers must check its type before treating it as a list
         * or string.
         */
        public Object getRoles() {
            return roles;
        }

        public void setRoles(Object roles) {
            this.roles = roles;
        }

        public String getSearchUserName() {
            return searchUserName;
        }

        public void setSearchUserName(String searchUserName) {
            this.searchUserName = searchUserName;
        }

        public String getSipphone() {
            return sipphone;
        }

        public void setSipphone(String sipphone) {
            this.sipphone = sipphone;
        }

        public Object getSortorder() {
            return sortorder;
        }

        public void setSortorder(Object sortorder) {
            this.sortorder = sortorder;
        }

        public String getSortorderStatus() {
            return sortorderStatus;
        }

        public void setSortorderStatus(String sortorderStatus) {
            this.sortorderStatus = sortorderStatus;
        }

        public String getSrc() {
            return src;
        }

        public void setSrc(String src) {
            this.src = src;
        }

        public String getSrcid() {
            return srcid;
        }

        public void setSrcid(String srcid) {
            this.srcid = srcid;
        }

        /**
         * May return null or any type; the caller decides how to interpret it.
         */
        public Object getStatus() {
            return status;
        }

        public void setStatus(Object status) {
            this.status = status;
        }

        public String getTelephone() {
            return telephone;
        }

        public void setTelephone(String telephone) {
            this.telephone = telephone;
        }

        public String getTownName() {
            return townName;
        }

        public void setTownName(String townName) {
            this.townName = townName;
        }

        public Object getTownid() {
            return townid;
        }

        public void setTownid(Object townid) {
            this.townid = townid;
        }

        public Object getUnit() {
            return unit;
        }

        public void setUnit(Object unit) {
            this.unit = unit;
        }

        public String getUnitCellPhone() {
            return unitCellPhone;
        }

        public void setUnitCellPhone(String unitCellPhone) {
            this.unitCellPhone = unitCellPhone;
        }

        public String getUnitid() {
            return unitid;
        }

        public void setUnitid(String unitid) {
            this.unitid = unitid;
        }

        public String getUnitname() {
            return unitname;
        }

        public void setUnitname(String unitname) {
            this.unitname = unitname;
        }

        public String getUnitprincipal() {
            return unitprincipal;
        }

        public void setUnitprincipal(String unitprincipal) {
            this.unitprincipal = unitprincipal;
        }

        /**
         * Reads username only; it is separate from name and from searchUserName.
         */
        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public Object getUsertype() {
            return usertype;
        }

        public void setUsertype(Object usertype) {
            this.usertype = usertype;
        }

        public String getVillageName() {
            return villageName;
        }

        public void setVillageName(String villageName) {
            this.villageName = villageName;
        }

        /**
         * Returns the village id as Object, unlike villageName, which is a String.
         */
        public Object getVillageid() {
            return villageid;
        }

        public void setVillageid(Object villageid) {
            this.villageid = villageid;
        }

        /**
         * May return null or a non-numeric object; callers needing a number must check the type
         * first.
         */
        public Object getWorklogCount() {
            return worklogCount;
        }

        public void setWorklogCount(Object worklogCount) {
            this.worklogCount = worklogCount;
        }
    }
}
