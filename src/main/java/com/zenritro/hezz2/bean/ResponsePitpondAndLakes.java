/*
 * Gson target for the pond and lake query; fields are only read through getters and never set in
 * code.
 */
package com.zenritro.hezz2.bean;

import java.util.List;

/**
 * 按行政区查塘、湖的回复（Gson 按字段名解析）
 */
public class ResponsePitpondAndLakes {

    /**
     * Result code of the reply, read by callers to decide success.
     */
    private int resCode;
    private DataBean data;

    public int getResCode() {
        return resCode;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {

            private String id;
            /**
             * Upper-case because Gson matches the JSON key by field name; renaming the field would
             * leave it null.
             */
            private String NAME;
            /**
             * Snake-case names also mirror the JSON keys exactly.
             */
            private long region_code;
            private String area_name;

            public String getId() {
                return id;
            }

            public String getNAME() {
                return NAME;
            }

            public long getRegion_code() {
                return region_code;
            }

            public String getArea_name() {
                return area_name;
            }
        }
    }
}
