// Stand-in for the Wi-Fi radio where Robolectric's ShadowWifiManager plays no part: the local-only hotspot and joining a network.
package com.galvolix.sendo.stubs;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SoftApConfiguration;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.security.SecureRandom;

/**
 * A local-only hotspot starts as on a phone: the system names it and picks its WPA2 passphrase, and
 * the callback gets the reservation on its handler. Enabling a configured network with
 * attemptConnect while Wi-Fi is on joins it: the connection info reports its SSID and the
 * connected broadcast goes out.
 */
@Implements(WifiManager.class)
public class ShadowHotspotWifiManager extends ShadowWifiManager {
    private static final SecureRandom RANDOM = new SecureRandom();

    @RealObject
    private WifiManager mWifiManager;

    @Implementation
    protected void startLocalOnlyHotspot(final WifiManager.LocalOnlyHotspotCallback callback, Handler handler) {
        SoftApConfiguration config = new SoftApConfiguration.Builder()
                .setSsid("AndroidShare_" + (1000 + RANDOM.nextInt(9000)))
                .setPassphrase(Long.toString(Long.MAX_VALUE & RANDOM.nextLong(), 36),
                        SoftApConfiguration.SECURITY_TYPE_WPA2_PSK)
                .build();
        final WifiManager.LocalOnlyHotspotReservation reservation = mWifiManager.new LocalOnlyHotspotReservation(config);
        new Handler(handler == null ? Looper.getMainLooper() : handler.getLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onStarted(reservation);
            }
        });
    }

    @Implementation
    @Override
    protected boolean enableNetwork(int netId, boolean attemptConnect) {
        boolean enabled = super.enableNetwork(netId, attemptConnect);
        WifiConfiguration config = getWifiConfiguration(netId);
        if (enabled && attemptConnect && config != null && isWifiEnabled()) {
            WifiInfo info = ShadowWifiInfo.newInstance();
            ShadowWifiInfo shadowInfo = Shadow.extract(info);
            shadowInfo.setSSID(config.SSID.replaceAll("^\"|\"$", ""));
            shadowInfo.setNetworkId(netId);
            shadowInfo.setSupplicantState(SupplicantState.COMPLETED);
            setConnectionInfo(info);
            NetworkInfo networkInfo = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                    .putExtra(WifiManager.EXTRA_NETWORK_INFO, networkInfo));
        }
        return enabled;
    }
}
