/*
 * Holds one river chief who is currently on patrol as a plain bean: the five fields are read and
 * written only through their getters and setters, with no checks or conversions, so null handling
 * and formats are up to the caller.
 */
package com.zenritro.hezz2.business.rfonline;

/**
 * 正在巡河的河长
 */
public class OnlineUser {

    private String userName;
    private String userJob;
    private String patrolReachName;
    /**
     * The start time is a long, but the distance is a String; nothing here converts or validates
     * either one, so both keep whatever unit or format the setter's caller passes in.
     */
    private long startTime;
    private String patrolDistance;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserJob() {
        return userJob;
    }

    public void setUserJob(String userJob) {
        this.userJob = userJob;
    }

    public String getPatrolReachName() {
        return patrolReachName;
    }

    public void setPatrolReachName(String patrolReachName) {
        this.patrolReachName = patrolReachName;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getPatrolDistance() {
        return patrolDistance;
    }

    public void setPatrolDistance(String patrolDistance) {
        this.patrolDistance = patrolDistance;
    }
}
