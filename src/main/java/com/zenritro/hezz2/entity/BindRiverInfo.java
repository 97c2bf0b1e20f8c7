/*
 * Wraps the list of reaches bound to the user, as returned by the server. data stays null if the
 * reply has no list, so callers check before iterating. Each DataBean is Serializable so that a
 * single reach can be passed between components on its own, while the wrapper itself is not.
 */
package com.zenritro.hezz2.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 已绑定的河道（/logworklog/reach 的回复）
 */
public class BindRiverInfo {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * One bound reach. reachLevel uses the same 1-to-5 scale as region grades, and isAssess is a
     * string flag rather than a boolean, with only "Y" given a meaning.
     */
    public static class DataBean implements Serializable {

        private String id;
        private String name;
        private String isAssess; // "Y" 表示参与考核
        private int reachLevel; // 1省 2市 3区县 4乡镇 5村
        private String chairmanRole; // 河长角色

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

        public String getIsAssess() {
            return isAssess;
        }

        public void setIsAssess(String isAssess) {
            this.isAssess = isAssess;
        }

        public int getReachLevel() {
            return reachLevel;
        }

        public void setReachLevel(int reachLevel) {
            this.reachLevel = reachLevel;
        }

        public String getChairmanRole() {
            return chairmanRole;
        }

        public void setChairmanRole(String chairmanRole) {
            this.chairmanRole = chairmanRole;
        }
    }
}
