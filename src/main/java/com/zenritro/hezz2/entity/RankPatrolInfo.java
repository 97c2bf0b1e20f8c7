/*
 * Holds one row of the patrol ranking: rank, name and log count.
 */
package com.zenritro.hezz2.entity;

/**
 * 河长巡河排名
 */
public class RankPatrolInfo {

    /**
     * The rank is kept as a string, so sorting on it would compare text and not numbers.
     */
    private String rank;
    private String name;
    private int logNum;

    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLogNum() {
        return logNum;
    }

    public void setLogNum(int logNum) {
        this.logNum = logNum;
    }
}
