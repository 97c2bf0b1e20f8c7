/*
 * Two int counters for one log book, both 0 until set; no relation between them is enforced.
 */
package com.zenritro.hezz2.entity;

/**
 * 日志本批复批阅数量
 *
 */
public class DailyTotal {
	private int all;// 日志本所有的日志数量
	private int comment;// 日志本里批复未批阅的日志数量

	public int getAll() {
		return all;
	}

	public void setAll(int all) {
		this.all = all;
	}

	public int getComment() {
		return comment;
	}

	public void setComment(int comment) {
		this.comment = comment;
	}

}
