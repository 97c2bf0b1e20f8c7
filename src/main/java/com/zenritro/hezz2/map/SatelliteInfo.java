/*
 * Pair of satellite counts, all visible and those used in the fix. It is Serializable so it can
 * ride in an Intent extra or Bundle.
 */
package com.zenritro.hezz2.map;

import java.io.Serializable;

/**
 * 卫星状态：可见总数与参与定位数，随 LocationHelper.MSG_GPS_EVENT_SATELLITE 广播
 */
public class SatelliteInfo implements Serializable {

    private int allNum;
    private int inUsed;

    public int getAllNum() {
        return allNum;
    }

    public void setAllNum(int allNum) {
        this.allNum = allNum;
    }

    public int getInUsed() {
        return inUsed;
    }

    public void setInUsed(int inUsed) {
        this.inUsed = inUsed;
    }
}
