/*
 * Holds a result envelope made of a message string, a result string and a list of DataBean
 * records, where each record is a flat set of independent values. Data moves in and out only
 * through getter and setter pairs that store and return field values unchanged, with no checks,
 * copying, conversion or derived values. Nothing links one field to another, so a caller that
 * changes a value must set every related field itself. No method depends on another having run
 * first. On a fresh object any getter returns null, or 0 for the int fields.
 */
package com.zenritro.hezz2.entity;

import java.util.List;

/**
 * No constructor is declared, so the compiler's no-argument constructor leaves message, result and
 * data all null until a setter runs.
 */
public class RiverInfo {

    /**
     * Stored as given; no method here reads it back to decide anything, so its content has no
     * effect on data.
     */
    private String message;
    /**
     * A plain String, so callers comparing it against an expected value must use equals, because
     * == only compares references.
     */
    private String result;
    /**
     * Stays null until setData runs. Null and an empty list are kept distinct, so a caller
     * iterating the records must check for null first.
     */
    private List<DataBean> data;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getResult() {
        return result;
    }

    /**
     * Overwrites any earlier value; no check limits which strings are accepted.
     */
    public void setResult(String result) {
        this.result = result;
    }

    /**
     * Returns the stored list itself, not a copy, so adding or removing elements through the
     * returned reference changes what later calls see.
     */
    public List<DataBean> getData() {
        return data;
    }

    /**
     * Keeps the caller's reference, so later changes the caller makes to that list show up here.
     * Passing null clears the field and makes getData return null.
     */
    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * Declared static, so a record can be built with new RiverInfo.DataBean() without any
     * RiverInfo instance. It overrides neither equals nor hashCode, so two records with the same
     * id still compare unequal, and a HashSet keeps both.
     */
    public static class DataBean {

        /**
         * regionId, regionname and regionpath are three separate fields; setting one never fills
         * or checks the others.
         */
        private String regionId;
        private String province;
        /**
         * Typed Object, like the id fields for city, county, town and village, so any value type
         * can be stored. A reader must test with instanceof before casting, because a cast to the
         * wrong type throws ClassCastException.
         */
        private Object provinceid;
        /**
         * The name, code and id for each level are stored apart; for example, setting provinceName
         * leaves province and provinceid exactly as they were.
         */
        private String provinceName;
        private String city;
        private Object cityid;
        private String cityName;
        private String county;
        private Object countyid;
        private String countyName;
        private String town;
        private Object townid;
        private String townName;
        private String village;
        private Object villageid;
        private String villageName;
        /**
         * adminregionstr is a String while adminregionid is an Object. The two are written by
         * separate setters and nothing keeps them consistent.
         */
        private String adminregionstr;
        private Object adminregionid;
        private String remark;
        private String code;
        private String name;
        /**
         * Kept as a String, as are averageWidth and percent below, so arithmetic requires the
         * caller to parse it. Double.parseDouble throws NumberFormatException on non-numeric text
         * and NullPointerException on null.
         */
        private String length;
        /**
         * latitude and longitude are Object, while centerlatstr and centerlngstr further down hold
         * Strings. Nothing converts between the Object and String versions, so each must be set on
         * its own.
         */
        private Object latitude;
        private Object longitude;
        private String pid;
        private String basinname;
        private String basinid;
        /**
         * Like reachstatus, chairmanstatus and the time fields, it is typed Object and has no
         * fixed type. Comparing it with == tests only identity, so equality checks need equals.
         */
        private Object status;
        private String createuserid;
        private Object createtime;
        private String modifyuserid;
        private Object modifytime;
        private String src;
        private String srcid;
        private Object cn;
        private String upperSectionId;
        private String lowerSectionId;
        private Object sumlength;
        private Object allchild;
        private Object relatewithsection;
        private Object riverful;
        private Object rivertype;
        private Object silty;
        private String alias;
        private Object showlevel;
        private String startpoint;
        private String endpoint;
        private Object waterlevel;
        private String audituserid;
        private Object audittime;
        private String auditsuggestion;
        private Object governtime;
        private Object effecttime;
        private Object recver;
        private String cellphone;
        private String overview;
        private String parents;
        private String parentname;
        /**
         * One of three primitive int fields, with childcount and cnt. It starts at 0, so a record
         * that was never given a level reads back as 0, the same as one explicitly set to 0.
         */
        private int reachlevel;
        private String parentregionpath;
        private Object sortorder;
        /**
         * Held as one String; no method here splits it into separate points.
         */
        private String linepoints;
        /**
         * The start and end coordinates are four separate Object fields. The String fields
         * startpoint and endpoint above are not tied to them in code.
         */
        private Object langiofstartpoint;
        private Object latiofstartpoint;
        private Object langiofendpoint;
        private Object latiofendpoint;
        private String parentriverid;
        private Object count;
        private String imgserver;
        private Object isUp;
        private Object isexistshz;
        private String gridid;
        private String gridname;
        private Object mdGrid;
        private Object mdReachchairmanVO;
        private String reachlevelname;
        private Object widthofbuffer;
        /**
         * Because of the wildcard element type, elements read back only as Object, and nothing but
         * null can be added through a List<?> reference.
         */
        private List<?> mdReachchairmanVOList;

        private Object dataupflag;
        private String id;
        private String managementTarget;
        private Object uploadTime;
        private String reachPoliceId;
        private String waterQuality;
        private String locateMountainsOrisland;
        private String qrcode;
        /**
         * Differs only in letter case from publicityCardUrl further down. Java treats them as two
         * fields, each with its own getter and setter, so writing one leaves the other unchanged.
         */
        private String publicitycardurl;
        private String superviseTel;
        private String otherproblems;
        private String flowthrough;
        private String filepathofpolicy;
        private String filepathofreach;
        private String publicityCardUrl;
        private String parentsCondition;
        /**
         * chairmanDuty and chairmanduty below are likewise separate fields whose names differ only
         * by the case of one letter.
         */
        private String chairmanDuty;
        private String reachstrategyurl;
        private String averageWidth;
        private String deputyName;
        private String reachfileurl;
        private String nameCondition;
        private String mainbody;
        private String chairmanname;
        private String duty;
        private Object reachstatus;
        private String contel;
        private String chairmantype;
        private String condept;
        private String chairmanid;
        private String chairmanduty;
        private String regionname;
        private String publicitycardcount;
        private String keyword;
        private String percent;

        /**
         * Returns whatever object was stored, possibly null; unlike adminregionstr it has no
         * declared type to rely on.
         */
        public Object getAdminregionid() {
            return adminregionid;
        }

        public void setAdminregionid(Object adminregionid) {
            this.adminregionid = adminregionid;
        }

        public String getAdminregionstr() {
            return adminregionstr;
        }

        public void setAdminregionstr(String adminregionstr) {
            this.adminregionstr = adminregionstr;
        }

        public Object getAllchild() {
            return allchild;
        }

        public void setAllchild(Object allchild) {
            this.allchild = allchild;
        }

        public String getAlias() {
            return alias;
        }

        public void setAlias(String alias) {
            this.alias = alias;
        }

        public String getAudituserid() {
            return audituserid;
        }

        public void setAudituserid(String audituserid) {
            this.audituserid = audituserid;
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

        public String getAverageWidth() {
            return averageWidth;
        }

        public void setAverageWidth(String averageWidth) {
            this.averageWidth = averageWidth;
        }

        public String getBasinid() {
            return basinid;
        }

        public void setBasinid(String basinid) {
            this.basinid = basinid;
        }

        public String getBasinname() {
            return basinname;
        }

        public void setBasinname(String basinname) {
            this.basinname = basinname;
        }

        public String getCellphone() {
            return cellphone;
        }

        public void setCellphone(String cellphone) {
            this.cellphone = cellphone;
        }

        /**
         * Reads the camel-case field chairmanDuty. getChairmanduty below is a different method
         * returning a different field, because Java method names are case-sensitive.
         */
        public String getChairmanDuty() {
            return chairmanDuty;
        }

        public void setChairmanDuty(String chairmanDuty) {
            this.chairmanDuty = chairmanDuty;
        }

        /**
         * Under JavaBeans naming this yields the property chairmanduty, distinct from
         * chairmanDuty, so a bean-based mapper sees two properties.
         */
        public String getChairmanduty() {
            return chairmanduty;
        }

        public void setChairmanduty(String chairmanduty) {
            this.chairmanduty = chairmanduty;
        }

        public String getChairmanid() {
            return chairmanid;
        }

        public void setChairmanid(String chairmanid) {
            this.chairmanid = chairmanid;
        }

        public String getChairmanname() {
            return chairmanname;
        }

        public void setChairmanname(String chairmanname) {
            this.chairmanname = chairmanname;
        }

        public String getChairmantype() {
            return chairmantype;
        }

        public void setChairmantype(String chairmantype) {
            this.chairmantype = chairmantype;
        }

        public Object getCn() {
            return cn;
        }

        public void setCn(Object cn) {
            this.cn = cn;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getCondept() {
            return condept;
        }

        public void setCondept(String condept) {
            this.condept = condept;
        }

        public String getContel() {
            return contel;
        }

        public void setContel(String contel) {
            this.contel = contel;
        }

        /**
         * count is an Object and is unrelated to the int field cnt; reading one never reflects a
         * write to the other.
         */
        public Object getCount() {
            return count;
        }

        public void setCount(Object count) {
            this.count = count;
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

        public String getDuty() {
            return duty;
        }

        public void setDuty(String duty) {
            this.duty = duty;
        }

        public String getEndpoint() {
            return endpoint;
        }

        public void setEndpoint(String endpoint) {
            this.endpoint = endpoint;
        }

        public Object getEffecttime() {
            return effecttime;
        }

        public void setEffecttime(Object effecttime) {
            this.effecttime = effecttime;
        }

        public String getFilepathofreach() {
            return filepathofreach;
        }

        public void setFilepathofreach(String filepathofreach) {
            this.filepathofreach = filepathofreach;
        }

        public String getGridname() {
            return gridname;
        }

        public void setGridname(String gridname) {
            this.gridname = gridname;
        }

        public String getImgserver() {
            return imgserver;
        }

        public void setImgserver(String imgserver) {
            this.imgserver = imgserver;
        }

        /**
         * Returns Object rather than boolean, so the prefix does not make this a boolean accessor.
         * Under JavaBeans rules the property name is isUp, and callers must cast or compare the
         * object themselves.
         */
        public Object getIsUp() {
            return isUp;
        }

        public void setIsUp(Object isUp) {
            this.isUp = isUp;
        }

        /**
         * Also Object-typed; a caller expecting a flag has to check the runtime type, for example
         * Boolean or Number, before using it.
         */
        public Object getIsexistshz() {
            return isexistshz;
        }

        public void setIsexistshz(Object isexistshz) {
            this.isexistshz = isexistshz;
        }

        public String getKeyword() {
            return keyword;
        }

        public void setKeyword(String keyword) {
            this.keyword = keyword;
        }

        public Object getLangiofendpoint() {
            return langiofendpoint;
        }

        public void setLangiofendpoint(Object langiofendpoint) {
            this.langiofendpoint = langiofendpoint;
        }

        public Object getLangiofstartpoint() {
            return langiofstartpoint;
        }

        public void setLangiofstartpoint(Object langiofstartpoint) {
            this.langiofstartpoint = langiofstartpoint;
        }

        public Object getLatiofendpoint() {
            return latiofendpoint;
        }

        public void setLatiofendpoint(Object latiofendpoint) {
            this.latiofendpoint = latiofendpoint;
        }

        public Object getLatiofstartpoint() {
            return latiofstartpoint;
        }

        public void setLatiofstartpoint(Object latiofstartpoint) {
            this.latiofstartpoint = latiofstartpoint;
        }

        public String getLocateMountainsOrisland() {
            return locateMountainsOrisland;
        }

        public void setLocateMountainsOrisland(String locateMountainsOrisland) {
            this.locateMountainsOrisland = locateMountainsOrisland;
        }

        public String getLowerSectionId() {
            return lowerSectionId;
        }

        public void setLowerSectionId(String lowerSectionId) {
            this.lowerSectionId = lowerSectionId;
        }

        public String getManagementTarget() {
            return managementTarget;
        }

        public void setManagementTarget(String managementTarget) {
            this.managementTarget = managementTarget;
        }

        public Object getMdGrid() {
            return mdGrid;
        }

        public void setMdGrid(Object mdGrid) {
            this.mdGrid = mdGrid;
        }

        public Object getMdReachchairmanVO() {
            return mdReachchairmanVO;
        }

        public void setMdReachchairmanVO(Object mdReachchairmanVO) {
            this.mdReachchairmanVO = mdReachchairmanVO;
        }

        /**
         * Returns the stored list reference unchanged. With the wildcard type, the caller gets
         * elements as Object and must cast each one.
         */
        public List<?> getMdReachchairmanVOList() {
            return mdReachchairmanVOList;
        }

        /**
         * Accepts a list of any element type, for example a List<String> or a List<Integer>, since
         * List<?> matches both. The reference is kept, not copied.
         */
        public void setMdReachchairmanVOList(List<?> mdReachchairmanVOList) {
            this.mdReachchairmanVOList = mdReachchairmanVOList;
        }

        public String getMainbody() {
            return mainbody;
        }

        public void setMainbody(String mainbody) {
            this.mainbody = mainbody;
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

        public String getNameCondition() {
            return nameCondition;
        }

        public void setNameCondition(String nameCondition) {
            this.nameCondition = nameCondition;
        }

        public String getOtherproblems() {
            return otherproblems;
        }

        public void setOtherproblems(String otherproblems) {
            this.otherproblems = otherproblems;
        }

        public String getOverview() {
            return overview;
        }

        public void setOverview(String overview) {
            this.overview = overview;
        }

        public String getParentregionpath() {
            return parentregionpath;
        }

        public void setParentregionpath(String parentregionpath) {
            this.parentregionpath = parentregionpath;
        }

        /**
         * Returns parentname. getParentName further down returns the separate field parentName,
         * and the two can hold different values.
         */
        public String getParentname() {
            return parentname;
        }

        public void setParentname(String parentname) {
            this.parentname = parentname;
        }

        public String getPid() {
            return pid;
        }

        public void setPid(String pid) {
            this.pid = pid;
        }

        public String getParentriverid() {
            return parentriverid;
        }

        public void setParentriverid(String parentriverid) {
            this.parentriverid = parentriverid;
        }

        public String getParentsCondition() {
            return parentsCondition;
        }

        public void setParentsCondition(String parentsCondition) {
            this.parentsCondition = parentsCondition;
        }

        public String getParents() {
            return parents;
        }

        public void setParents(String parents) {
            this.parents = parents;
        }

        public String getPercent() {
            return percent;
        }

        public void setPercent(String percent) {
            this.percent = percent;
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

        /**
         * Returns the lower-case publicitycardurl. A value written with setPublicityCardUrl is not
         * visible here.
         */
        public String getPublicitycardurl() {
            return publicitycardurl;
        }

        public void setPublicitycardurl(String publicitycardurl) {
            this.publicitycardurl = publicitycardurl;
        }

        public String getQrcode() {
            return qrcode;
        }

        public void setQrcode(String qrcode) {
            this.qrcode = qrcode;
        }

        /**
         * Returns the primitive, so it can never be null; an unset level reads as 0.
         */
        public int getReachlevel() {
            return reachlevel;
        }

        /**
         * Takes int, so passing a null Integer auto-unboxes and throws NullPointerException before
         * the field is touched.
         */
        public void setReachlevel(int reachlevel) {
            this.reachlevel = reachlevel;
        }

        public String getReachlevelname() {
            return reachlevelname;
        }

        public void setReachlevelname(String reachlevelname) {
            this.reachlevelname = reachlevelname;
        }

        public Object getReachstatus() {
            return reachstatus;
        }

        public void setReachstatus(Object reachstatus) {
            this.reachstatus = reachstatus;
        }

        public Object getRecver() {
            return recver;
        }

        public void setRecver(Object recver) {
            this.recver = recver;
        }

        public String getReachfileurl() {
            return reachfileurl;
        }

        public void setReachfileurl(String reachfileurl) {
            this.reachfileurl = reachfileurl;
        }

        public String getReachPoliceId() {
            return reachPoliceId;
        }

        public void setReachPoliceId(String reachPoliceId) {
            this.reachPoliceId = reachPoliceId;
        }

        public String getReachstrategyurl() {
            return reachstrategyurl;
        }

        public void setReachstrategyurl(String reachstrategyurl) {
            this.reachstrategyurl = reachstrategyurl;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public Object getRiverful() {
            return riverful;
        }

        public void setRiverful(Object riverful) {
            this.riverful = riverful;
        }

        public Object getRivertype() {
            return rivertype;
        }

        public void setRivertype(Object rivertype) {
            this.rivertype = rivertype;
        }

        public Object getShowlevel() {
            return showlevel;
        }

        public void setShowlevel(Object showlevel) {
            this.showlevel = showlevel;
        }

        public Object getSilty() {
            return silty;
        }

        public void setSilty(Object silty) {
            this.silty = silty;
        }

        public Object getSortorder() {
            return sortorder;
        }

        public void setSortorder(Object sortorder) {
            this.sortorder = sortorder;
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

        public String getStartpoint() {
            return startpoint;
        }

        public void setStartpoint(String startpoint) {
            this.startpoint = startpoint;
        }

        public Object getStatus() {
            return status;
        }

        public void setStatus(Object status) {
            this.status = status;
        }

        public Object getSumlength() {
            return sumlength;
        }

        public void setSumlength(Object sumlength) {
            this.sumlength = sumlength;
        }

        public String getSuperviseTel() {
            return superviseTel;
        }

        public void setSuperviseTel(String superviseTel) {
            this.superviseTel = superviseTel;
        }

        public String getTown() {
            return town;
        }

        public void setTown(String town) {
            this.town = town;
        }

        public Object getTownid() {
            return townid;
        }

        public void setTownid(Object townid) {
            this.townid = townid;
        }

        public String getTownName() {
            return townName;
        }

        public void setTownName(String townName) {
            this.townName = townName;
        }

        public String getUpperSectionId() {
            return upperSectionId;
        }

        public void setUpperSectionId(String upperSectionId) {
            this.upperSectionId = upperSectionId;
        }

        public Object getUploadTime() {
            return uploadTime;
        }

        public void setUploadTime(Object uploadTime) {
            this.uploadTime = uploadTime;
        }

        public String getVillage() {
            return village;
        }

        public void setVillage(String village) {
            this.village = village;
        }

        public Object getVillageid() {
            return villageid;
        }

        public void setVillageid(Object villageid) {
            this.villageid = villageid;
        }

        public String getVillageName() {
            return villageName;
        }

        public void setVillageName(String villageName) {
            this.villageName = villageName;
        }

        public Object getWaterlevel() {
            return waterlevel;
        }

        public void setWaterlevel(Object waterlevel) {
            this.waterlevel = waterlevel;
        }

        public String getWaterQuality() {
            return waterQuality;
        }

        public void setWaterQuality(String waterQuality) {
            this.waterQuality = waterQuality;
        }

        public Object getWidthofbuffer() {
            return widthofbuffer;
        }

        public void setWidthofbuffer(Object widthofbuffer) {
            this.widthofbuffer = widthofbuffer;
        }

        public String getRegionname() {
            return regionname;
        }

        public void setRegionname(String regionname) {
            this.regionname = regionname;
        }

        public String getRegionId() {
            return regionId;
        }

        public void setRegionId(String regionId) {
            this.regionId = regionId;
        }

        /**
         * Returns the text unchanged; for example, a stored 12.5 comes back as the String 12.5,
         * not as a number.
         */
        public String getLength() {
            return length;
        }

        public void setLength(String length) {
            this.length = length;
        }

        public Object getCountyid() {
            return countyid;
        }

        public void setCountyid(Object countyid) {
            this.countyid = countyid;
        }

        public Object getCityid() {
            return cityid;
        }

        public void setCityid(Object cityid) {
            this.cityid = cityid;
        }

        public String getCounty() {
            return county;
        }

        public void setCounty(String county) {
            this.county = county;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getCountyName() {
            return countyName;
        }

        public void setCountyName(String countyName) {
            this.countyName = countyName;
        }

        public String getCityName() {
            return cityName;
        }

        public void setCityName(String cityName) {
            this.cityName = cityName;
        }

        public String getFilepathofpolicy() {
            return filepathofpolicy;
        }

        public void setFilepathofpolicy(String filepathofpolicy) {
            this.filepathofpolicy = filepathofpolicy;
        }

        /**
         * publicityId is declared lower in the class. Java lets methods use a field declared
         * anywhere in the class body, so the declaration order has no effect here.
         */
        public String getPublicityId() {
            return publicityId;
        }

        public void setPublicityId(String publicityId) {
            this.publicityId = publicityId;
        }

        public String getPublicityName() {
            return publicityName;
        }

        public void setPublicityName(String publicityName) {
            this.publicityName = publicityName;
        }

        /**
         * Returns publicityCardUrl, not publicitycardurl. Callers must use the getter that matches
         * whichever setter wrote the value.
         */
        public String getPublicityCardUrl() {
            return publicityCardUrl;
        }

        public void setPublicityCardUrl(String publicityCardUrl) {
            this.publicityCardUrl = publicityCardUrl;
        }

        public String getRiverOrientation() {
            return riverOrientation;
        }

        public void setRiverOrientation(String riverOrientation) {
            this.riverOrientation = riverOrientation;
        }

        /**
         * Declared after its accessors. This field and those below are ordinary instance fields,
         * set to null or 0 at construction like those at the top.
         */
        private String riverOrientation;

        private String publicityId;
        private String publicityName;
        /**
         * centerlat and centerlng are Object values, while centerlatstr and centerlngstr hold
         * Strings. No method keeps a pair in step, so setting centerlat to a number leaves
         * centerlatstr null unless it is also set.
         */
        private Object centerlat;
        private String centerlatstr;
        private Object centerlng;
        private String centerlngstr;
        private String chairman;
        private String chairmanidx;
        private Object chairmanlevel;
        private Object chairmanstatus;
        private String chairmanunit;
        /**
         * childcount and cnt are primitive ints, so they start at 0 and cannot hold null.
         */
        private int childcount;
        private int cnt;
        private String ogc;
        /**
         * parentName, with a capital N, is separate from the parentname field declared earlier.
         */
        private String parentName;
        private String regionpath;
        /**
         * riverid and rivername are separate from id and name declared earlier; nothing copies
         * values between them.
         */
        private String riverid;
        private String rivername;
        private String rivernamestr;

        public String getProvince() {
            return province;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        /**
         * Returns Object. A caller wanting a double must check the runtime type, for example with
         * instanceof Number, and then call doubleValue().
         */
        public Object getLatitude() {
            return latitude;
        }

        public void setLatitude(Object latitude) {
            this.latitude = latitude;
        }

        public Object getLongitude() {
            return longitude;
        }

        public void setLongitude(Object longitude) {
            this.longitude = longitude;
        }

        public Object getRelatewithsection() {
            return relatewithsection;
        }

        public void setRelatewithsection(Object relatewithsection) {
            this.relatewithsection = relatewithsection;
        }

        public Object getGoverntime() {
            return governtime;
        }

        public void setGoverntime(Object governtime) {
            this.governtime = governtime;
        }

        /**
         * Returns the whole String unparsed; any splitting into coordinates is up to the caller.
         */
        public String getLinepoints() {
            return linepoints;
        }

        public void setLinepoints(String linepoints) {
            this.linepoints = linepoints;
        }

        public String getGridid() {
            return gridid;
        }

        public void setGridid(String gridid) {
            this.gridid = gridid;
        }

        /**
         * Object-typed like the other flags, so its meaning depends on whatever runtime type the
         * writer stored.
         */
        public Object getDataupflag() {
            return dataupflag;
        }

        public void setDataupflag(Object dataupflag) {
            this.dataupflag = dataupflag;
        }

        /**
         * Returns id as stored. Since DataBean does not override equals, callers that want to
         * match records must compare ids themselves.
         */
        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getFlowthrough() {
            return flowthrough;
        }

        public void setFlowthrough(String flowthrough) {
            this.flowthrough = flowthrough;
        }

        public String getDeputyName() {
            return deputyName;
        }

        public void setDeputyName(String deputyName) {
            this.deputyName = deputyName;
        }

        public String getPublicitycardcount() {
            return publicitycardcount;
        }

        public void setPublicitycardcount(String publicitycardcount) {
            this.publicitycardcount = publicitycardcount;
        }

        public Object getCenterlat() {
            return centerlat;
        }

        public void setCenterlat(Object centerlat) {
            this.centerlat = centerlat;
        }

        /**
         * Returns the String form as it was set, which may be null even when getCenterlat returns
         * a value.
         */
        public String getCenterlatstr() {
            return centerlatstr;
        }

        public void setCenterlatstr(String centerlatstr) {
            this.centerlatstr = centerlatstr;
        }

        public Object getCenterlng() {
            return centerlng;
        }

        public void setCenterlng(Object centerlng) {
            this.centerlng = centerlng;
        }

        public String getCenterlngstr() {
            return centerlngstr;
        }

        public void setCenterlngstr(String centerlngstr) {
            this.centerlngstr = centerlngstr;
        }

        public String getChairman() {
            return chairman;
        }

        public void setChairman(String chairman) {
            this.chairman = chairman;
        }

        public String getChairmanidx() {
            return chairmanidx;
        }

        public void setChairmanidx(String chairmanidx) {
            this.chairmanidx = chairmanidx;
        }

        public Object getChairmanlevel() {
            return chairmanlevel;
        }

        public void setChairmanlevel(Object chairmanlevel) {
            this.chairmanlevel = chairmanlevel;
        }

        public Object getChairmanstatus() {
            return chairmanstatus;
        }

        public void setChairmanstatus(Object chairmanstatus) {
            this.chairmanstatus = chairmanstatus;
        }

        public String getChairmanunit() {
            return chairmanunit;
        }

        public void setChairmanunit(String chairmanunit) {
            this.chairmanunit = chairmanunit;
        }

        /**
         * Returns the stored int. The result is 0 both for an explicit 0 and for a record where
         * setChildcount never ran.
         */
        public int getChildcount() {
            return childcount;
        }

        public void setChildcount(int childcount) {
            this.childcount = childcount;
        }

        /**
         * Like getChildcount, this reads 0 until a setter writes cnt.
         */
        public int getCnt() {
            return cnt;
        }

        public void setCnt(int cnt) {
            this.cnt = cnt;
        }

        public String getOgc() {
            return ogc;
        }

        public void setOgc(String ogc) {
            this.ogc = ogc;
        }

        public String getParentName() {
            return parentName;
        }

        public void setParentName(String parentName) {
            this.parentName = parentName;
        }

        public String getRegionpath() {
            return regionpath;
        }

        public void setRegionpath(String regionpath) {
            this.regionpath = regionpath;
        }

        public String getRiverid() {
            return riverid;
        }

        public void setRiverid(String riverid) {
            this.riverid = riverid;
        }

        public String getRivername() {
            return rivername;
        }

        public void setRivername(String rivername) {
            this.rivername = rivername;
        }

        /**
         * Returns rivernamestr as stored, independent of rivername; nothing keeps the two in sync.
         */
        public String getRivernamestr() {
            return rivernamestr;
        }

        public void setRivernamestr(String rivernamestr) {
            this.rivernamestr = rivernamestr;
        }
    }
}
