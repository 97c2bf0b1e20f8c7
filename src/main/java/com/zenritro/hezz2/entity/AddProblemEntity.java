/*
 * Holds one inspection problem record. It is stored as a row of the addproblementity table through
 * xUtils column annotations and passed between Android components as a Parcelable. Scores,
 * coordinates and the check date are kept as strings, and media paths are joined strings. The
 * Parcel constructor and writeToParcel must list the fields in the same order.
 */
package com.zenritro.hezz2.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "addproblementity")
public class AddProblemEntity implements Parcelable {
	@Id
	@Column(column = "id")
	public int id;

	@Column(column = "planId")
	public String planId;

	@Column(column = "spotcheckRegion")
	public String spotcheckRegion;

	@Column(column = "spotcheckRiver")
	public String spotcheckRiver;

	/**
	 * 问题描述
	 */
	@Column(column = "problemDesc")
	public String problemDesc;

	@Column(column = "problemTypeName")
	public String problemTypeName;
	/**
	 * 问题扣分
	 */
	@Column(column = "problemDeduction")
	public String problemDeduction;

	@Column(column = "problemDecutionType")
	public String problemDecutionType;

	@Column(column = "problemScore")
	public String problemScore;

	@Column(column = "isAutoPoint")
	public boolean isAutoPoint;

	/**
	 * 图片路径(多张以英文逗号分割)
	 */
	@Column(column = "photoPaths")
	public String photoPaths;
	/**
	 * 语音路径(多个以英文逗号分割)
	 */
	@Column(column = "audioPaths")
	public String audioPaths;
	/**
	 * 视频路径
	 */
	@Column(column = "videoPaths")
	public String videoPaths;
	/**
	 * 检查时间
	 */
	@Column(column = "checkDate")
	public String checkDate;
	/**
	 * 问题类型
	 */
	@Column(column = "problemTypeId")
	public String problemTypeId;
	/**
	 * 经度
	 */
	@Column(column = "longitude")
	public String longitude;
	/**
	 * 纬度
	 */
	@Column(column = "latitude")
	public String latitude;

	/**
	 * Empty constructor; strings start null, id 0 and isAutoPoint false until set.
	 */
	public AddProblemEntity() {

	}

	protected AddProblemEntity(Parcel in) {
		// Reads fields in exactly the order writeToParcel writes them. Adding or moving a field on
		// only one side shifts every later value into the wrong field.
		id = in.readInt();
		planId = in.readString();
		spotcheckRegion = in.readString();
		spotcheckRiver = in.readString();
		problemDesc = in.readString();
		problemTypeName = in.readString();
		problemDeduction = in.readString();
		problemDecutionType = in.readString();
		problemScore = in.readString();
		// The boolean travels as one byte, and any nonzero byte reads back as true.
		isAutoPoint = in.readByte() != 0;
		photoPaths = in.readString();
		audioPaths = in.readString();
		videoPaths = in.readString();
		checkDate = in.readString();
		problemTypeId = in.readString();
		longitude = in.readString();
		latitude = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(planId);
		dest.writeString(spotcheckRegion);
		dest.writeString(spotcheckRiver);
		dest.writeString(problemDesc);
		dest.writeString(problemTypeName);
		dest.writeString(problemDeduction);
		dest.writeString(problemDecutionType);
		dest.writeString(problemScore);
		// Writes 1 for true and 0 for false to match the byte read in the Parcel constructor.
		dest.writeByte((byte) (isAutoPoint ? 1 : 0));
		dest.writeString(photoPaths);
		dest.writeString(audioPaths);
		dest.writeString(videoPaths);
		dest.writeString(checkDate);
		dest.writeString(problemTypeId);
		dest.writeString(longitude);
		dest.writeString(latitude);
	}

	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written into the parcel.
		return 0;
	}

	/**
	 * Android finds this static field by the name CREATOR to rebuild instances; newArray returns
	 * an array filled with nulls.
	 */
	public static final Creator<AddProblemEntity> CREATOR = new Creator<AddProblemEntity>() {
		@Override
		public AddProblemEntity createFromParcel(Parcel in) {
			return new AddProblemEntity(in);
		}

		@Override
		public AddProblemEntity[] newArray(int size) {
			return new AddProblemEntity[size];
		}
	};
}
