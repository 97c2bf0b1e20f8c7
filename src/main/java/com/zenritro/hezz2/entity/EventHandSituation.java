/*
 * Holds three ints for one screen of event figures: this month's count, the undealt count and a
 * whole-number percentage. dealPercent is not computed from the two counts here; whatever the
 * setter receives is kept with no range check, so a value outside 0 to 100 passes through
 * unchanged.
 */
package com.zenritro.hezz2.entity;

/**
 * @Description 事件处理情况 界面填充数据
 */
public class EventHandSituation {
    //本月事件数量
    private int thisMonthNum;

    //未处理事件数量
    private int unDealNum;

    //当月处理百分比 整数表示
    private int dealPercent;

    @Override
    public String toString() {
        return "EventHandSituation{" +
                "thisMonthNum=" + thisMonthNum +
                ", unDealNum=" + unDealNum +
                ", dealPercent=" + dealPercent +
                '}';
    }

    public int getThisMonthNum() {
        return thisMonthNum;
    }

    public void setThisMonthNum(int thisMonthNum) {
        this.thisMonthNum = thisMonthNum;
    }

    public int getUnDealNum() {
        return unDealNum;
    }

    public void setUnDealNum(int unDealNum) {
        this.unDealNum = unDealNum;
    }

    public int getDealPercent() {
        return dealPercent;
    }

    public void setDealPercent(int dealPercent) {
        this.dealPercent = dealPercent;
    }
}
