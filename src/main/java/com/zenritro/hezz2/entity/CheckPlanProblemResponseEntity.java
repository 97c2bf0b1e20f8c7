/*
 * Plain public-field holder for a problem attached to a check plan, including its event id and
 * coordinates as strings.
 */
package com.zenritro.hezz2.entity;

public class CheckPlanProblemResponseEntity {
	/**
	 * 问题ID
	 */
	public String id;

	public String eventId;
	/**
	 * 计划ID
	 */
	public String spotcheckId;
	/**
	 * 问题描述
	 */
	public String problemDesc;
	/**
	 * 问题类型
	 */
	public String problemTypeId;
	/**
	 * 扣分项
	 */
	public String problemDeduction;
	public String longitude;
	public String latitude;
}
