/*
 * One node of a tree shown as a list: it knows its own id and its parent's id, its level, whether
 * it has children and is expanded, plus a state code and a list of map data. Nodes sort by id
 * through compareTo, and the constants supply the state values.
 */
package com.zenritro.hezz2.entity;

import java.util.List;

public class NodeTreeElement implements Comparable<NodeTreeElement>{
    /**
     * Six distinct int codes, 1 to 6; within this class only DEFAULT is used, as the field's
     * initial value, which the constructor then overwrites with its state argument.
     */
    public static final int DEFAULT = 1;
    public static final int DOWNLOADING = 2;
    public static final int UNZIPING = 3;
    public static final int COMPELETE =4;
    public static final int ERR = 5;
    public static final int UNZIP_COMPELETE = 6;

    private int state = DEFAULT;    // 记录图像下载情况
    private String content; // 节点内容
    private int level;
    private Long id; // 节点id
    private Long parentid; // 父节点的id
    private boolean hasChild;   // 子节点标志
    private boolean isExpand;
    private List<RegionMap.MapDatasBean> mapDatas;// 地图数据

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * hasChild is a Boolean unboxed into the boolean field, so passing null throws
     * NullPointerException; id and parentid arrive as primitive longs boxed into Long, so a node
     * built here starts with non-null ids.
     */
    public NodeTreeElement(String content, int level, int state, long id, long parentid, Boolean hasChild,
                           boolean isExpand,
                           List<RegionMap.MapDatasBean> mapDatas) {
        this.content = content;
        this.level = level;
        this.state = state;
        this.id = id;
        this.parentid = parentid;
        this.hasChild = hasChild;
        this.isExpand = isExpand;
        this.mapDatas = mapDatas;
    }

    public List<RegionMap.MapDatasBean> getMapDatas() {
        return mapDatas;
    }

    public void setMapDatas(List<RegionMap.MapDatasBean> mapDatas) {
        this.mapDatas = mapDatas;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getParentid() {
        return parentid;
    }

    public void setParentid(Long parentid) {
        this.parentid = parentid;
    }

    public boolean isHasChild() {
        return hasChild;
    }

    public void setHasChild(boolean hasChild) {
        this.hasChild = hasChild;
    }

    public boolean isExpand() {
        return isExpand;
    }

    public void setExpand(boolean expand) {
        isExpand = expand;
    }

    /**
     * Orders nodes by ascending id; for ids 3 and 7, 3 compared with 7 gives -1 and 7 with 3 gives
     * 1. Both ids must be non-null, since setId accepts null and Long.compareTo would then throw.
     */
    @Override
    public int compareTo(NodeTreeElement o) {
        if (id.compareTo(o.getId()) > 0) {
            return 1;
        } else if (id.compareTo(o.getId()) < 0) {
            return -1;
        } else {
            return 0;
        }
    }

    /**
     * Prints every field except state.
     */
    @Override
    public String toString() {
        return "NodeTreeElement{" +
                "content='" + content + '\'' +
                ", level=" + level +
                ", id='" + id + '\'' +
                ", parentid='" + parentid + '\'' +
                ", hasChild=" + hasChild +
                ", isExpand=" + isExpand +
                ", mapDatas=" + mapDatas +
                '}';
    }
}
