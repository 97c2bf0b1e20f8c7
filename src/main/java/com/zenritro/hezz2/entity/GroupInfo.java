/*
 * Holds one contact-list group: its name and its members, exposed through getters only, with no
 * setters.
 */
package com.zenritro.hezz2.entity;

import java.util.List;

/**
 * 通讯录分组
 */
public class GroupInfo {

    private String groupname;
    private List<MemberInfo> lstMember;

    public String getGroupname() {
        return groupname;
    }

    public List<MemberInfo> getLstMember() {
        return lstMember;
    }
}
