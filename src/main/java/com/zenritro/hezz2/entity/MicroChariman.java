/*
 * Holds three int percentages with plain getters and setters; each defaults to 0, and nothing
 * checks their range or that they add up to any total.
 */
package com.zenritro.hezz2.entity;

public class MicroChariman {
    private int percentOne;

    private int percentTwo;

    private int percentThree;

    public int getPercentOne() {
        return percentOne;
    }

    public void setPercentOne(int percentOne) {
        this.percentOne = percentOne;
    }

    public int getPercentTwo() {
        return percentTwo;
    }

    public void setPercentTwo(int percentTwo) {
        this.percentTwo = percentTwo;
    }

    public int getPercentThree() {
        return percentThree;
    }

    public void setPercentThree(int percentThree) {
        this.percentThree = percentThree;
    }
}
