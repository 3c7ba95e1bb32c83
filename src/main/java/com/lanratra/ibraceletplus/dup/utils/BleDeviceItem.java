/*
 * Holds one band's values for the device lists. Only the name and rssi have setters, so the
 * address and nickname keep their constructed values. An item whose address is null means no band
 * is stored, as getBleDeviceInfo returns it.
 */
package com.lanratra.ibraceletplus.dup.utils;

/**
 * A band as the device lists show it: name, address, nickname, one more text and the last
 * signal strength.
 */
public class BleDeviceItem {
    private String bleDeviceName;
    private String bleDeviceAddress;
    private String nickname;
    private String extra;
    private int rssi;

    public BleDeviceItem(String name, String address, String nickname, String extra, int rssi) {
        this.bleDeviceName = name;
        this.bleDeviceAddress = address;
        this.nickname = nickname;
        this.extra = extra;
        this.rssi = rssi;
    }

    public String getBleDeviceName() {
        return bleDeviceName;
    }

    public void setBleDeviceName(String bleDeviceName) {
        this.bleDeviceName = bleDeviceName;
    }

    public String getBleDeviceAddress() {
        return bleDeviceAddress;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public String getNickname() {
        return nickname;
    }
}
