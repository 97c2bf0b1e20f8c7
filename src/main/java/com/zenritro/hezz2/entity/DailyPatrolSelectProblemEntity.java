/*
 * Id and type name of one problem choice offered by the server.
 */
package com.zenritro.hezz2.entity;

/**
 * 日常巡查选择服务器问题
 *
 */
public class DailyPatrolSelectProblemEntity {
	public String id;
	/**
	 * 类型名称
	 */
	public String typename;
}
