package com.galvolix.sendo.utils;

import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

import com.galvolix.sendo.receiver.WiFiConnectionReceiver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Process-wide holder of the Wi-Fi listener lists and of at most one registered
 * WiFiConnectionReceiver.
 */
public class NetworkMonitor {
	private static NetworkMonitor mInstance;

	private List<WifiAPCreatedListener> mWifiAPCreatedListeners = new ArrayList<>();
	private List<WifiConnectedListener> mWifiConnectedListeners = new ArrayList<>();
	private List<WifiStateListener> mWifiStateListeners = new ArrayList<>();
	private List<ScanResultListener> mScanResultListeners = new ArrayList<>();

	private WiFiConnectionReceiver mWifiBroadcastReceiver;

	// private constructor to enforce Singleton pattern
	private NetworkMonitor(Context context) {
	}

	/**
	 * NetworkMonitor is a singleton!
	 * 
	 * @return single instance of NetworkMonitor
	 */
	public static NetworkMonitor getInstance(Context context) {
		// Only the first call creates the instance. Later calls return it unchanged, and the
		// constructor keeps no reference to the context.
		if (mInstance == null) {
			mInstance = new NetworkMonitor(context);
		}

		return mInstance;
	}

	// NetWorkListeners
	/**
	 * @return the WifiAPCreatedListeners
	 */
	public List<WifiAPCreatedListener> getWifiAPCreatedListeners() {
		// Returns the live list, not a copy, so changes made through it alter who gets notified.
		return mWifiAPCreatedListeners;
	}

	/**
	 * Add a new WifiAPCreatedListener, listens to access point
	 * created/closed/failed events
	 *
	 * @param listener
	 */
	public void addWifiAPCreatedListener(WifiAPCreatedListener listener) {
		// remove already registered event listener
		Iterator iterator = mWifiAPCreatedListeners.iterator();
		// Listeners are matched by identity. Re-adding one drops its earlier entry and appends it
		// at the end, so each listener appears at most once.
		while (iterator.hasNext()) {
			if (iterator.next() == listener) {
				iterator.remove();
			}
		}

		// add event listener
		mWifiAPCreatedListeners.add(listener);
	}

	/**
	 * @return the WifiConnectedListeners
	 */
	public List<WifiConnectedListener> getWifiConnectedListeners() {
		return mWifiConnectedListeners;
	}

	/**
	 * Add a new WifiConnectedListener, listens to wifi connect events
	 *
	 * @param listener
	 */
	public void addWifiConnectedListener(WifiConnectedListener listener) {
		// remove already registered event listener
		Iterator iterator = mWifiConnectedListeners.iterator();
		while (iterator.hasNext()) {
			if (iterator.next() == listener) {
				iterator.remove();
			}
		}

		// add event listener
		mWifiConnectedListeners.add(listener);
	}

	/**
	 * @return the wifi state listeners
	 */
	public List<WifiStateListener> getWifiStateListeners() {
		return mWifiStateListeners;
	}

	/**
	 * Add a new WifiStateListener, listens to possible wifi enable/disable
	 * events
	 * 
	 * @param listener
	 */
	public void addWifiStateListener(WifiStateListener listener) {
		// remove already registered event listener
		Iterator iterator = mWifiStateListeners.iterator();
		while (iterator.hasNext()) {
			if (iterator.next() == listener) {
				iterator.remove();
			}
		}

		// add event listener
		mWifiStateListeners.add(listener);
	}

	/**
	 * @return the scan result listeners
	 */
	public List<ScanResultListener> getScanResultListeners() {
		return mScanResultListeners;
	}

	/**
	 * Add a new ScanResultListener, listens to possible scan results.
	 * 
	 * @param listener
	 */
	public void addScanResultListeners(ScanResultListener listener) {
		// remove already registered event listener
		Iterator iterator = mScanResultListeners.iterator();
		while (iterator.hasNext()) {
			if (iterator.next() == listener) {
				iterator.remove();
			}
		}

		// add event listener
		mScanResultListeners.add(listener);
	}

	/**
	 * Builds the filter with the four actions WiFiConnectionReceiver is registered for. The access
	 * point action is given as a literal string rather than a WifiManager constant.
	 */
	public static IntentFilter createIntentFilter() {
		IntentFilter intentFilter = new IntentFilter();

		// Wifi AP State changed
		intentFilter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");

		// Network connection state changed
		intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);

		// Wifi state changed
		intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);

		// Scan results are available
		intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);

		// Priority only orders delivery among receivers of ordered broadcasts.
		intentFilter.setPriority(1000);

		return intentFilter;
	}

	private void registerWifiBroadcastReceiver(Context context) {
		try {
			// The null check makes repeated init calls register only one receiver.
			if (mWifiBroadcastReceiver == null) {
				mWifiBroadcastReceiver = new WiFiConnectionReceiver();
				context.registerReceiver(mWifiBroadcastReceiver,
						createIntentFilter());
			}
		} catch (IllegalArgumentException e) {
			// ignore
		}
	}

	/**
	 * Release should use the same context that init used, because unregistering goes through that
	 * context.
	 */
	private void unregisterWifiBroadcastReceiver(Context context) {
		try {
			if (mWifiBroadcastReceiver != null) {
				context.unregisterReceiver(mWifiBroadcastReceiver);
				mWifiBroadcastReceiver = null;
			}
		} catch (Exception e) {
			// The reference is cleared even when unregistering throws, so a later init registers a
			// fresh receiver.
			mWifiBroadcastReceiver = null;
		}
	}

	public void init(Context context) {
		registerWifiBroadcastReceiver(context);
	}

	public void release(Context context) {
		unregisterWifiBroadcastReceiver(context);
	}

	/**
	 * Unregister a previously registered listener.
	 *
	 * @param obj
	 */
	public void unregister(Object obj) {
		// These checks are independent ifs, so an object implementing several listener interfaces
		// is removed from every matching list.
		if (obj instanceof WifiAPCreatedListener) {
			Iterator iterator = mWifiAPCreatedListeners.iterator();
			while (iterator.hasNext()) {
				if (iterator.next() == obj) {
					iterator.remove();
				}
			}
		}

		if (obj instanceof WifiConnectedListener) {
			Iterator iterator = mWifiConnectedListeners.iterator();
			while (iterator.hasNext()) {
				if (iterator.next() == obj) {
					iterator.remove();
				}
			}
		}

		if (obj instanceof WifiStateListener) {
			Iterator iterator = mWifiStateListeners.iterator();
			while (iterator.hasNext()) {
				if (iterator.next() == obj) {
					iterator.remove();
				}
			}
		}

		if (obj instanceof ScanResultListener) {
			mScanResultListeners.remove(obj);
		}
	}

	/**
	 * Interface definition for a wifi access point event.
	 */
	public static interface WifiAPCreatedListener {
		void onWifiAPCreated();

		void onWifiAPClosed();

		void onWifiAPCreatingFailed();
	}

	/**
	 * Interface definition for a wifi connection event.
	 */
	public static interface WifiConnectedListener {
		/**
		 * Called when the Wifi network is connected.
		 */
		void onWifiConnected();
	}

	public static interface ScanResultListener {
		void onScanResult();
	}

	public static interface WifiStateListener {
		void onWifiEnabled();

		void onWifiDisabled();
	}
}
