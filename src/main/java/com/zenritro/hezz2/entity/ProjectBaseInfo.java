/*
 * Holds one project record as a flat set of text properties, each read and written through a plain
 * getter and setter pair with no logic between them. Every field is a String, including ones whose
 * names suggest numbers, dates or coordinates, so any parsing, formatting or range checking falls
 * to the code that fills or reads the object. The class declares no constructor, so Java supplies
 * a public no-argument one, and every field starts as null until its setter is called. Nothing
 * here ties one field's value to another's. The class implements no interface, so unlike the
 * Parcelable entities in this package it cannot be written to a Parcel.
 */
package com.zenritro.hezz2.entity;

/**
 * 项目详细信息
 */
public class ProjectBaseInfo {

    /**
     * Stored as text like every field here. No check relates this value to investment or
     * totalinvestment, so a caller can set it higher than either without any error.
     */
    private String alreadyinvestment;

    /**
     * Kept apart from progress and visualizeprogress; setting one of the three leaves the other
     * two untouched.
     */
    private String alreadyprogress;

    private String arithmeticalunit;

    /**
     * The audit fields are independent strings. audittime has no declared format, so whatever text
     * its setter receives is returned unchanged by its getter.
     */
    private String auditstatus;

    private String auditsuggestion;

    private String audittime;

    private String audituserid;

    /**
     * First of a set of parallel per-level groups: provinceid, cityid, countyid, townid and
     * villageid, each with a matching reach field. Only the city and province levels also carry a
     * length field, cityreachlength and provinreachlength.
     */
    private String cityid;

    private String cityreach;

    /**
     * Held as text, so the caller must parse it to get a number. Double.parseDouble("12.5") gives
     * 12.5, while an empty string throws NumberFormatException and null throws
     * NullPointerException.
     */
    private String cityreachlength;

    private String complevel;

    /**
     * The component fields are separate strings, and this class does not limit componentstatus or
     * componenttype to any set of values.
     */
    private String componentid;

    private String componentstatus;

    private String componenttype;

    private String constructioncontent;

    /**
     * The four constructionunit fields are separate strings with no format checks, so a value such
     * as a telephone entry is returned exactly as set, spaces and dashes included.
     */
    private String constructionunitaddress;

    private String constructionunitcontacter;

    private String constructionunitcontactertel;

    private String constructionunitname;

    /**
     * A count held as text. Integer.parseInt("12") yields 12, but "12.0" or an empty string throws
     * NumberFormatException, so callers that need arithmetic must parse the value and handle
     * failure themselves.
     */
    private String count;

    private String countyid;

    private String countyreach;

    private String createtime;

    private String createuser;

    /**
     * enactprojectdate and enactprojectdatestr are stored independently, and updating one does not
     * refresh the other. A caller that changes the date must also set the Str field if both are
     * read later.
     */
    private String enactprojectdate;

    private String enactprojectdatestr;

    /**
     * endtime sits beside four bound fields: endtimeStart, endtimeEnd and their Str variants. No
     * check keeps Start at or before End, and each of the five can be set on its own.
     */
    private String endtime;

    private String endtimeEnd;

    private String endtimeEndStr;

    private String endtimeStart;

    private String endtimeStartStr;

    private String filepathoficon;

    private String funcdept;

    private String funcdeptperson;

    /**
     * id and projectid are distinct fields, and neither setter copies into the other. Code that
     * looks a record up by one of them must know which one was filled.
     */
    private String id;

    private String inspecterid;

    /**
     * investment, investmenttype and investmenttypestr are unlinked; changing investmenttype does
     * not update investmenttypestr.
     */
    private String investment;

    private String investmenttype;

    private String investmenttypestr;

    /**
     * Latitude and longitude are text. Double.parseDouble("30.5") returns 30.5, while null throws
     * NullPointerException and "" throws NumberFormatException, and this class enforces no range
     * such as -90 to 90.
     */
    private String latitude;

    private String leaderinsId;

    private String longitude;

    /**
     * mainclassid, mainclassname and mainclassprop form one group, and subclassid and subclassname
     * form another. The class does not check that a subclass belongs to its main class.
     */
    private String mainclassid;

    private String mainclassname;

    private String mainclassprop;

    private String managementunitreturn;

    private String modifytime;

    private String modifyuser;

    private String name;

    /**
     * A single String rather than a list, so any structure inside it is whatever text the setter
     * was given.
     */
    private String parents;

    /**
     * planStartTimeStrEnd and planStartTimeStrStart are stored as given, with no ordering check
     * between them. Their setters do not touch planstarttime.
     */
    private String planStartTimeStrEnd;

    private String planStartTimeStrStart;

    /**
     * planendtime and planendtimestr are independent; setting one leaves the other as it was.
     */
    private String planendtime;

    private String planendtimestr;

    private String planstarttime;

    private String principal;

    private String principalid;

    private String principalunit;

    private String progress;

    private String projectid;

    private String projectnum;

    /**
     * projectstatus and projectstatusname are stored separately, as are status and statusName
     * below. The name is not derived from the code, so the two can disagree if only one is set.
     */
    private String projectstatus;

    private String projectstatusname;

    private String projecttarget;

    private String provinceid;

    private String provincereach;

    private String provinreachlength;

    private String reachid;

    private String reachname;

    private String recver;

    /**
     * regionId and regionName use camel case, unlike most fields here. This matters for any
     * mapping that matches property names exactly.
     */
    private String regionId;

    private String regionName;

    private String responsibilityunit;

    private String riverid;

    private String rivername;

    private String source;

    /**
     * starttime and its four bound fields mirror the endtime group, and again Start and End are
     * not checked against each other.
     */
    private String starttime;

    private String starttimeEnd;

    private String starttimeEndStr;

    private String starttimeStart;

    private String starttimeStartStr;

    private String status;

    private String statusName;

    private String subclassid;

    private String subclassname;

    /**
     * supervisId is kept apart from the four supervisionunit fields, and none of them is
     * validated.
     */
    private String supervisId;

    private String supervisionunitaddress;

    private String supervisionunitcontacter;

    private String supervisionunitcontactertel;

    private String supervisionunitname;

    private String thetotalproject;

    /**
     * totalinvestment and its Start and End bounds are text, so String.compareTo orders them by
     * characters. For example, "900" sorts after "1000" because '9' is greater than '1'; a numeric
     * comparison needs parsing first.
     */
    private String totalinvestment;

    private String totalinvestmentEnd;

    private String totalinvestmentStart;

    private String townid;

    private String townreach;

    private String villageid;

    private String villagereach;

    /**
     * visualizeprogress, like progress and alreadyprogress, is plain text with no range check.
     */
    private String visualizeprogress;

    /**
     * Each accessor below reads or replaces exactly one field, with no trimming, conversion or
     * validation. A setter given null or "" makes the matching getter return that same null or "".
     */
    public String getAlreadyinvestment() {
        return alreadyinvestment;
    }

    public void setAlreadyinvestment(String alreadyinvestment) {
        this.alreadyinvestment = alreadyinvestment;
    }

    public String getAlreadyprogress() {
        return alreadyprogress;
    }

    public void setAlreadyprogress(String alreadyprogress) {
        this.alreadyprogress = alreadyprogress;
    }

    public String getArithmeticalunit() {
        return arithmeticalunit;
    }

    public void setArithmeticalunit(String arithmeticalunit) {
        this.arithmeticalunit = arithmeticalunit;
    }

    public String getAuditstatus() {
        return auditstatus;
    }

    public void setAuditstatus(String auditstatus) {
        this.auditstatus = auditstatus;
    }

    public String getAuditsuggestion() {
        return auditsuggestion;
    }

    public void setAuditsuggestion(String auditsuggestion) {
        this.auditsuggestion = auditsuggestion;
    }

    public String getAudittime() {
        return audittime;
    }

    public void setAudittime(String audittime) {
        this.audittime = audittime;
    }

    public String getAudituserid() {
        return audituserid;
    }

    public void setAudituserid(String audituserid) {
        this.audituserid = audituserid;
    }

    public String getCityid() {
        return cityid;
    }

    public void setCityid(String cityid) {
        this.cityid = cityid;
    }

    public String getCityreach() {
        return cityreach;
    }

    public void setCityreach(String cityreach) {
        this.cityreach = cityreach;
    }

    public String getCityreachlength() {
        return cityreachlength;
    }

    public void setCityreachlength(String cityreachlength) {
        this.cityreachlength = cityreachlength;
    }

    public String getComplevel() {
        return complevel;
    }

    public void setComplevel(String complevel) {
        this.complevel = complevel;
    }

    public String getComponentid() {
        return componentid;
    }

    public void setComponentid(String componentid) {
        this.componentid = componentid;
    }

    public String getComponentstatus() {
        return componentstatus;
    }

    public void setComponentstatus(String componentstatus) {
        this.componentstatus = componentstatus;
    }

    public String getComponenttype() {
        return componenttype;
    }

    public void setComponenttype(String componenttype) {
        this.componenttype = componenttype;
    }

    public String getConstructioncontent() {
        return constructioncontent;
    }

    public void setConstructioncontent(String constructioncontent) {
        this.constructioncontent = constructioncontent;
    }

    public String getConstructionunitaddress() {
        return constructionunitaddress;
    }

    public void setConstructionunitaddress(String constructionunitaddress) {
        this.constructionunitaddress = constructionunitaddress;
    }

    public String getConstructionunitcontacter() {
        return constructionunitcontacter;
    }

    public void setConstructionunitcontacter(String constructionunitcontacter) {
        this.constructionunitcontacter = constructionunitcontacter;
    }

    public String getConstructionunitcontactertel() {
        return constructionunitcontactertel;
    }

    public void setConstructionunitcontactertel(String constructionunitcontactertel) {
        this.constructionunitcontactertel = constructionunitcontactertel;
    }

    public String getConstructionunitname() {
        return constructionunitname;
    }

    public void setConstructionunitname(String constructionunitname) {
        this.constructionunitname = constructionunitname;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getCountyid() {
        return countyid;
    }

    public void setCountyid(String countyid) {
        this.countyid = countyid;
    }

    public String getCountyreach() {
        return countyreach;
    }

    public void setCountyreach(String countyreach) {
        this.countyreach = countyreach;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getCreateuser() {
        return createuser;
    }

    public void setCreateuser(String createuser) {
        this.createuser = createuser;
    }

    public String getEnactprojectdate() {
        return enactprojectdate;
    }

    public void setEnactprojectdate(String enactprojectdate) {
        this.enactprojectdate = enactprojectdate;
    }

    public String getEnactprojectdatestr() {
        return enactprojectdatestr;
    }

    public void setEnactprojectdatestr(String enactprojectdatestr) {
        this.enactprojectdatestr = enactprojectdatestr;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public String getEndtimeEnd() {
        return endtimeEnd;
    }

    public void setEndtimeEnd(String endtimeEnd) {
        this.endtimeEnd = endtimeEnd;
    }

    public String getEndtimeEndStr() {
        return endtimeEndStr;
    }

    public void setEndtimeEndStr(String endtimeEndStr) {
        this.endtimeEndStr = endtimeEndStr;
    }

    public String getEndtimeStart() {
        return endtimeStart;
    }

    public void setEndtimeStart(String endtimeStart) {
        this.endtimeStart = endtimeStart;
    }

    public String getEndtimeStartStr() {
        return endtimeStartStr;
    }

    public void setEndtimeStartStr(String endtimeStartStr) {
        this.endtimeStartStr = endtimeStartStr;
    }

    public String getFilepathoficon() {
        return filepathoficon;
    }

    public void setFilepathoficon(String filepathoficon) {
        this.filepathoficon = filepathoficon;
    }

    public String getFuncdept() {
        return funcdept;
    }

    public void setFuncdept(String funcdept) {
        this.funcdept = funcdept;
    }

    public String getFuncdeptperson() {
        return funcdeptperson;
    }

    public void setFuncdeptperson(String funcdeptperson) {
        this.funcdeptperson = funcdeptperson;
    }

    /**
     * Returns null until setId is called, since no constructor assigns it.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getInspecterid() {
        return inspecterid;
    }

    public void setInspecterid(String inspecterid) {
        this.inspecterid = inspecterid;
    }

    public String getInvestment() {
        return investment;
    }

    public void setInvestment(String investment) {
        this.investment = investment;
    }

    public String getInvestmenttype() {
        return investmenttype;
    }

    public void setInvestmenttype(String investmenttype) {
        this.investmenttype = investmenttype;
    }

    public String getInvestmenttypestr() {
        return investmenttypestr;
    }

    public void setInvestmenttypestr(String investmenttypestr) {
        this.investmenttypestr = investmenttypestr;
    }

    /**
     * Returns the raw text; see the latitude field for how parsing behaves on null or empty input.
     */
    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLeaderinsId() {
        return leaderinsId;
    }

    public void setLeaderinsId(String leaderinsId) {
        this.leaderinsId = leaderinsId;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getMainclassid() {
        return mainclassid;
    }

    public void setMainclassid(String mainclassid) {
        this.mainclassid = mainclassid;
    }

    public String getMainclassname() {
        return mainclassname;
    }

    public void setMainclassname(String mainclassname) {
        this.mainclassname = mainclassname;
    }

    public String getMainclassprop() {
        return mainclassprop;
    }

    public void setMainclassprop(String mainclassprop) {
        this.mainclassprop = mainclassprop;
    }

    public String getManagementunitreturn() {
        return managementunitreturn;
    }

    public void setManagementunitreturn(String managementunitreturn) {
        this.managementunitreturn = managementunitreturn;
    }

    public String getModifytime() {
        return modifytime;
    }

    public void setModifytime(String modifytime) {
        this.modifytime = modifytime;
    }

    public String getModifyuser() {
        return modifyuser;
    }

    public void setModifyuser(String modifyuser) {
        this.modifyuser = modifyuser;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParents() {
        return parents;
    }

    public void setParents(String parents) {
        this.parents = parents;
    }

    public String getPlanStartTimeStrEnd() {
        return planStartTimeStrEnd;
    }

    public void setPlanStartTimeStrEnd(String planStartTimeStrEnd) {
        this.planStartTimeStrEnd = planStartTimeStrEnd;
    }

    public String getPlanStartTimeStrStart() {
        return planStartTimeStrStart;
    }

    public void setPlanStartTimeStrStart(String planStartTimeStrStart) {
        this.planStartTimeStrStart = planStartTimeStrStart;
    }

    public String getPlanendtime() {
        return planendtime;
    }

    public void setPlanendtime(String planendtime) {
        this.planendtime = planendtime;
    }

    public String getPlanendtimestr() {
        return planendtimestr;
    }

    public void setPlanendtimestr(String planendtimestr) {
        this.planendtimestr = planendtimestr;
    }

    public String getPlanstarttime() {
        return planstarttime;
    }

    public void setPlanstarttime(String planstarttime) {
        this.planstarttime = planstarttime;
    }

    public String getPrincipal() {
        return principal;
    }

    public void setPrincipal(String principal) {
        this.principal = principal;
    }

    public String getPrincipalid() {
        return principalid;
    }

    public void setPrincipalid(String principalid) {
        this.principalid = principalid;
    }

    public String getPrincipalunit() {
        return principalunit;
    }

    public void setPrincipalunit(String principalunit) {
        this.principalunit = principalunit;
    }

    public String getProgress() {
        return progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public String getProjectid() {
        return projectid;
    }

    public void setProjectid(String projectid) {
        this.projectid = projectid;
    }

    public String getProjectnum() {
        return projectnum;
    }

    public void setProjectnum(String projectnum) {
        this.projectnum = projectnum;
    }

    public String getProjectstatus() {
        return projectstatus;
    }

    public void setProjectstatus(String projectstatus) {
        this.projectstatus = projectstatus;
    }

    public String getProjectstatusname() {
        return projectstatusname;
    }

    public void setProjectstatusname(String projectstatusname) {
        this.projectstatusname = projectstatusname;
    }

    public String getProjecttarget() {
        return projecttarget;
    }

    public void setProjecttarget(String projecttarget) {
        this.projecttarget = projecttarget;
    }

    public String getProvinceid() {
        return provinceid;
    }

    public void setProvinceid(String provinceid) {
        this.provinceid = provinceid;
    }

    public String getProvincereach() {
        return provincereach;
    }

    public void setProvincereach(String provincereach) {
        this.provincereach = provincereach;
    }

    public String getProvinreachlength() {
        return provinreachlength;
    }

    public void setProvinreachlength(String provinreachlength) {
        this.provinreachlength = provinreachlength;
    }

    public String getReachid() {
        return reachid;
    }

    public void setReachid(String reachid) {
        this.reachid = reachid;
    }

    public String getReachname() {
        return reachname;
    }

    public void setReachname(String reachname) {
        this.reachname = reachname;
    }

    public String getRecver() {
        return recver;
    }

    public void setRecver(String recver) {
        this.recver = recver;
    }

    public String getRegionId() {
        return regionId;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    public String getRegionName() {
        return regionName;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public String getResponsibilityunit() {
        return responsibilityunit;
    }

    public void setResponsibilityunit(String responsibilityunit) {
        this.responsibilityunit = responsibilityunit;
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

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getStarttimeEnd() {
        return starttimeEnd;
    }

    public void setStarttimeEnd(String starttimeEnd) {
        this.starttimeEnd = starttimeEnd;
    }

    public String getStarttimeEndStr() {
        return starttimeEndStr;
    }

    public void setStarttimeEndStr(String starttimeEndStr) {
        this.starttimeEndStr = starttimeEndStr;
    }

    public String getStarttimeStart() {
        return starttimeStart;
    }

    public void setStarttimeStart(String starttimeStart) {
        this.starttimeStart = starttimeStart;
    }

    public String getStarttimeStartStr() {
        return starttimeStartStr;
    }

    public void setStarttimeStartStr(String starttimeStartStr) {
        this.starttimeStartStr = starttimeStartStr;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public String getSubclassid() {
        return subclassid;
    }

    public void setSubclassid(String subclassid) {
        this.subclassid = subclassid;
    }

    public String getSubclassname() {
        return subclassname;
    }

    public void setSubclassname(String subclassname) {
        this.subclassname = subclassname;
    }

    public String getSupervisId() {
        return supervisId;
    }

    public void setSupervisId(String supervisId) {
        this.supervisId = supervisId;
    }

    public String getSupervisionunitaddress() {
        return supervisionunitaddress;
    }

    public void setSupervisionunitaddress(String supervisionunitaddress) {
        this.supervisionunitaddress = supervisionunitaddress;
    }

    public String getSupervisionunitcontacter() {
        return supervisionunitcontacter;
    }

    public void setSupervisionunitcontacter(String supervisionunitcontacter) {
        this.supervisionunitcontacter = supervisionunitcontacter;
    }

    public String getSupervisionunitcontactertel() {
        return supervisionunitcontactertel;
    }

    public void setSupervisionunitcontactertel(String supervisionunitcontactertel) {
        this.supervisionunitcontactertel = supervisionunitcontactertel;
    }

    public String getSupervisionunitname() {
        return supervisionunitname;
    }

    public void setSupervisionunitname(String supervisionunitname) {
        this.supervisionunitname = supervisionunitname;
    }

    public String getThetotalproject() {
        return thetotalproject;
    }

    public void setThetotalproject(String thetotalproject) {
        this.thetotalproject = thetotalproject;
    }

    /**
     * Returns the stored text as is; this class attaches no unit to it.
     */
    public String getTotalinvestment() {
        return totalinvestment;
    }

    public void setTotalinvestment(String totalinvestment) {
        this.totalinvestment = totalinvestment;
    }

    public String getTotalinvestmentEnd() {
        return totalinvestmentEnd;
    }

    public void setTotalinvestmentEnd(String totalinvestmentEnd) {
        this.totalinvestmentEnd = totalinvestmentEnd;
    }

    public String getTotalinvestmentStart() {
        return totalinvestmentStart;
    }

    public void setTotalinvestmentStart(String totalinvestmentStart) {
        this.totalinvestmentStart = totalinvestmentStart;
    }

    public String getTownid() {
        return townid;
    }

    public void setTownid(String townid) {
        this.townid = townid;
    }

    public String getTownreach() {
        return townreach;
    }

    public void setTownreach(String townreach) {
        this.townreach = townreach;
    }

    public String getVillageid() {
        return villageid;
    }

    public void setVillageid(String villageid) {
        this.villageid = villageid;
    }

    public String getVillagereach() {
        return villagereach;
    }

    public void setVillagereach(String villagereach) {
        this.villagereach = villagereach;
    }

    public String getVisualizeprogress() {
        return visualizeprogress;
    }

    /**
     * Like every setter here, it simply overwrites the earlier value. The object has no
     * synchronization, so one instance shared across threads needs outside locking.
     */
    public void setVisualizeprogress(String visualizeprogress) {
        this.visualizeprogress = visualizeprogress;
    }
}
