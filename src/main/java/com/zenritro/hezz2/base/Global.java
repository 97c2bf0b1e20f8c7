/*
 * Holds the app-wide constants: the database file name and version, a coordinate range, status
 * words and key names, fixed option lists, page and batch sizes, role labels, and the Chinese
 * messages shown to users. Only WGS1984 has behavior: it builds its spatial reference once, when
 * the class loads. The String and primitive members are compile-time constants, so javac copies
 * their values into each caller. Changing one therefore means recompiling the callers as well.
 */
package com.zenritro.hezz2.base;

import com.esri.core.geometry.SpatialReference;

/**
* 描述:公共常量
*/
public class Global {

	// 数据库名称
	public static final String DbName = "hzz.sqlite";
	// 数据库版本
	public static final int DbVersion = 8;
	// App名称
	public static final String AppName = "hzz2";
	// 坐标范围
	public static final double MIN_X = 118.04;
	/**
	 * X runs from 118.04 to 120.81 and Y runs from 27.94 to 30.43, a span of 2.77 by 2.49. Keep
	 * each MIN below its MAX.
	 */
	public static final double MAX_X = 120.81;
	public static final double MIN_Y = 27.94;
	public static final double MAX_Y = 30.43;

	
	public static final String EMPTY = "";

	// 请求结果
	public static final String SUCCESS = "success";
	/**
	 * SUCCESSNEW differs from SUCCESS only by its capital S. String.equals treats the two as
	 * different strings, while equalsIgnoreCase matches both.
	 */
	public static final String SUCCESSNEW = "Success";
	public static final String FAILED = "failure";
	
	//用户名+密码错误
	public static final String PasswordOrUserError="账号或密码错误！";
	//验证码错误
	public static final String AuthError="验证码错误！";
	//密码错误
	public static final String PasswordError="密码错误!";

	public static final String RESULT = "result";
	public static final String MESSAGE = "message";
	/**
	 * RES_CODE and RES_MSG are camel case, unlike the all-lowercase RESULT and MESSAGE. Any lookup
	 * by these strings is case sensitive.
	 */
	public static final String RES_CODE = "resCode";
	public static final String RES_MSG = "resMsg";

	public static final String DATA = "data";
	public static final String LIST = "list";
	
	public static final String CONTENT = "继续";

	/**
	 * TYPE, ACTIVITYMODE and FLAG are wrapped in double underscores, which sets them apart from
	 * plain-word keys such as LOCAL_PHONE.
	 */
	public static final String TYPE = "__type__";

	public static final String ACTIVITYMODE = "__activity_mode__";
	// 标志
	public static final String FLAG = "__flag__";

	public static final String LOCAL_PHONE = "localphone";
	
	public static final String NEXT_CHAIRMAN = "nextChairman";

	/**
	 * PROVINCE_ID holds the same code as the only entry of CITY_CODE, so edit both together to
	 * keep them equal.
	 */
	public static final String PROVINCE_ID = "120000000000";

	/**
	 * The value of REGION_FLAG is the text provinceId, not the numeric code held in PROVINCE_ID.
	 */
	public static final String REGION_FLAG = "provinceId";

	// 行政区划编码
	public static final String[] CITY_CODE = { "120000000000" };
	// 行政区划名称
	public static final String[] CITY_NAME = { "天津市" };

	/**
	 * The array is final, but only its reference is fixed. Any code can reassign an element, and
	 * every reader then sees the change.
	 */
	public static final String[] PROJECT_TYPE = { "执法监管", "河湖水域岸线保护","水资源保护",
			"水污染防治", "水环境治疗", "水生态修复" };

	/**
	 * Levels are the strings "1" to "6", not ints, so "1".equals(x) matches a string but never an
	 * Integer 1. Each level is one digit, so sorting them as text still gives 1 to 6.
	 */
	public static final String[] WATER_LEVEL = { "1", "2", "3", "4", "5", "6" };

	public static final int Event_DATA_NUM_40 = 40;

	public static final String ONCLICK_TYPE="onclicktype";
	
	//人员角色
	public static final String More_ZNRY="职能部门;";
	/**
	 * Each role label ends in a semicolon, so labels join straight into a list. For example,
	 * More_WGY + More_HZ gives "网格员;河长;", and split(";") on that yields two labels because Java
	 * drops the trailing empty piece.
	 */
	public static final String More_WGY="网格员;";
	public static final String More_GZRY="工作人员;";
	public static final String More_LLY="联络员;";
	public static final String More_HZZL="河长助理;";
	public static final String More_HZ="河长;";
	public static final String More_Lead="领导;";
	
	//每页条数
	public static final int PAGE_SIZE=10;
	
	//同步数据条数
	public static final int SYNC_DATA_NUM_50=50;
	/**
	 * Batch sizes double step by step: 50, 100, 200, 400. PAGE_SIZE is a separate value of 10.
	 */
	public static final int SYNC_DATA_NUM_100=100;
	public static final int SYNC_REACH_NUM=200;
	public static final int SYNC_REGION_NUM=400;
	
	//河道
	public static final String REACH="reach";
	
	//河道ID
	public static final String MORE_REACH_ID="河道ID";
	
	//河道名
	public static final String MORE_REACH_NAME="河道名";
	
	/**
	 * Built once from the well-known ID 4326 and shared, so callers reuse one object instead of
	 * creating their own.
	 */
	public static final SpatialReference WGS1984 = SpatialReference.create(4326);
	
	//字符串
	public static final String More_ContentNull="内容不能为空";
	public static final String More_TitleNull="标题不能为空";
	public static final String More_ReportFail="提交失败";
	public static final String More_ReportSuccess="提交成功";
	/**
	 * The string ends in a colon with no space, so appended text follows it directly.
	 */
	public static final String More_NowVirsion="当前版本号:";
	
	//状态
	public static final String HandleFail_noHzOrZl="无上级河长/河长助理，不能上报！";
	public static final String HandleFail_noLly="无上级联络员，不能上报！";
	
	public static final String HandleFail_Writing="处理失败,稍后再试";
	public static final String HandleSuccess="处理成功!";
	public static final String TimeOut_Waitting="超时,稍后再试";
	public static final String SaveFail="保存失败";
	public static final String SaveSuccess="保存成功";
	public static final String DeleteSuccess="删除成功!";
	
	//选择
	public static final String Begin="开始";
	public static final String End="结束";
	
	public static final String PhotoFolder="图库";
	public static final String PhotoCancle="取消";
	public static final String OneOrMorePhoto="请拍摄一张或多张现场照片!";
	public static final String NoSDK="无SD卡";
	public static final String Sure="确定";
	public static final String NETWORK_DISABLE="网络不可用";
	public static final String NoNet_ReportFail="网络不可用，上传失败";
	
	public static final String NowNoDaily="暂无日志";
	public static final String Begin_Rounds="请先开始巡河!";
	public static final String RecordVideo="录像";
	public static final String NowNoRecord="暂无记录";
	public static final String APP_Error="程序出错";
	public static final String Meeting_BeginFail="会议发起失败";
	public static final String Meeting_BeginSuccess="会议发起成功";
	public static final String Meeting_CloseFail="会议关闭失败";
	public static final String Meeting_CloseSuccess="会议关闭成功";
	public static final String Meeting_With_More="群呼";
	/**
	 * INTENT_SUCCESS is 1 and INTENT_REJECT is 0. Any other int matches neither.
	 */
	public static final int INTENT_SUCCESS=1;
	public static final int INTENT_REJECT=0;
	
	public static final String Daily_AddDaily_Have="存在";
	public static final String Daily_HZDaily="河长日志";
	/**
	 * Daily_MyDaily, Daily_LeadWriten and Daily_respost end in a colon, so content can follow on
	 * the same line.
	 */
	public static final String Daily_MyDaily="我的日志:";
	public static final String Daily_LeadWriten="领导批示:";
	public static final String Daily_date="日期";
	public static final String Daily_respost="回复:";
	public static final String Daily_TimeOut="时间超出范围,不能撰写日志";
	
	public static final String Daily_HaveRepost="日志已上报,不能多次撰写";
	public static final String Daily_NoSDK="请先插入内存卡!";
	public static final String Daily_TimeOutWaitting="超时,请稍后重试";
	public static final String Daily_DataResportFail="数据提交失败!";
	public static final String Daily_WrittenSuccess="批示成功!";
	public static final String Daily_DataOutAgain="数据超时,稍后再试";
	public static final String Daily_DataGetFile="数据获取失败";
	
	/**
	 * The counts 6, 5, 3 and 1 exist only in the message text. No numeric constant in this class
	 * holds them, so nothing here ties a message to a limit.
	 */
	public static final String Daily_More_6="最多拍摄6张照片!";
	public static final String Daily_More_5="最多拍摄5张照片!";
	public static final String Daily_More_3="最多拍摄3张照片!";
	public static final String Daily_More_1="最多拍摄1张照片!";
	
	public static final String Find_NewVersion="检测到新版本";
	public static final String Down_FailNoNet="下载失败,请检查网络连接.";
	public static final String Down_Fail="下载失败,请插入SD卡后下载新版本.";
	public static final String Down_No="下载已取消";
	public static final String Down_Finish="下载完成";
	
	public static final String NowNoDataView="暂无数据显示";
	
	public static final String Infor_PhoteIsNull="照片不能为空";
	public static final String Infor_PutSDK="请先插入内存卡";
	public static final String Infor_Reporting="上传中, 请稍候...";
	public static final String Infor_Report_Fail="上传失败";
	
	/**
	 * States the same five-photo limit as Daily_More_5 but ends with a full stop instead of an
	 * exclamation mark, so the two strings are not equal.
	 */
	public static final String Infor_MaxPhote_5="最多拍摄5张照片.";
	
	//标签
	public static final String Tag_GetPhote="请拍照";
	public static final String Tag_ChooseArea="请选择区域";
	public static final String Tag_ChooseRiver="请选择河道";
	public static final String Tag_AreaGrade="河道等级:";
	public static final String Tag_HZPublicCard="河长公示牌";
	public static final String Tag_PublicCardName="公示牌名称:";
	
	public static final String Tag_ChooseCompent="没有部件无法上传";
	public static final String Tag_EditSuccess="修改成功";
	
	/**
	 * Tag_Reporting and Infor_Reporting differ in one character (稍后 versus 稍候), so equals treats
	 * them as different strings.
	 */
	public static final String Tag_Reporting="上传中, 请稍后...";
	public static final String Tag_ReportFail="标注失败";
	public static final String Tag_ReportSuccess="标注成功";
	
	public static final String Tag_Loading_List="正在加载网格列表...";
	public static final String Tag_Loading_Map="正在加载网格地图...";
	
	//网络
	public static final String Check_Net="请检查网络连接!";
	public static final String GetNo_Check_Net="数据加载失败，请检查网络!";
	
	//发送
	public static final String DataSending_Wait="数据发送中, 请稍后...";
	public static final String DataReading="数据读取中,请稍后...";
	public static final String DataResporting="数据提交中, 请稍后...";
	public static final String DataResposting="数据上报中,请稍后...";
	public static final String GetPhoto="拍照";
	
	public static final String GetData_Waitting="加载数据,请稍候...";
	
	//事发上报
	public static final String Event_ChooseType="请选择问题类型!";
	public static final String Event_ChooseArea="请选择事发区域!";
	public static final String Event_ChooseReach="请选择河道!";
	
	//事发统计
	public static final String Event_ReportBeginTime="开始时间:";
	/**
	 * Both time labels end in a colon, so a time value can be appended directly.
	 */
	public static final String Event_ReportEndTime="结束时间:";
	public static final String Event_ReportTime="上报时间:";
	public static final String Event_SaveLoacl="上报失败,已保存本地";
	/**
	 * Event_StateHadReport and Event_StateNoReport differ only in their first character, 已 versus
	 * 未.
	 */
	public static final String Event_StateHadReport="已上报";
	public static final String Event_StateNoReport="未上报";
	public static final String Event_EndTimeWriting="正在巡河中";
	
	//处理
	public static final String Handing="处理中,请稍等...";
	
	//更新
	public static final String NewVersion_Finish="新版本已下载完成,是否立即升级?";
	public static final String NewVersion="新版本:";
	/**
	 * UpdateContent starts and ends with a newline. So NewVersion + name + UpdateContent + notes
	 * puts the heading on its own line and the notes on the next.
	 */
	public static final String UpdateContent="\n更新内容: \n";
	
	public static final String Help="求助";
	
	//word
	public static final String NoOpen="不公开";
	/**
	 * "不公开".contains("公开") is true, so tell NoOpen and Open apart with equals, not contains.
	 */
	public static final String Open="公开";
	public static final String WaitSure="待确认";
	
	public static final String NewsGetFail="信息获取失败";
	public static final String istodeletepartol="是否删除该纪要";
	
	public static final String WaitSend="待派单";
	public static final String ACTIVITI="ACTIVITI";
}
