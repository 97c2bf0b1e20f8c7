/*
 * Wraps the reply that lists the lower-level regions a user may choose: data holds one DataBean
 * per region, each with a string id, a display name and an int level.
 */
package com.zenritro.hezz2.entity;

import java.util.List;

/**
 * 可选的下级行政区（/reach/getRegionOptions 的回复）
 */
public class RiverAreaInfo {

    /**
     * Nothing here initializes the list, so it stays null when the reply carries no data; check it
     * before iterating.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {

        private String id;
        private String name;
        private int userLevel; // 该行政区的级别

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getUserLevel() {
            return userLevel;
        }

        public void setUserLevel(int userLevel) {
            this.userLevel = userLevel;
        }
    }
}
