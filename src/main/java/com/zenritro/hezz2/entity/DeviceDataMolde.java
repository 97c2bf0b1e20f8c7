/*
 * Serializable record of a device's name and its stream, host and channel codes, with a creation
 * time in milliseconds kept in key.
 */
package com.zenritro.hezz2.entity;

import com.lidroid.xutils.db.annotation.Column;

import java.io.Serializable;

/**
 * 类名称：DeviceDataMolde 类描述：设备数据
 */
public class DeviceDataMolde implements Serializable {
    @Column
    public String strDeviceName;// 设备名称
    @Column
    public String strDeviceCode; // 取流编码
    @Column
    public String strDomainCode; // 主机编码
    @Column
    public String strChannelCode; // 通道编码
    @Column
    protected long key = System.currentTimeMillis();
    @Column
    public String strStreamCode; // 流类型

    /**
     * Declared void, so this is an ordinary method, not a constructor. Unless it is called, key
     * keeps the time set by its field initializer.
     */
    void DeviceDataMolde() {
        key = System.currentTimeMillis();
    }
}
