/*
 * Holds the river-chief roles offered when binding a reach. Each DataBean carries a dictValue and
 * dictName pair, and the list keeps the order in which the reply delivered it.
 */
package com.zenritro.hezz2.entity;

import java.util.List;

/**
 * 绑定河道时可选的河长角色（/reach/getDictRole 的回复）
 */
public class BindRoleInfo {

    /**
     * Stays null until set, so callers check before iterating.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {

        private String dictValue;
        private String dictName;

        public String getDictValue() {
            return dictValue;
        }

        public void setDictValue(String dictValue) {
            this.dictValue = dictValue;
        }

        public String getDictName() {
            return dictName;
        }

        public void setDictName(String dictName) {
            this.dictName = dictName;
        }
    }
}
