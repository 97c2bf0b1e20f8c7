/*
 * Describes one workbench function permission with its parent id, display name, order number,
 * action and icon path. compareTo sorts permissions by the numeric value of remark, then by name,
 * so lists can be put in display order with a plain sort.
 */
package com.zenritro.hezz2.entity;

/**
 * 工作台功能权限
 */
public class Permissions implements Comparable<Permissions> {

    private String id;
    private String pid; // 父功能id
    private String name;
    private String remark; // 顺序号，顶层用 1-5 对应工作台的五个分区
    private String funcUrl; // 打开该功能的 intent action
    private String imageUrl; // 图标相对路径

    /**
     * 按 remark 的数值排序，非数字的排在后面，顺序号相同时按名称。
     */
    @Override
    public int compareTo(Permissions another) {
        // Example: remarks "2" and " 10 " give 2 and 10, so the first sorts before the second.
        // Remarks "abc" and "3" give MAX_VALUE and 3, so "abc" goes last. When both remarks are
        // "1", the names decide.
        int order = Integer.compare(order(remark), order(another.remark));
        // String.valueOf turns a null name into the text "null", so a null name sorts as that word
        // and never throws.
        return order != 0 ? order : String.valueOf(name).compareTo(String.valueOf(another.name));
    }

    /**
     * Trims surrounding spaces before parsing, so " 3 " counts as 3.
     */
    private static int order(String remark) {
        // Parsing a null remark throws NullPointerException and non-numeric text throws
        // NumberFormatException; both are RuntimeExceptions, so both are caught here.
        try {
            return Integer.parseInt(remark.trim());
        } catch (RuntimeException e) {
            // Mapping failures to MAX_VALUE puts missing or non-numeric remarks after every valid
            // number. Integer.compare avoids the overflow that subtraction would cause with this
            // value.
            return Integer.MAX_VALUE;
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getFuncUrl() {
        return funcUrl;
    }

    public void setFuncUrl(String funcUrl) {
        this.funcUrl = funcUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
