/*
 * Immutable event carrying one SSID string, fixed at construction.
 */
package com.galvolix.sendo.hotspot.eventbus.receiver;

public class OnWifiConnected {

    private String ssid;

    public OnWifiConnected(String ssid) {
        this.ssid = ssid;
    }

    public String getSSID() {
        return ssid;
    }
}
