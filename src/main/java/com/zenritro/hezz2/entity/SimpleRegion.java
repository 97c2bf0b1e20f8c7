/*
 * Public-field list-row holder: region name, region id and whether the row is selected.
 */
package com.zenritro.hezz2.entity;

/**
 * 用于列表展示
 * 包含该行政区的名字，状态（选中/为选中）和id
 */
public class SimpleRegion {
    public String area_name;
    public boolean isSelected;
    public String id;

}
