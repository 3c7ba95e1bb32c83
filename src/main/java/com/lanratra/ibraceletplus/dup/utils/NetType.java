/*
 * Holds a proxy host, port and wap flag. Only setters exist here, so an unset port stays 0 and wap
 * stays false.
 */
package com.lanratra.ibraceletplus.dup.utils;

/**
 * A mobile network's proxy settings, as WeatherHelper.getNetType fills them.
 */
public class NetType {
    private String proxy;
    private int port;
    private boolean wap;

    public void setProxy(String proxy) {
        this.proxy = proxy;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setWap(boolean wap) {
        this.wap = wap;
    }
}
