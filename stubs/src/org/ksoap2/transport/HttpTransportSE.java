/*
 * A small stand-in, written for this project, for the outside ksoap2 library's HttpTransportSE
 * (no registry serves that library). It has only the member this app calls: the constructor,
 * which keeps the service url.
 */
package org.ksoap2.transport;

/**
 * Here the class extends Object, while ksoap2's HttpTransportSE extends Transport.
 */
public class HttpTransportSE {

    protected final String url;

    public HttpTransportSE(String url) {
        this.url = url;
    }
}
