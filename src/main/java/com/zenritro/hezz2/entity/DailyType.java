/*
 * Identifies a log book by its id and reach id and tags it as a network log (0) or a local draft
 * (1). It crosses components as a Parcelable.
 */
package com.zenritro.hezz2.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 日志本的类型，区分本地草稿和网络日志
 *
 */
public class DailyType implements Parcelable {
	public static final int TYPE_NET = 0;// 网络日志
	public static final int TYPE_LOCAL = 1;// 本地草稿
	private String dailyId;// 日志本id
	private String reachId;// 河段id
	/**
	 * A new DailyType() starts at 0, which is TYPE_NET. AudioInfo numbers local and network the
	 * other way round.
	 */
	private int type;// 日志本类型，区分本地草稿和网络日志

	public String getDailyId() {
		return dailyId;
	}

	public void setDailyId(String dailyId) {
		this.dailyId = dailyId;
	}

	public String getReachId() {
		return reachId;
	}

	public void setReachId(String reachId) {
		this.reachId = reachId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes two strings and then one int; the Parcel constructor reads them back in this same
		// order.
		dest.writeString(dailyId);
		dest.writeString(reachId);
		dest.writeInt(type);
	}

	public DailyType() {

	}

	protected DailyType(Parcel in) {
		dailyId = in.readString();
		reachId = in.readString();
		type = in.readInt();
	}

	public static final Creator<DailyType> CREATOR = new Creator<DailyType>() {
		@Override
		public DailyType createFromParcel(Parcel in) {
			return new DailyType(in);
		}

		@Override
		public DailyType[] newArray(int size) {
			return new DailyType[size];
		}
	};
}
