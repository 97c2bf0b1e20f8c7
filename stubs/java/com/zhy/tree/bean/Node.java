/*
 * Stand-in for the zhy tree-view helper (com.zhy.tree.bean), which no registry serves: own code
 * written from the app's callers, with only the members they use.
 */
package com.zhy.tree.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One item of the tree, linked to its parent and children.
 */
public class Node {
    final Object id;
    final Object pId;
    final String name;
    Node parent;
    final List<Node> children = new ArrayList<>();
    boolean expand;

    Node(Object id, Object pId, String name) {
        this.id = id;
        this.pId = pId;
        this.name = name;
    }

    public Object getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** 0 for a root, one more for each step down. */
    public int getLevel() {
        return parent == null ? 0 : parent.getLevel() + 1;
    }

    /** An arrow for a node with children, pointing down while it is open; 0 for a leaf. */
    public int getIcon() {
        if (children.isEmpty()) {
            return 0;
        }
        return expand ? android.R.drawable.arrow_down_float : android.R.drawable.ic_media_play;
    }

    boolean isVisible() {
        return parent == null || (parent.expand && parent.isVisible());
    }
}
