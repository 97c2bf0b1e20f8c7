package com.zenritro.hezz2.entity;

/**
 * Request body for a daily patrol record; field comments give the expected format and which fields
 * are required.
 */
public class AddDailyPatrolRecordEntity {
	public String id; // number不能为空
	public String riverId; // number不能为空
	public String regionId; // number不能为空
	public String reachId; // number不能为空
	public String userId; // number不能为空
	public String locusId; // number
	public String patrolDate; // yyyyMMdd不能为空
	public double mileage; // number不能为空
	public String unit; // 单位的名字 不能为空
}
