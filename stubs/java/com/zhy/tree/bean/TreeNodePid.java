/*
 * Stand-in for the zhy tree-view helper (com.zhy.tree.bean), which no registry serves: own code
 * written from the app's callers, with only the members they use.
 */
package com.zhy.tree.bean;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the field of a tree item that holds the id of the node's parent.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface TreeNodePid {
}
