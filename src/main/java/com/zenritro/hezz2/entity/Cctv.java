/*
 * Describes one video surveillance point: its id, name and device id, the names of its province,
 * city, county, town and village, and its position as double coordinates. Every field is a plain
 * value with a paired getter and setter and no checks.
 */
package com.zenritro.hezz2.entity;

/**
 * 视频监控点
 */
public class Cctv {

    private String id;
    private String name;
    /**
     * deviceid is a separate field from id and nothing here relates the two, so callers must not
     * use one in place of the other.
     */
    private String deviceid;
    /**
     * The five region names are independent strings that stay null unless set; nothing here joins
     * them into one address.
     */
    private String provincename;
    private String cityname;
    private String countyname;
    private String townname;
    private String villagename;
    /**
     * Unlike AdminRegion, coordinates here are doubles that default to 0.0 when never set, so a
     * point at 0,0 cannot be told apart from an unset one.
     */
    private double longitude;
    private double latitude;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDeviceid() {
        return deviceid;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public String getProvincename() {
        return provincename;
    }

    public void setProvincename(String provincename) {
        this.provincename = provincename;
    }

    public String getCityname() {
        return cityname;
    }

    public void setCityname(String cityname) {
        this.cityname = cityname;
    }

    public String getCountyname() {
        return countyname;
    }

    public void setCountyname(String countyname) {
        this.countyname = countyname;
    }

    public String getTownname() {
        return townname;
    }

    public void setTownname(String townname) {
        this.townname = townname;
    }

    public String getVillagename() {
        return villagename;
    }

    public void setVillagename(String villagename) {
        this.villagename = villagename;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }
}
