/*
 * Holds one spot-check plan: id, title, task type, region name, river name and check date. It is
 * Serializable so a whole plan can be handed between components, and checkDate stays as raw text
 * with no parsing here.
 */
package com.zenritro.hezz2.entity;

import java.io.Serializable;

/**
 * 抽查计划
 */
public class CheckPlanEntity implements Serializable {

    private String id;
    private String title;
    /**
     * Only 1 is given a meaning. Any other value, including the default 0 of an unset field, is
     * not a plan task.
     */
    private int taskType; // 1 表示计划任务
    private String regionName;
    private String riverName;
    private String checkDate;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTaskType() {
        return taskType;
    }

    public void setTaskType(int taskType) {
        this.taskType = taskType;
    }

    public String getRegionName() {
        return regionName;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public String getRiverName() {
        return riverName;
    }

    public void setRiverName(String riverName) {
        this.riverName = riverName;
    }

    public String getCheckDate() {
        return checkDate;
    }

    public void setCheckDate(String checkDate) {
        this.checkDate = checkDate;
    }
}
