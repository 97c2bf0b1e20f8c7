/*
 * Holds the weather text from the weather reply's data, as one string field with a getter and
 * setter.
 */
package com.zenritro.hezz2.entity;

/**
 * 天气，/logworklog/weather 返回的 data
 */
public class Weather {

    private String weather; // 天气描述，如“晴”“多云”

    public String getWeather() {
        return weather;
    }

    public void setWeather(String weather) {
        this.weather = weather;
    }
}
