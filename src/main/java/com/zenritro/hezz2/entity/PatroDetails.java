/*
 * Holds a reply made of a message, a result string and a list of per-entry records. Each record
 * carries a name, a reach name, a chairman name and level, and four counts. All values go in and
 * out through plain getter and setter pairs, with no checks and no values derived from others.
 */
package com.zenritro.hezz2.entity;

import java.util.List;

public class PatroDetails {

    private String message;
    private String result;
    /**
     * Stored and returned by reference, so a caller that changes the list it got from getData
     * changes this object's list. It stays null until setData is called.
     */
    private List<DataBean> data;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {

        private String chairmanName;
        /**
         * The four counts are separate ints, and nothing here makes totalNum equal dealNum plus
         * undealNum plus invalidNum. A count that was never set reads as 0, so zero and absent
         * look the same, and the same holds for chairmanLevel.
         */
        private int dealNum;
        private int invalidNum;
        private String name;
        private String reachName;
        private int totalNum;
        private int undealNum;
        private int chairmanLevel;
        public String getChairmanName() {
            return chairmanName;
        }

        public void setChairmanName(String chairmanName) {
            this.chairmanName = chairmanName;
        }

        public int getDealNum() {
            return dealNum;
        }

        public void setDealNum(int dealNum) {
            this.dealNum = dealNum;
        }

        public int getInvalidNum() {
            return invalidNum;
        }

        public void setInvalidNum(int invalidNum) {
            this.invalidNum = invalidNum;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getReachName() {
            return reachName;
        }

        public void setReachName(String reachName) {
            this.reachName = reachName;
        }

        public int getTotalNum() {
            return totalNum;
        }

        public void setTotalNum(int totalNum) {
            this.totalNum = totalNum;
        }

        public int getUndealNum() {
            return undealNum;
        }

        public void setUndealNum(int undealNum) {
            this.undealNum = undealNum;
        }

        public int getChairmanLevel() {
            return chairmanLevel;
        }

        public void setChairmanLevel(int chairmanLevel) {
            this.chairmanLevel = chairmanLevel;
        }
    }
}
