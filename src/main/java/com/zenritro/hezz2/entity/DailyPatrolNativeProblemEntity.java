/*
 * Keeps one daily patrol problem on the device in the dailyPatrolNativeProblemEntity table and
 * hands it between components as a Parcelable. Besides ids, it stores region, river and reach
 * names, the chosen question with its points type and deduction, free text, a location and media
 * paths, all as strings. Reading and writing the parcel share one fixed field order.
 */
package com.zenritro.hezz2.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 日常巡查本地问题
 *
 */
@Table(name = "dailyPatrolNativeProblemEntity")
public class DailyPatrolNativeProblemEntity implements Parcelable {
	/**
	 * Integer key of the local row, while the other ids such as riverId and recordId are plain
	 * strings.
	 */
	@Id
	@Column(column = "id")
	public int id;

	@Column(column = "riverId")
	public String riverId;

	@Column(column = "regionId")
	public String regionId;

	@Column(column = "reachId")
	public String reachId;

	@Column(column = "recordId")
	public String recordId;

	/**
	 * The problem type's id and display text are stored separately, and nothing in this class
	 * keeps them in step.
	 */
	@Column(column = "riverQuestionId")
	public String riverQuestionId;

	@Column(column = "riverQuestion")
	public String riverQuestion;

	@Column(column = "pointsType")
	public String pointsType;

	/**
	 * buckleScores is a string, so any arithmetic on it needs parsing first.
	 */
	@Column(column = "buckleScores")
	public String buckleScores;

	@Column(column = "location")
	public String location;
	/**
	 * 问题描述
	 */
	@Column(column = "description")
	public String description;
	/**
	 * 经度
	 */
	@Column(column = "longitude")
	public String longitude;

	@Column(column = "latitude")
	public String latitude;

	@Column(column = "regionName")
	public String regionName;

	@Column(column = "riverName")
	public String riverName;

	@Column(column = "reachName")
	public String reachName;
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
	 * Empty constructor; every string starts null and id starts at 0.
	 */
	public DailyPatrolNativeProblemEntity() {

	}

	/**
	 * Reads one int and eighteen strings in the same order writeToParcel writes them.
	 */
	protected DailyPatrolNativeProblemEntity(Parcel in) {
		// The int comes first, and moving it would misalign every string read that follows.
		id = in.readInt();
		riverId = in.readString();
		regionId = in.readString();
		reachId = in.readString();
		recordId = in.readString();
		riverQuestionId = in.readString();
		riverQuestion = in.readString();
		pointsType = in.readString();
		buckleScores = in.readString();
		location = in.readString();
		description = in.readString();
		longitude = in.readString();
		latitude = in.readString();
		regionName = in.readString();
		riverName = in.readString();
		reachName = in.readString();
		photoPaths = in.readString();
		audioPaths = in.readString();
		videoPaths = in.readString();
	}

	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Mirror of the Parcel constructor; a new field has to be added at the same position in
		// both.
		dest.writeInt(id);
		dest.writeString(riverId);
		dest.writeString(regionId);
		dest.writeString(reachId);
		dest.writeString(recordId);
		dest.writeString(riverQuestionId);
		dest.writeString(riverQuestion);
		dest.writeString(pointsType);
		dest.writeString(buckleScores);
		dest.writeString(location);
		dest.writeString(description);
		dest.writeString(longitude);
		dest.writeString(latitude);
		dest.writeString(regionName);
		dest.writeString(riverName);
		dest.writeString(reachName);
		dest.writeString(photoPaths);
		dest.writeString(audioPaths);
		dest.writeString(videoPaths);
	}

	/**
	 * Static CREATOR required by Parcelable; newArray gives an array of nulls.
	 */
	public static final Creator<DailyPatrolNativeProblemEntity> CREATOR = new Creator<DailyPatrolNativeProblemEntity>() {
		@Override
		public DailyPatrolNativeProblemEntity createFromParcel(Parcel in) {
			return new DailyPatrolNativeProblemEntity(in);
		}

		@Override
		public DailyPatrolNativeProblemEntity[] newArray(int size) {
			return new DailyPatrolNativeProblemEntity[size];
		}
	};
}
