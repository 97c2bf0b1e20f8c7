/*
 * Holds the home screen's two-day patrol indicator: a grade code for the light plus town-level
 * patrol and track counts, all ints defaulting to 0.
 */
package com.zenritro.hezz2.entity;

/**
 * 首页两日巡查统计灯号实体
 */
public class StatisticHomeWorklog {
    private int grade;      //等级（对应灯号） 0无数据 1红灯 2绿灯
    private int hzCount;    //镇级巡河统计次数
    private int locusCount; // 轨迹

    public int getGrade() {
        return grade;
    }

    /**
     * Stored as given with no range check; an unset object already reads as grade 0, meaning no
     * data.
     */
    public void setGrade(int grade) {
        this.grade = grade;
    }

    public int getHzCount() {
        return hzCount;
    }

    public void setHzCount(int hzCount) {
        this.hzCount = hzCount;
    }

    public int getLocusCount() {
        return locusCount;
    }

    public void setLocusCount(int locusCount) {
        this.locusCount = locusCount;
    }
}
