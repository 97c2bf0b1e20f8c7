/*
 * Public-field holder pairing a region name with its id, with no selection flag.
 */
package com.zenritro.hezz2.entity;

/**
 * 用于列表展示
 * 包含该行政区的名字和id
 */
public class SimpleRegionV2 {
    public String regionName;
    public String regionId;

}
