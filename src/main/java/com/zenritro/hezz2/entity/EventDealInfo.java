/*
 * An empty holder type with a nested, equally empty DataBean; it carries no fields.
 */
package com.zenritro.hezz2.entity;

/**
 * 事件处理情况（/reach/reachEventStatistic 的回复，界面未使用）
 */
public class EventDealInfo {

    public static class DataBean {
    }
}
