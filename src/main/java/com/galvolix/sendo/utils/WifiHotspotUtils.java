/*
 * Wraps Android's WifiManager and BluetoothAdapter to run a Wi-Fi access point, join saved
 * networks, and snapshot and restore radio state. One lazily created instance records the starting
 * Wi-Fi, Bluetooth and AP configuration; saveNetworkStatus refreshes that snapshot and
 * restoreNetworkStatus applies it again. On Android O and later, hotspot requests use the
 * local-only hotspot API and results arrive as event-bus posts; on older versions the hidden
 * WifiManager AP methods are called by reflection. Saved networks are found by SSID with the
 * surrounding quotes stripped. Static helpers derive the IP address, a device name and a persisted
 * hashed device id.
 */
package com.galvolix.sendo.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.galvolix.sendo.hotspot.eventbus.EventBusUtils;
import com.galvolix.sendo.hotspot.eventbus.sender.WifiAPOreoClosed;
import com.galvolix.sendo.hotspot.eventbus.sender.WifiAPOreoCreated;
import com.galvolix.sendo.hotspot.eventbus.sender.WifiAPOreoFailed;
import com.galvolix.sendo.logger.Logger;
import com.galvolix.sendo.model.HotspotConnectedDevice;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * <p>Open API:
 * <pre>
 *      {@link #getInstance(Context)}
 *      {@link #getSSID()}
 *      {@link #closeWiFiAP(String)}
 *      {@link #closeWifi()}
 *      {@link #removeNetwork(String)}
 *      {@link #restoreNetworkStatus()}
 *      {@link #isBluetoothEnabled()}
 *      {@link #openWifi()}
 *      {@link #disconnectWifi()}
 *      {@link #connect(String)}
 *      {@link #connect(WifiConfiguration)}
 *      {@link #saveNetworkStatus()}
 *      {@link #setBluetooth(boolean)}
 *      {@link #setWifiList()}
 *      {@link #isRestoredOldState()}
 *      {@link #isWifiEnabled()}
 *      {@link #getWifiList()}
 *      {@link #getListOfConnectedDevice(OnFetchListOfConnectedListener)}
 *      {@link #getLocalIpAddress(Context)}
 *      {@link #getDeviceName()}
 *      {@link #getDeviceId(Context)}
 *      {@link #startScan()}
 * </pre>
 * </p>
 */
public class WifiHotspotUtils {
    /**
     * Names of WifiManager methods that are looked up by reflection at run time on the pre-O path;
     * each caller catches a failed lookup and turns it into a false or null result.
     */
    private static final String ENABLE_WIFI_AP_METHOD = "setWifiApEnabled";
    private static final String SET_WIFI_AP_CONFIG_METHOD = "setWifiApConfiguration";
    private static final String GET_WIFI_AP_CONFIG_METHOD = "getWifiApConfiguration";

    public static final String UNKNOWN_SSID = "unknown ssid";
    /**
     * Assigned once in the constructor; instance methods other than removeNetwork(int) call it
     * directly, so they assume the service was found.
     */
    private WifiManager mWifiManager;

    private WifiInfo mWifiInfo;

    /**
     * Old configuration
     */
    private int mOldNetworkId = -1;
    /**
     * Snapshot taken in the constructor and again by saveNetworkStatus, and read back by
     * restoreNetworkStatus and restoreWifiState.
     */
    private boolean mOldWifiState;
    private WifiConfiguration mOldAPConfig;
    private boolean mOldBluetoothState;
    /**
     * Filled only by setWifiList, so getWifiList returns null until that has been called once.
     */
    private List<ScanResult> mWifiList;

    /**
     * Non-null only while a local-only hotspot started by turnOnHotspotOreo() is running.
     */
    private WifiConfiguration mCurrentOreoWifiApConfig = null;

    /**
     * Created by the first getInstance call; later calls return this same object whatever context
     * they pass.
     */
    private static WifiHotspotUtils sWifiHotspotUtils;

    /**
     * Set true by restoreNetworkStatus and cleared by the constructor and saveNetworkStatus, so it
     * tells whether a restore has happened since the last snapshot.
     */
    private boolean mRestoredState = false;

    /**
     * Held while a local-only hotspot is open so that it can be closed; set in onStarted and reset
     * to null only by closeWifiApOreo.
     */
    private WifiManager.LocalOnlyHotspotReservation mLocalOnlyHotspotReservation;

    /**
     * Get device ip address
     *
     * @param context Context
     * @return String ip address
     */
    public static String getLocalIpAddress(Context context) {
        // Stays null if the connection info is missing or any step throws.
        String ipString = null;
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                int ip = wifiInfo.getIpAddress();
                // getIpAddress packs the first octet into the lowest byte, so the bytes are taken
                // from low to high; for example 0x0101A8C0 gives C0, A8, 01, 01, which is
                // 192.168.1.1.
                byte[] bytes = new byte[]{
                        (byte) (ip & 0xff),
                        (byte) ((ip >> 8) & 0xff),
                        (byte) ((ip >> 16) & 0xff),
                        (byte) ((ip >> 24) & 0xff)
                };
                // With four bytes, getByAddress builds an IPv4 address without a DNS lookup, and
                // getHostAddress gives the dotted form.
                InetAddress inetAddress = InetAddress.getByAddress(bytes);
                if (inetAddress != null) {
                    ipString = inetAddress.getHostAddress();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ipString;
    }

    /**
     * Get device mac address
     *
     * @param context Context
     * @return String device mac address
     */
    private static String getMacAddress(Context context) {
        // Returns null when the connection info is absent or the call throws.
        String macAddress = null;
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                macAddress = wifiInfo.getMacAddress();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return macAddress;
    }

    /**
     * Get device name
     *
     * @return String device name
     */
    public static String getDeviceName() {
        String name = null;
        // Prefers the Bluetooth adapter name and uses the hardware model only when the device has
        // no adapter; a name that the adapter reports as null is returned unchanged.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if(bluetoothAdapter != null) {
            name = bluetoothAdapter.getName();
        } else {
            name = Build.MODEL;
        }

        return name;
    }

    /**
     * Get device id (Hex sha1 from mac address)
     *
     * @param context Context
     * @return String device id
     */
    public static String getDeviceId(Context context) {
        // The id is cached in the app's private preferences under device_id, so after the first
        // call every call returns the same stored value.
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        String deviceId = sharedPreferences.getString("device_id", null);
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }

        WifiInfo wifiInfo = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
        String macAddress = wifiInfo != null ? wifiInfo.getMacAddress() : "";

        // When the MAC is empty or equals the fixed value tested here, a random UUID is hashed
        // instead; the id is then random but stays stable through the cache.
        String cookie = TextUtils.isEmpty(macAddress) || "02:00:00:00:00:00".equals(macAddress) ? UUID.randomUUID().toString() : macAddress;

        // SHA-1 yields 20 bytes, so a successful hash is 40 uppercase hex characters.
        deviceId = getHash(cookie);
        // commit writes synchronously, so the value is stored before it is returned.
        sharedPreferences.edit().putString("device_id", deviceId).commit();
        return deviceId;
    }

    /**
     * Hashes the UTF-8 bytes with SHA-1 and returns uppercase hex; if the algorithm or the
     * encoding is unavailable, both catches are silent and the result is an empty string.
     */
    private static String getHash(String cookie) {
        MessageDigest digest = null;
        byte[] deviceBytes = null;
        try {
            digest = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
        }

        if (digest != null) {
            try {
                deviceBytes = digest.digest(cookie.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
            }
        }

        StringBuilder stringBuilder = new StringBuilder();
        if (deviceBytes != null) {
            for (byte b : deviceBytes) {
                // %02X keeps the leading zero and prints the byte as unsigned: byte -1 becomes FF
                // and byte 10 becomes 0A.
                stringBuilder.append(String.format("%02X", b));
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Records the starting state so restoreNetworkStatus can undo later changes even if
     * saveNetworkStatus was never called; mOldNetworkId stays -1 here, so such a restore does not
     * re-enable a network.
     */
    private WifiHotspotUtils(Context context) {
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        if (null == mWifiManager) {
            return;
        }

        mWifiInfo = mWifiManager.getConnectionInfo();
        mOldWifiState = mWifiManager.isWifiEnabled();
        // mLocalOnlyHotspotReservation is still null at this point, so this goes through the
        // reflective lookup.
        mOldAPConfig = getWifiApConfiguration();
        mOldBluetoothState = isBluetoothEnabled();

        mRestoredState = false;
    }

    public static WifiHotspotUtils getInstance(Context context) {
        if (sWifiHotspotUtils == null) {
            sWifiHotspotUtils = new WifiHotspotUtils(context);
        }
        return sWifiHotspotUtils;
    }

    /**
     * Set bluetooth on/off
     *
     * @param enabled true: turn on; false: turn off
     * @return boolean result
     */
    public boolean setBluetooth(boolean enabled) {
        // Returns false when there is no adapter, true without acting when the adapter is already
        // in the requested state, and otherwise the result of the enable or disable request.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            return false;
        }

        boolean isEnabled = bluetoothAdapter.isEnabled();
        if (enabled && !isEnabled) {
            return bluetoothAdapter.enable();
        } else if (!enabled && isEnabled) {
            return bluetoothAdapter.disable();
        } else {
            return true;
        }
    }

    /**
     * Enable local-only hotspot mode and post the result on the event bus.
     * If a hotspot is already running, its configuration is posted again.
     */
    private void turnOnHotspotOreo() {
        try {
            // A running hotspot is reused: its configuration is posted again instead of starting a
            // second request.
            if (mCurrentOreoWifiApConfig != null) {
                EventBusUtils.post(new WifiAPOreoCreated(mCurrentOreoWifiApConfig));
                return;
            }
            // Callbacks run on a Handler created here, bound to the calling thread's Looper, so
            // this must be called from a thread that has one.
            mWifiManager.startLocalOnlyHotspot(new WifiManager.LocalOnlyHotspotCallback() {
                @Override
                public void onStarted(WifiManager.LocalOnlyHotspotReservation reservation) {
                    // Keeping both the config and the reservation lets later calls post the config
                    // again and lets closeWifiApOreo release the reservation.
                    mCurrentOreoWifiApConfig = reservation.getWifiConfiguration();
                    mLocalOnlyHotspotReservation = reservation;

                    EventBusUtils.post(new WifiAPOreoCreated(mCurrentOreoWifiApConfig));
                }

                @Override
                public void onStopped() {
                    super.onStopped();
                    // Posts the closed event first, then releases the reservation and clears the
                    // config so the next request starts a new hotspot; the reservation field
                    // itself stays set.
                    EventBusUtils.post(new WifiAPOreoClosed());
                    if (mLocalOnlyHotspotReservation != null) {
                        mLocalOnlyHotspotReservation.close();
                    }
                    mCurrentOreoWifiApConfig = null;
                }

                @Override
                public void onFailed(int reason) {
                    super.onFailed(reason);
                    // State is cleared before the failure is posted, so a handler reacting to the
                    // event can call again and start a new request.
                    if (mLocalOnlyHotspotReservation != null) {
                        mLocalOnlyHotspotReservation.close();
                    }
                    mCurrentOreoWifiApConfig = null;
                    EventBusUtils.post(new WifiAPOreoFailed());
                }
            }, new Handler());
        } catch (SecurityException e) {
            // A permission failure surfaces as SecurityException and is reported as a closed
            // hotspot; an IllegalStateException is dropped and no event is posted.
            EventBusUtils.post(new WifiAPOreoClosed());
        } catch (IllegalStateException e) {
        }
    }

    /**
     * Create wifi AP host offer
     *
     * @param ssid     wifi name
     * @param password wifi password
     */
    public void createWiFiAP(String ssid, String password) {
        // On O and later, ssid and password are ignored and the platform chooses the credentials,
        // which arrive in the WifiAPOreoCreated event.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createWiFiAPOreo();
        } else {
            // SSID and key are left unquoted for the AP configuration; building it also removes
            // any saved client network with the same name.
            WifiConfiguration wifiConfig = createWifiConfiguration(ssid, password, false);
            createWiFiAP(wifiConfig);
        }
    }

    /**
     * Create wifi AP host offer
     *
     * @param wifiConfig WifiConfiguration need to start offer
     */
    private void createWiFiAP(WifiConfiguration wifiConfig) {
        // The configuration is written first and then passed again when the AP is switched on;
        // both results are ignored, so a failure is not reported.
        changeWifiApConfiguration(wifiConfig);
        setWifiApState(wifiConfig, true);
    }

    /**
     * Create wifi AP host offer for API level >= O
     */
    private void createWiFiAPOreo() {
        closeWifi();
        turnOnHotspotOreo();
    }

    /**
     * Shutdown low-power hotspot mode
     */
    private void closeWifiApOreo() {

        // Clearing both fields lets the next turnOnHotspotOreo() start a fresh hotspot.
        if (mLocalOnlyHotspotReservation != null) {
            mLocalOnlyHotspotReservation.close();
        }

        mLocalOnlyHotspotReservation = null;
        mCurrentOreoWifiApConfig = null;
    }

    /**
     * Shutdown wifi AP host offer
     *
     * @param ssid AP name
     */
    public void closeWiFiAP(String ssid) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            closeWifiApOreo();
        } else {
            // On older versions the AP is switched off using the saved network config whose name
            // matches ssid; if none matches, null is passed to the reflective call.
            WifiConfiguration config = isExists(ssid);
            setWifiApState(config, false);
        }
    }

    /**
     * get Wifi AP's name. Need remove \" at the front and back.
     *
     * @return AP's name, may be null.
     */
    public String getSSID() {
        // The connection info is read again on each call and cached in mWifiInfo; the platform
        // wraps a UTF-8 name in double quotes, so the first and last characters are dropped, and a
        // two-character value gives an empty string.
        mWifiInfo = mWifiManager.getConnectionInfo();
        if (mWifiInfo == null) {
            return null;
        }

        String pendingSSID = mWifiInfo.getSSID();
        if (pendingSSID == null || pendingSSID.length() < 2) {
            return null;
        }

        return pendingSSID.substring(1, pendingSSID.length() - 1);
    }

    /**
     * Gets the Wi-Fi AP Configuration.
     *
     * @return AP details in {@link WifiConfiguration}
     */
    public WifiConfiguration getWifiApConfiguration() {
        try {
            // While a local-only reservation is held, this returns null rather than the reflective
            // AP config.
            if (mLocalOnlyHotspotReservation != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mLocalOnlyHotspotReservation.getWifiConfiguration();
                }
                return null;
            }

            // Looked up by name on the runtime class; any failure in lookup or invocation yields
            // null.
            Method method = mWifiManager.getClass().getMethod(GET_WIFI_AP_CONFIG_METHOD);
            return (WifiConfiguration) method.invoke(mWifiManager);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Change Wi-Fi AP Configuration.
     *
     * @return whether the configuration was applied
     */
    private boolean changeWifiApConfiguration(WifiConfiguration wifiConfig) {
        try {
            // The hidden method returns a Boolean; a failure to find or call it yields false.
            Method method = mWifiManager.getClass().getMethod(SET_WIFI_AP_CONFIG_METHOD, WifiConfiguration.class);
            return (Boolean) method.invoke(mWifiManager, wifiConfig);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Create wifi configuration base on information
     *
     * @return WifiConfiguration instance
     */
    private WifiConfiguration createWifiConfiguration(String ssid, String password, boolean isQuote) {
        // isQuote wraps the SSID and key in double quotes, the form client network configs use;
        // false leaves them raw, which is the only form callers in this class pass.
        WifiConfiguration wifiConfig = new WifiConfiguration();
        if (isQuote) {
            wifiConfig.SSID = "\"" + ssid + "\"";
        } else {
            wifiConfig.SSID = ssid;
        }

        // Any saved network with the same unquoted name is removed here, although the new config
        // itself is not added.
        WifiConfiguration tmpConfig = isExists(ssid);
        if (tmpConfig != null) {
            removeNetwork(tmpConfig.networkId);
        }

        // A null or empty password gives an open network; any other value gives WPA-PSK.
        if (!TextUtils.isEmpty(password)) {
            if (isQuote) {
                wifiConfig.preSharedKey = "\"" + password + "\"";
            } else {
                wifiConfig.preSharedKey = password;
            }
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        } else {
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }

        wifiConfig.hiddenSSID = false;

        return wifiConfig;
    }

    private int getMaxWifiPriority() {
        // Starts from 0, so saved networks that all have a priority of zero or less give 0.
        int priority = 0;
        for (WifiConfiguration currConfig : mWifiManager.getConfiguredNetworks()) {
            if (currConfig.priority > priority) {
                priority = currConfig.priority;
            }
        }
        return priority;
    }

    /**
     * Restore network status which is saved by {@link #saveNetworkStatus()}
     *
     * @return whether the network status is restored successfully or not
     * @see #saveNetworkStatus()
     */
    public boolean restoreNetworkStatus() {
        // Applies the Wi-Fi on/off state first, then Bluetooth (on O and later only), then the
        // saved AP config, then reconnects the saved network; the returned value reflects only the
        // Wi-Fi toggle.
        boolean result;

        if (mOldWifiState) {
            result = openWifi();
        } else {
            result = closeWifi();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setBluetooth(mOldBluetoothState);
        }

        // mOldAPConfig may be null, for example when a reservation was held at snapshot time; it
        // is passed as it is.
        changeWifiApConfiguration(mOldAPConfig);
        if (mOldNetworkId != -1) {
            // Passing true disables the other saved networks, so the device reconnects to the old
            // one.
            mWifiManager.enableNetwork(mOldNetworkId, true);
        }

        mRestoredState = true;

        return result;
    }

    /**
     * @return Get ture when the old state is restored, otherwise return false.
     */
    public boolean isRestoredOldState() {
        return mRestoredState;
    }

    /**
     * Save wifi status: old state, old configuration, network id and so on.
     *
     * @see #restoreNetworkStatus()
     */
    public void saveNetworkStatus() {
        // When Wi-Fi is off, mOldNetworkId keeps its earlier value rather than being set to -1.
        mOldWifiState = mWifiManager.isWifiEnabled();
        mOldBluetoothState = isBluetoothEnabled();

        if (mOldWifiState) {
            mWifiInfo = mWifiManager.getConnectionInfo();
            if (mWifiInfo != null) {
                // getNetworkId gives -1 when not associated with a network, which matches the
                // no-reconnect marker that restoreNetworkStatus checks.
                mOldNetworkId = mWifiInfo.getNetworkId();
            } else {
                mOldNetworkId = -1;
            }
        }

        mOldAPConfig = getWifiApConfiguration();

        mRestoredState = false;
    }

    /**
     * disableWiFi
     */
    public boolean closeWifi() {
        // Returns true without acting when Wi-Fi is already off; otherwise returns the platform's
        // result for the request.
        if (mWifiManager.isWifiEnabled()) {
            return mWifiManager.setWifiEnabled(false);
        }
        return true;
    }

    /**
     * enableWiFi
     */
    public boolean openWifi() {
        // Returns true without acting when Wi-Fi is already on; otherwise returns the platform's
        // result for the request.
        if (!mWifiManager.isWifiEnabled()) {
            return mWifiManager.setWifiEnabled(true);
        }
        return true;
    }

    /**
     * isWifiEnabled
     */
    public boolean isWifiEnabled() {
        return mWifiManager.isWifiEnabled();
    }

    /**
     * connect wifi
     */
    public boolean connect(WifiConfiguration wifiConfig) {
        // Expects wifiConfig.SSID in double quotes, since the first and last characters are
        // stripped to find the saved entry; the new config replaces any entry with the same name,
        // then gets the top priority and is enabled with the others disabled.
        addNetwork(wifiConfig);

        String ssid = wifiConfig.SSID.substring(1, wifiConfig.SSID.length() - 1);
        WifiConfiguration configuration = isExists(ssid);

        if (configuration == null) {
            return false;
        }
        //make prifority higher than other network
        int priority = getMaxWifiPriority();
        // Raises the priority one above the current maximum, with a cap: a maximum of 5 gives 6,
        // 99998 gives 99999, and 99999 stays 99999.
        configuration.priority = priority <= 99998 ? priority + 1 : priority;
        mWifiManager.updateNetwork(configuration);
        mWifiManager.enableNetwork(configuration.networkId, true);
        return true;
    }

    /**
     * connect wifi
     */

    public void connect(String ssid) {
        // Also expects the name in quotes; only an already saved network is enabled, with the
        // others disabled, and nothing happens if none matches; a string shorter than two
        // characters throws.
        String tempSsid = ssid.substring(1, ssid.length()-1);
        WifiConfiguration config = isExists(tempSsid);
        if(config != null) {
            mWifiManager.enableNetwork(config.networkId, true);

        }
    }

    /**
     * setWifiApState
     */
    private boolean setWifiApState(WifiConfiguration wifiConfig, boolean enabled) {
        try {
            if (enabled) {
                // Client Wi-Fi is switched off before the AP is enabled; switching the AP off
                // leaves Wi-Fi as it is.
                closeWifi();
            }
            Method method = mWifiManager.getClass().getMethod(ENABLE_WIFI_AP_METHOD, WifiConfiguration.class, boolean.class);
            // Returns the platform's Boolean; any exception, including a missing method, is logged
            // and gives false.
            return (Boolean) method.invoke(mWifiManager, wifiConfig, enabled);

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * addNetwork
     */
    private void addNetwork(WifiConfiguration wifiConfig) {
        // Saved names are compared without the quotes that wifiConfig.SSID carries.
        WifiConfiguration configuration = isExists(wifiConfig.SSID.substring(1, wifiConfig.SSID.length() - 1));
        if (configuration != null) {
            mWifiManager.removeNetwork(configuration.networkId);
        }

        // The configuration is saved only when the platform accepted the network, that is, when
        // the id is not -1.
        int netId = mWifiManager.addNetwork(wifiConfig);
        if (netId != -1) {
            mWifiManager.saveConfiguration();
        }
    }

    /**
     * removeNetwork
     */
    public boolean removeNetwork(String ssid) {
        // ssid is matched unquoted against saved entries; the result tells whether an entry was
        // found, not whether the removal succeeded.
        WifiConfiguration existingConfig = isExists(ssid);
        if (existingConfig != null) {
            mWifiManager.removeNetwork(existingConfig.networkId);
            mWifiManager.saveConfiguration();
            return true;
        }
        return false;
    }

    /**
     * isExists
     */
    private WifiConfiguration isExists(String SSID) {
        // Saved SSIDs have their first and last characters stripped and are trimmed before
        // comparison, while the argument is used as given; the first match wins, and a null list
        // gives null.
        List<WifiConfiguration> existingConfigs = mWifiManager.getConfiguredNetworks();
        if (existingConfigs != null) {
            for (WifiConfiguration existingConfig : existingConfigs) {
                if (!TextUtils.isEmpty(existingConfig.SSID) && existingConfig.SSID.length() > 1) {
                    String tmpSSID = existingConfig.SSID.substring(1, existingConfig.SSID.length() - 1).trim();
                    if (TextUtils.equals(tmpSSID, SSID)) {
                        return existingConfig;
                    }
                }
            }
        }
        return null;
    }

    private void disableAllNetworks() {
        // Each saved network with an SSID is removed; the status field is set on the returned
        // object before removal, and the log reports the earlier status and the removal result.
        List<WifiConfiguration> existingConfigs = mWifiManager.getConfiguredNetworks();
        if (existingConfigs != null) {
            for (WifiConfiguration existingConfig : existingConfigs) {
                if (!TextUtils.isEmpty(existingConfig.SSID) && existingConfig.SSID.length() > 1) {
                    String tmpSSID = existingConfig.SSID.substring(1, existingConfig.SSID.length() - 1);
                    int oldState = existingConfig.status;
                    existingConfig.status = WifiConfiguration.Status.DISABLED;
                    boolean updateState = mWifiManager.removeNetwork(existingConfig.networkId);

                    Logger.i("disableAllNetworks: ", "Disable: " + tmpSSID + ", OldState: " + oldState + ", " + existingConfig.networkId + ", updateState: " + updateState);
                }
            }
        }
    }

    public void disconnectWifi() {
        // Drops the current association; saved network entries are left in place.
        mWifiManager.disconnect();
    }


    /**
     * The only instance method here that checks mWifiManager for null before using it.
     */
    private void removeNetwork(int networkId) {
        if (mWifiManager != null) {
            mWifiManager.removeNetwork(networkId);
            mWifiManager.saveConfiguration();
        }
    }

    public void setWifiList() {
        // Takes the results of the last completed scan; startScan only requests a new one, so
        // fresh results arrive later.
        mWifiList = mWifiManager.getScanResults();
    }

    public void startScan() {
        mWifiManager.startScan();
    }

    public List<ScanResult> getWifiList() {
        return mWifiList;
    }

    /**
     * Both callbacks are invoked on the worker thread started by getListOfConnectedDevice, not on
     * the caller's thread.
     */
    public interface OnFetchListOfConnectedListener {
        void onFetchConnectedDevicesSuccess(List<HotspotConnectedDevice> listOfDevice);

        void onFetchConnectedDevicesFail();
    }

    public void getListOfConnectedDevice(OnFetchListOfConnectedListener listener) {
        // Reads the kernel ARP table on a new thread, skips its header row, and keeps entries
        // whose IP answers a reachability probe within 500 ms; the probes run one after another,
        // so the scan can take up to half a second per entry.
        final List<HotspotConnectedDevice> clients = new ArrayList<>();
        final OnFetchListOfConnectedListener mListener = listener;
        new Thread(new Runnable() {
            @Override
            public void run() {
                BufferedReader br = null;
                try {
                    br = new BufferedReader(new FileReader("/proc/net/arp"));
                    String line;
                    // the first line of the ARP table is a header
                    boolean isFirst = true;
                    while ((line = br.readLine()) != null) {
                        if (isFirst) {
                            isFirst = false;
                            continue;
                        }

                        // Columns are separated by runs of spaces: the IP is first and the
                        // hardware address fourth; lines with fewer columns are skipped.
                        String[] splitted = line.split(" +");

                        if (splitted.length >= 4) {
                            // Basic sanity check
                            String ip = splitted[0];
                            String mac = splitted[3];
                            // isReachable can block up to the timeout; an entry that is still in
                            // the table but does not answer is left out.
                            if (InetAddress.getByName(ip).isReachable(500)) {
                                HotspotConnectedDevice toAdd = new HotspotConnectedDevice(ip, mac);
                                clients.add(toAdd);
                            }
                        }
                    }
                    if (mListener != null) {
                        // Success is reported once, with the full list, which may be empty; any
                        // exception stops the scan and only the failure callback is called.
                        mListener.onFetchConnectedDevicesSuccess(clients);
                    }
                } catch (Exception e) {
                    if (mListener != null) {
                        mListener.onFetchConnectedDevicesFail();
                    }
                } finally {
                    try {
                        if (br != null) {
                            br.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    public boolean isBluetoothEnabled() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // False when the device has no Bluetooth adapter.
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    public void restoreWifiState() {
        // Applies only the saved Wi-Fi on/off state, without Bluetooth, AP config or network, and
        // leaves mRestoredState unchanged.
        if (mOldWifiState) {
            openWifi();
        } else {
            closeWifi();
        }
    }
}
