/*
 * Pairs one Reach with a list of ChairmanItem entries; both stay null until their setters run.
 */
package com.zenritro.hezz2.entity;

import java.util.List;

/**
 * 区县 河段详细信息
 */
public class ReachDetail {

    private Reach reach;
    private List<ChairmanItem> chairman;

    /**
     * Returns the stored list reference itself, so changes a caller makes to it also change this
     * object's list.
     */
    public List<ChairmanItem> getChairman() {
        return chairman;
    }

    public void setChairman(List<ChairmanItem> chairman) {
        this.chairman = chairman;
    }

    public Reach getReach() {
        return reach;
    }

    public void setReach(Reach reach) {
        this.reach = reach;
    }
}
