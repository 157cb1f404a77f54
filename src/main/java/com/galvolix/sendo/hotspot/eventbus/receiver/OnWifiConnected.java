package com.galvolix.sendo.hotspot.eventbus.receiver;

/**
 * Event carrying an SSID, returned by getSSID exactly as given.
 */
public class OnWifiConnected {

    private String _SSID;

    public OnWifiConnected(String _SSID) {
        this._SSID = _SSID;
    }

    public String getSSID() {
        return _SSID;
    }
}
