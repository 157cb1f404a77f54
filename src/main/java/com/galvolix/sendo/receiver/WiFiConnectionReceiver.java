/*
 * Routes Wi-Fi broadcasts to the listener lists held by the shared NetworkMonitor. onReceive
 * branches on the intent action. Hotspot state changes go to WifiAPCreatedListener callbacks,
 * network state changes to WifiConnectedListener, finished scans to ScanResultListener, and Wi-Fi
 * radio state changes to WifiStateListener. Each branch fetches its list from the monitor on every
 * broadcast, so listeners added or removed elsewhere take effect on the next intent.
 */
package com.galvolix.sendo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.galvolix.sendo.utils.NetworkMonitor;

import java.util.ArrayList;
import java.util.List;

public class WiFiConnectionReceiver extends BroadcastReceiver {
    /**
     * Hotspot state codes compared against the broadcast's EXTRA_WIFI_STATE value; within this
     * class only AP_STATE_ENABLED is read.
     */
    public static int AP_STATE_ENABLING = 12,
            AP_STATE_ENABLED = 13,
            AP_STATE_DISABLED = 11,
            AP_STATE_DISABLING = 10,
            AP_STATE_FAILED = 14;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A broadcast without an action cannot be matched to any branch, so it is dropped before
        // the monitor is looked up.
        if (action == null) {
            return;
        }
        NetworkMonitor monitor = NetworkMonitor.getInstance(context);
        // The hotspot action is matched by its literal string rather than by a WifiManager
        // constant.
        if (action.equals("android.net.wifi.WIFI_AP_STATE_CHANGED")) {
            List<NetworkMonitor.WifiAPCreatedListener> listeners = monitor.getWifiAPCreatedListeners();
            // The listeners may have been removed
            if (listeners == null) {
                return;
            }

            // 3 or AP_STATE_ENABLED means the hotspot is up
            int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
            for (NetworkMonitor.WifiAPCreatedListener listener : listeners) {
                if (listener == null) {
                    continue;
                }
                // A missing extra yields the default 0, which matches neither value, so listeners
                // get onWifiAPClosed; enabling, disabling and failed states are also reported as
                // closed.
                if (state == 3 || state == AP_STATE_ENABLED) {
                    listener.onWifiAPCreated();
                } else {
                    listener.onWifiAPClosed();
                }
            }
        } else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
            List<NetworkMonitor.WifiConnectedListener> listeners = monitor.getWifiConnectedListeners();
            // The listeners may have been removed
            if (listeners == null) {
                return;
            }

            NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            NetworkInfo.State state = networkInfo.getState();
            NetworkInfo.DetailedState detailedState = networkInfo.getDetailedState();

            // A copy, since a listener may unregister itself while it is told.
            for (NetworkMonitor.WifiConnectedListener listener : new ArrayList<>(listeners)) {
                // Only CONNECTED triggers a callback; connecting, disconnecting and every other
                // state notify no one.
                if (state == NetworkInfo.State.CONNECTED) {
                    if (listener == null) {
                        continue;
                    }
                    listener.onWifiConnected();
                }
            }
        } else if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
            List<NetworkMonitor.ScanResultListener> listeners = monitor.getScanResultListeners();
            // The listeners may have been removed
            if (listeners == null) {
                return;
            }

            for (NetworkMonitor.ScanResultListener listener : listeners) {
                if (listener == null) {
                    continue;
                }
                // The callback takes no arguments, so nothing from the intent is passed on.
                listener.onScanResult();
            }
        } else if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
            List<NetworkMonitor.WifiStateListener> listeners = monitor.getWifiStateListeners();
            // The listeners may have been removed
            if (listeners == null) {
                return;
            }
            int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
            for (NetworkMonitor.WifiStateListener listener : listeners) {
                if (listener == null) {
                    continue;
                }
                // Only WIFI_STATE_ENABLED counts as on; enabling, disabling, unknown and a missing
                // extra (which defaults to disabled) all reach onWifiDisabled.
                if (state == WifiManager.WIFI_STATE_ENABLED) {
                    listener.onWifiEnabled();
                } else {
                    listener.onWifiDisabled();
                }
            }
        }
    }
}
