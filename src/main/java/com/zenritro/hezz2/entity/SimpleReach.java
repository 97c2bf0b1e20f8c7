/*
 * Plain public fields for a reach and its parent region; isSelected starts false.
 */
package com.zenritro.hezz2.entity;

public class SimpleReach {
    public String reachCode;
    public String reachName;

    public String parentRegionId;
    public String parentRegionName;
    public boolean isSelected;
}
