/*
 * Public-field holder pairing a reach's display name with its code.
 */
package com.zenritro.hezz2.entity;

/**
 * 用于列表展示
 * 包含该河段的名字和河长制的code
 */
public class SimpleReachV2 {
    public String riverName;
    public String riverCode;

}
