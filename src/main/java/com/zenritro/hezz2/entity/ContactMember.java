/*
 * Collects a phone contact's name and number as write-only fields; nothing in this class reads
 * them back.
 */
package com.zenritro.hezz2.entity;

/**
 * 手机通讯录中的联系人
 */
public class ContactMember {

    private String name;
    private String number;

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
