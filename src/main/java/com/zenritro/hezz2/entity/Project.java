/*
 * Carries one project record as a flat set of text properties: location, reach names at several
 * administrative levels, the units and contacts involved, schedule and audit values, investment
 * figures and progress. Every property is a String with a getter and setter that store or return
 * the value unchanged, so numbers, coordinates and times stay as text and any parsing falls to the
 * caller. No method reads more than one field, so no value is derived from another and calls may
 * come in any order. Implementing Serializable lets a record be written with standard Java
 * serialization.
 */
package com.zenritro.hezz2.entity;

import java.io.Serializable;

/**
 * 工程
 */
public class Project implements Serializable {
	/**
	 * Declared explicitly, so the serialization check compares this fixed value instead of one
	 * computed from the class members. Adding or removing a field does not by itself make
	 * previously written streams unreadable, and a field absent from a stream comes back as null.
	 * Every field is a String, which is itself Serializable, so no field type blocks writing a
	 * record.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * id and projectid are two separate strings, and the class never copies one into the other.
	 * Code that fills a record must set whichever one its reader uses.
	 */
	private String id; //工程ID
	private String complevel;//分级管理
	private String name;//工程名称
	private String filepathoficon;//工程图标路径
	/**
	 * Coordinates are kept as strings, so a value such as "120.15" is not checked for range or
	 * format here. Callers must convert it themselves and handle null or non-numeric text.
	 */
	private String longitude;//经度
	private String latitude;//纬度
	private String arithmeticalunit;//所属河道
	/**
	 * projectstatus, statusName, projectstatusname and status are four independent fields. Setting
	 * one leaves the others untouched, so two of them can hold different values unless the caller
	 * keeps them in step.
	 */
	private String projectstatus;//工程状态
	private String provincereach;//市域河段名称
	private String cityreach;//县域河段名称
	private String constructionunitname;//建设单位名称
	private String constructionunitcontacter;//建设单位联系人
	/**
	 * Telephone values are free text, with no digit or length check on the way in.
	 */
	private String constructionunitcontactertel;//建设单位联系人电话
	private String constructionunitaddress;//建设单位地址
	private String supervisionunitname;//监理单位名称
	private String supervisionunitcontacter;//监理单位联系人
	private String supervisionunitcontactertel;//监理单位联系人电话
	private String supervisionunitaddress;//监理单位地址
	private String responsibilityunit;//管护单位名称
	private String statusName;//工程状态
	private String reachid;
	private String reachname;
	private String recver;
	private String cityid;
	/**
	 * Reach lengths, count and investment figures are numbers held as text. Adding two of them
	 * with + joins them, so "3" + "4" gives "34"; parse each one first and expect null or
	 * non-numeric input.
	 */
	private String cityreachlength;
	private String componentid;
	private String componentstatus;
	private String componenttype;
	private String constructioncontent;
	private String count;

	/**
	 * Time values are plain strings with no enforced format. Comparing two of them as strings
	 * orders them correctly only when both use the same zero-padded layout, such as year, month,
	 * day.
	 */
	private String createtime;
	private String createuser;
	private String enactprojectdate;
	/**
	 * enactprojectdate and enactprojectdatestr are set separately, and neither setter fills the
	 * other.
	 */
	private String enactprojectdatestr;
	private String endtime;
	/**
	 * endtimeStart, endtimeEnd and their Str counterparts are four separate fields. Nothing checks
	 * that a start value comes before its end value.
	 */
	private String endtimeEnd;

	private String endtimeEndStr;
	private String endtimeStart;
	private String endtimeStartStr;
	private String funcdept;
	private String funcdeptperson;
	private String inspecterid;
	private String investment;
	private String investmenttype;
	private String investmenttypestr;
	private String leaderinsId;
	private String mainclassid;
	private String mainclassname;
	private String mainclassprop;
	private String managementunitreturn;//最新河道管护情况
	private String modifytime;
	private String modifyuser;
	/**
	 * planendtime and planendtimestr are filled separately. planStartTimeStrStart and
	 * planStartTimeStrEnd are two more independent strings, not derived from planstarttime.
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
	private String projectstatusname;
	private String projecttarget;
	private String provinceid;
	/**
	 * The field and its accessors share the spelling provinreachlength, so that is exactly the
	 * bean property name. The property name comes from the getter and setter, so renaming only the
	 * field would not change it.
	 */
	private String provinreachlength;
	private String regionId;
	private String regionName;
	private String riverid;
	private String rivername;
	private String source;
	private String starttime;
	private String starttimeEnd;
	private String starttimeEndStr;
	private String starttimeStart;
	private String starttimeStartStr;
	private String status;
	private String subclassid;
	private String subclassname;
	/**
	 * supervisId, leaderinsId and regionId end in a capital I, and their bean property names keep
	 * that case. For example, getRegionId maps to regionId, not regionid.
	 */
	private String supervisId;
	private String townid;
	private String townreach;
	private String villageid;
	private String villagereach;
	private String visualizeprogress;
	private String auditstatus;
	private String auditsuggestion;
	private String audittime;
	private String audituserid;
	private String parents;
	/**
	 * totalinvestmentStart and totalinvestmentEnd are stored beside totalinvestment without any
	 * check. A start above the end, or non-numeric text, is kept as given.
	 */
	private String totalinvestment;
	private String totalinvestmentEnd;
	private String totalinvestmentStart;
	/**
	 * These two use camel case, unlike most fields. Property lookups by name are case sensitive,
	 * so planStartTimeStrStart must be written exactly so.
	 */
	private String planStartTimeStrStart;
	private String planStartTimeStrEnd;
	/**
	 * alreadyprogress and alreadyinvestment are stored as text and are not derived from progress,
	 * investment or totalinvestment.
	 */
	private String  alreadyprogress;//形象进度
	private String  alreadyinvestment;//形象投资累计
	/**
	 * Although it sits in a per-project record, this value is only stored and returned; nothing in
	 * the class counts records to fill it.
	 */
	private String thetotalproject;//工程总数

	/**
	 * Each accessor pair reads or writes one field and nothing else. A getter returns null until
	 * its setter runs, and a setter accepts null or an empty string without complaint.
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

	/**
	 * countyid and countyreach are declared at the bottom of the class. Java lets methods use a
	 * field declared later in the same class, so these accessors work wherever the declaration
	 * sits.
	 */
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
	 * Returns only the id field, never falling back to projectid when id is null.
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

	/**
	 * Returns only projectstatus; statusName, projectstatusname and status are read through their
	 * own getters.
	 */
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

	/**
	 * Returns the stored text as is, so an empty string and null stay distinct for the caller.
	 */
	public String getThetotalproject() {
		return thetotalproject;
	}

	public void setThetotalproject(String thetotalproject) {
		this.thetotalproject = thetotalproject;
	}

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
	 * Stores the text without relating it to progress or alreadyprogress.
	 */
	public void setVisualizeprogress(String visualizeprogress) {
		this.visualizeprogress = visualizeprogress;
	}

	/**
	 * Declared after all methods but treated like every other field: it starts as null and is
	 * written only by setCountyid.
	 */
	private String countyid ;
	private String countyreach;

}
