/*
 * Serializable wrapper pairing a list of Micro items with an update time stored as a long and the
 * int flag nolanglat. The fixed serialVersionUID keeps serialized copies readable across builds
 * while the field layout stays compatible; toString prints data through the list's own toString.
 */
package com.zenritro.hezz2.entity;

import java.io.Serializable;
import java.util.List;

public class MicroRegionData implements Serializable {
    public static final long serialVersionUID = 1L;
    private long updatetime;
    private int nolanglat;// 1 not archive， 2 image,vector,video ok
    private List<Micro> data;

    public MicroRegionData() {
    }


    public long getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(long updatetime) {
        this.updatetime = updatetime;
    }

    public int getNolanglat() {
        return nolanglat;
    }

    public void setNolanglat(int nolanglat) {
        this.nolanglat = nolanglat;
    }

    public List<Micro> getData() {
        return data;
    }

    public void setData(List<Micro> data) {
        this.data = data;
    }


    @Override
    public String toString() {
        return "MicroRegionData [updatetime=" + updatetime
                + ", nolanglat=" + nolanglat + ", data=" + data + "]";
    }


}
