/*
 * Models one page of the river-chief directory as parsed from a list response: records holds the
 * people on the page and pageSize how many were returned. Each DirectoryChairmanBean describes one
 * person, with name, phone, grade, position and region. Each person owns a list of ReachIdsBean
 * entries, and each of those carries only the name of a reach. Nothing here is Parcelable, so the
 * page is plain data held by whoever fetched it.
 */
package com.zenritro.hezz2.entity;

import java.util.List;

/**
 * 河长名录的一页（/watersource/v1/reachChairMan/list 的 data）
 */
public class DirectoryChairman {

    /**
     * Holds the people of this page in the order they were set; it stays null until setRecords is
     * called.
     */
    private List<DirectoryChairmanBean> records;
    private int pageSize; // 本页条数

    public List<DirectoryChairmanBean> getRecords() {
        return records;
    }

    public void setRecords(List<DirectoryChairmanBean> records) {
        this.records = records;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public static class DirectoryChairmanBean {

        private String name;
        private String cellphone;
        private String gradeName;
        private String position;
        private String regionName;
        /**
         * May be null or empty for a person with no reaches listed; callers iterating it must
         * allow for both.
         */
        private List<ReachIdsBean> reachIds; // 负责的河段

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getCellphone() {
            return cellphone;
        }

        public void setCellphone(String cellphone) {
            this.cellphone = cellphone;
        }

        public String getGradeName() {
            return gradeName;
        }

        public void setGradeName(String gradeName) {
            this.gradeName = gradeName;
        }

        public String getPosition() {
            return position;
        }

        public void setPosition(String position) {
            this.position = position;
        }

        public String getRegionName() {
            return regionName;
        }

        public void setRegionName(String regionName) {
            this.regionName = regionName;
        }

        public List<ReachIdsBean> getReachIds() {
            return reachIds;
        }

        public void setReachIds(List<ReachIdsBean> reachIds) {
            this.reachIds = reachIds;
        }

        /**
         * Each entry keeps only a name, which is everything a person's list of reaches carries
         * here.
         */
        public static class ReachIdsBean {

            private String name;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }
        }
    }
}
