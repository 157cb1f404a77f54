package com.galvolix.sendo.hotspot.eventbus.sender;

import android.net.wifi.WifiConfiguration;

/**
 * Posted when the local-only hotspot is up, with the name and key the system chose for it.
 */
public class WifiAPOreoCreated {

    private WifiConfiguration wifiConfiguration;

    public WifiAPOreoCreated(WifiConfiguration wifiConfiguration) {
        this.wifiConfiguration = wifiConfiguration;
    }

    public WifiConfiguration getWifiConfiguration() {
        return wifiConfiguration;
    }
}
