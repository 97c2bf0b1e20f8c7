package com.zenritro.hezz2.entity;

/**
 * 事件流转树的节点
 */
public class TreeElementBean {
}
