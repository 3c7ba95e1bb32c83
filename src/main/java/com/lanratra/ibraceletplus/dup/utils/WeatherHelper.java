/*
 * Works out whether the active network is a mobile connection behind a default proxy, and builds
 * ksoap2 HTTP transports for a URL.
 */
package com.lanratra.ibraceletplus.dup.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

import org.ksoap2.transport.HttpTransportSE;

public class WeatherHelper {
    /**
     * Returns null when there is no connectivity service, no active network, a Wi-Fi network, or a
     * mobile network without a non-empty default proxy host. Only a mobile network with such a
     * host yields a NetType, with its host, port and wap flag set.
     */
    public static NetType getNetType(Context context) {
        NetType type = null;
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null)
            return type;
        NetworkInfo ni = cm.getActiveNetworkInfo(); // 需要权限
        if (ni == null)
            return type;
        String sTypeName = ni.getTypeName();
        if (sTypeName.equalsIgnoreCase("WIFI")) {

        } else if (sTypeName.equalsIgnoreCase("MOBILE")) {
            final String sProxyHost = Proxy.getDefaultHost();
            if (sProxyHost != null && !sProxyHost.equals("")) {
                type = new NetType();
                type.setProxy(sProxyHost);
                type.setPort(Proxy.getDefaultPort());
                type.setWap(true);
            }
        }
        return type;
    }
    /**
     * Either branch builds the HttpTransportSE from sUrl alone, so no proxy is applied. sWapProxy
     * must not be null, because equalsIgnoreCase is called on it.
     */
    public static HttpTransportSE getHttpTransportSE(String sUrl,
                                                     String sWapProxy) {
        HttpTransportSE ht = null;
        if (!sWapProxy.equalsIgnoreCase("wifi")) {
            ht = new HttpTransportSE(sUrl);
        } else {
            ht = new HttpTransportSE(sUrl);
        }
        return ht;
    }
}
