/*
 * Stand-in for the zhy tree-view helper (com.zhy.tree.bean), which no registry serves: own code
 * written from the app's callers, with only the members they use.
 */
package com.zhy.tree.bean;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds the tree from items whose fields carry {@link TreeNodeId}, {@link TreeNodePid} and
 * {@link TreeNodeLabel}: an item is the child of the item whose id equals its parent id.
 */
public class TreeHelper {

    /**
     * All nodes in display order (each parent followed by its children), with the nodes of the
     * first defaultExpandLevel levels open.
     */
    public static <T> List<Node> getSortedNodes(List<T> datas, int defaultExpandLevel)
            throws IllegalArgumentException, IllegalAccessException {
        List<Node> nodes = new ArrayList<>();
        for (T data : datas) {
            nodes.add(toNode(data));
        }
        for (Node child : nodes) {
            for (Node parent : nodes) {
                if (child != parent && child.pId != null && parent.id != null
                        && child.pId.toString().equals(parent.id.toString())) {
                    child.parent = parent;
                    parent.children.add(child);
                    break;
                }
            }
        }
        List<Node> sorted = new ArrayList<>();
        for (Node node : nodes) {
            if (node.parent == null) {
                addNode(sorted, node, defaultExpandLevel, 1);
            }
        }
        return sorted;
    }

    /** The nodes whose ancestors are all open. */
    public static List<Node> filterVisibleNode(List<Node> nodes) {
        List<Node> visible = new ArrayList<>();
        for (Node node : nodes) {
            if (node.isVisible()) {
                visible.add(node);
            }
        }
        return visible;
    }

    private static void addNode(List<Node> out, Node node, int expandLevel, int depth) {
        out.add(node);
        node.expand = depth <= expandLevel;
        for (Node child : node.children) {
            addNode(out, child, expandLevel, depth + 1);
        }
    }

    private static Node toNode(Object data) throws IllegalAccessException {
        Object id = null, pId = null;
        String label = null;
        // The zhy helper reads int id fields declared on the item's own class only; this stub also
        // walks superclasses and accepts any field type.
        for (Class<?> c = data.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(TreeNodeId.class)) {
                    field.setAccessible(true);
                    id = field.get(data);
                } else if (field.isAnnotationPresent(TreeNodePid.class)) {
                    field.setAccessible(true);
                    pId = field.get(data);
                } else if (field.isAnnotationPresent(TreeNodeLabel.class)) {
                    field.setAccessible(true);
                    Object value = field.get(data);
                    label = value == null ? null : value.toString();
                }
            }
        }
        return new Node(id, pId, label);
    }
}
