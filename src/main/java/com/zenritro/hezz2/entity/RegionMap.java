/*
 * Node of the offline-map region tree. Each region carries its id, name and parent id, its own
 * list of downloadable map packages, and its child regions in regionMaps. Whole provinces
 * therefore nest recursively through that list. Walking the tree means descending regionMaps until
 * a node's list is null or empty. MapDatasBean holds nothing but a package download URL.
 */
package com.zenritro.hezz2.entity;

import java.util.List;

/**
 * 离线地图的行政区树（/map/mapVersion）
 */
public class RegionMap {

    /**
     * Region ids are long here, while RiverAreaInfo and User hold region ids as strings, so
     * matching a node against those types needs a conversion.
     */
    private long regionid;
    private String regionname;
    private long parentid;
    private List<MapDatasBean> mapDatas; // 该行政区的离线地图包
    private List<RegionMap> regionMaps; // 下级行政区

    public long getRegionid() {
        return regionid;
    }

    public void setRegionid(long regionid) {
        this.regionid = regionid;
    }

    public String getRegionname() {
        return regionname;
    }

    public void setRegionname(String regionname) {
        this.regionname = regionname;
    }

    public long getParentid() {
        return parentid;
    }

    public void setParentid(long parentid) {
        this.parentid = parentid;
    }

    public List<MapDatasBean> getMapDatas() {
        return mapDatas;
    }

    public void setMapDatas(List<MapDatasBean> mapDatas) {
        this.mapDatas = mapDatas;
    }

    public List<RegionMap> getRegionMaps() {
        return regionMaps;
    }

    public void setRegionMaps(List<RegionMap> regionMaps) {
        this.regionMaps = regionMaps;
    }

    public static class MapDatasBean {

        private String url; // 地图包下载地址

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
