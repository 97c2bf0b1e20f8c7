/*
 * Describes one audio attachment: its name, location, creation time and path, plus string ids
 * linking it to a work log, patrol, event component or event. It is saved in the T_AUDIOINFO table
 * under a string key that the app supplies itself, not the database. It travels between components
 * as a Parcelable. create() returns a new record that already has a generated key and type
 * TYPE_LOCAL.
 */
package com.zenritro.hezz2.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;
import com.zenritro.hezz2.util.ToolUtil;

@Table(name = "T_AUDIOINFO")
public class AudioInfo implements Parcelable {
	/**
	 * Because this key is marked NoAutoIncrement, the database does not assign it, so it has to be
	 * set before saving, as create() does.
	 */
	@Column(column = "id")
	@Id
	@NoAutoIncrement
	private String id; // 主键
	/**
	 * Some field names differ from their columns: accessoryname maps to name, createtime to time
	 * and accessoryurl to url. Hand-written queries must use the column names.
	 */
	@Column(column = "name")
	private String accessoryname; // 附件名称
	@Column(column = "longitude")
	private String longitude; // 经度
	@Column(column = "latitude")
	private String latitude; // 纬度
	@Column(column = "time")
	private String createtime; // 创建时间
	@Column(column = "url")
	private String accessoryurl; // 路径
	@Column(column = "flag")
	private String flag; // 是否标记
	@Column(column = "worklogid")
	private String worklogid; // 工作日志id
	@Column(column = "patrolid")
	private String patrolid; // 巡查id
	@Column(column = "componentid")
	private String componentid; // 事件部件id
	@Column(column = "eventid")
	private String eventid; // 事件id
	/**
	 * Holds one of the TYPE_ constants below. A plain new AudioInfo() starts at 0, which is
	 * TYPE_LOCAL.
	 */
	@Column(column = "type")
	private int type; // 数据类型
	@Column(column = "accessorytype")
	private int accessorytype; // 附件类型

	/**
	 * Here local is 0 and network 1, the reverse of DailyType's numbering. Compare values only
	 * against this class's own constants.
	 */
	public static final int TYPE_LOCAL = 0;
	public static final int TTYPE_NET = 1;
	public static final int TYPE_UPLOAD = 2;

	/**
	 * Leaves id null; call setId() or use create() before the record is stored.
	 */
	public AudioInfo() {
		super();
	}

	protected AudioInfo(Parcel in) {
		// Reads eleven strings and then the two ints, in the same order as writeToParcel. Both
		// methods must change together.
		id = in.readString();
		accessoryname = in.readString();
		longitude = in.readString();
		latitude = in.readString();
		createtime = in.readString();
		accessoryurl = in.readString();
		flag = in.readString();
		worklogid = in.readString();
		patrolid = in.readString();
		componentid = in.readString();
		eventid = in.readString();
		type = in.readInt();
		accessorytype = in.readInt();
	}

	public static AudioInfo create() {
		AudioInfo audioInfo = new AudioInfo();
		// The key comes from ToolUtil.getUUID(). Only id and type are set here; every other field
		// stays null or 0.
		audioInfo.setId(ToolUtil.getUUID());
		audioInfo.setType(TYPE_LOCAL);
		return audioInfo;
	}

	/**
	 * 主键
	 */
	public String getId() {
		return id;
	}

	/**
	 * 主键
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * 附件名称
	 */
	public String getAccessoryname() {
		return accessoryname;
	}

	/**
	 * 附件名称
	 */
	public void setAccessoryname(String accessoryname) {
		this.accessoryname = accessoryname;
	}

	/**
	 * 经度
	 */
	public String getLongitude() {
		return longitude;
	}

	/**
	 * 经度
	 */
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	/**
	 * 纬度
	 */
	public String getLatitude() {
		return latitude;
	}

	/**
	 * 纬度
	 */
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	/**
	 * 创建时间
	 */
	public String getCreatetime() {
		return createtime;
	}

	/**
	 * 创建时间
	 */
	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	/**
	 * 路径
	 */
	public String getAccessoryurl() {
		return accessoryurl;
	}

	/**
	 * 路径
	 */
	public void setAccessoryurl(String accessoryurl) {
		this.accessoryurl = accessoryurl;
	}

	/**
	 * 是否标记
	 */
	public String getFlag() {
		return flag;
	}

	/**
	 * 是否标记
	 */
	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getWorklogid() {
		return worklogid;
	}

	public void setWorklogid(String worklogid) {
		this.worklogid = worklogid;
	}

	public String getPatrolid() {
		return patrolid;
	}

	public void setPatrolid(String patrolid) {
		this.patrolid = patrolid;
	}

	public String getComponentid() {
		return componentid;
	}

	public void setComponentid(String componentid) {
		this.componentid = componentid;
	}

	public String getEventid() {
		return eventid;
	}

	public void setEventid(String eventid) {
		this.eventid = eventid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getAccessorytype() {
		return accessorytype;
	}

	public void setAccessorytype(int accessorytype) {
		this.accessorytype = accessorytype;
	}

	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order here must mirror the Parcel constructor: all strings first, then type and
		// accessorytype.
		dest.writeString(id);
		dest.writeString(accessoryname);
		dest.writeString(longitude);
		dest.writeString(latitude);
		dest.writeString(createtime);
		dest.writeString(accessoryurl);
		dest.writeString(flag);
		dest.writeString(worklogid);
		dest.writeString(patrolid);
		dest.writeString(componentid);
		dest.writeString(eventid);
		dest.writeInt(type);
		dest.writeInt(accessorytype);
	}

	/**
	 * Static CREATOR required by Parcelable; newArray gives an array of nulls.
	 */
	public static final Creator<AudioInfo> CREATOR = new Creator<AudioInfo>() {
		@Override
		public AudioInfo createFromParcel(Parcel in) {
			return new AudioInfo(in);
		}

		@Override
		public AudioInfo[] newArray(int size) {
			return new AudioInfo[size];
		}
	};
}
