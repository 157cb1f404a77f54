/*
 * Checks the screen that lists nearby senders from Wi-Fi scan results: which networks become rows
 * and under what names, and that a later scan refreshes the list. It also checks that choosing a
 * row or scanning a QR code hands over to ConnectionActivity. The Wi-Fi manager's shadow supplies
 * the scan results and keeps the networks that ConnectionActivity configures. Two process
 * singletons are reset first so they bind to this test's application.
 */
package com.galvolix.sendo.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galvolix.sendo.R;
import com.galvolix.sendo.constant.AppConstants;
import com.galvolix.sendo.model.KeyValuePair;
import com.galvolix.sendo.utils.AppUtils;
import com.galvolix.sendo.utils.NetworkMonitor;
import com.galvolix.sendo.utils.WifiHotspotUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScanNetworkActivityTest {

    /**
     * One application and its Wi-Fi manager serve the scanning screen, the connection screen and
     * the assertions, so scan results set here are what both screens see.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);

    @Test
    public void listsSendersNearbyAndHandsTheTappedOneOrTheScannedCodeToConnection() throws Exception {
        // Both are process singletons: give them this test's application.
        for (Field field : new Field[]{NetworkMonitor.class.getDeclaredField("mInstance"),
                WifiHotspotUtils.class.getDeclaredField("sWifiHotspotUtils")}) {
            field.setAccessible(true);
            // A static null makes the next getInstance create a fresh object for this application.
            field.set(null, null);
        }
        // "CLOG_x" has no user part and is left out, as are other networks.
        shadowOf(wifi).setScanResults(Arrays.asList(network("HomeNet"), network("CLOG_alice_12"),
                network("CLOG_x"), network("CLOG_bob_smith_7")));
        ScanNetworkActivity activity = Robolectric.buildActivity(ScanNetworkActivity.class).setup().get();
        // Runs the posted scan handling, so the list fills before it is read.
        ShadowLooper.idleMainLooper();
        ListView list = activity.findViewById(R.id.devices_scan_list);
        // A name is the part between the prefix and the last underscore: CLOG_alice_12 gives
        // alice, and CLOG_bob_smith_7 gives bob_smith, keeping the inner underscore.
        assertEquals(Arrays.asList("alice", "bob_smith"), names(list));
        // The progress spinner is hidden once results are shown.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.devices_scan_progress).getVisibility());

        // The next scan, 5 s later, finds a third sender.
        shadowOf(wifi).setScanResults(Arrays.asList(network("CLOG_alice_12"), network("CLOG_bob_smith_7"),
                network("CLOG_carol_3")));
        // Advancing the looper clock 5 seconds runs the next scan, and the same ListView is
        // refreshed in place.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(Arrays.asList("alice", "bob_smith", "carol"), names(list));

        // A tap goes on to ConnectionActivity, which joins the sender's hotspot with the shared key.
        shadowOf(list).performItemClick(1);
        // Row 1 is bob_smith, so that sender's network is the one expected to be joined.
        Intent connection = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConnectionActivity.class.getName(), connection.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Leaving unregisters the activity as a scan listener, so the finished screen gets no more
        // results.
        assertFalse(NetworkMonitor.getInstance(app).getScanResultListeners().contains(activity));
        Robolectric.buildActivity(ConnectionActivity.class, connection).setup();
        WifiConfiguration joined = null;
        for (WifiConfiguration config : wifi.getConfiguredNetworks()) {
            // SSIDs are stored in quotes, as WifiConfiguration keeps plain-text names. If the
            // network was not added, joined stays null and the next line fails.
            if ("\"CLOG_bob_smith_7\"".equals(config.SSID)) joined = config;
        }
        assertEquals("\"" + AppConstants.NETWORK_SHARED_KEY + "\"", joined.preSharedKey);

        // The QR button opens the scanner; its "url" goes on to ConnectionActivity as it is.
        ScanNetworkActivity second = Robolectric.buildActivity(ScanNetworkActivity.class).setup().get();
        second.findViewById(R.id.qrcode_scan).performClick();
        ShadowActivity.IntentForResult scanner = shadowOf(second).getNextStartedActivityForResult();
        assertEquals(ReceiveQRCodeActivity.class.getName(), scanner.intent.getComponent().getClassName());
        // A QR payload built by the app's own helper; the screen passes it on without parsing it.
        String code = AppUtils.getWifiQRUrl(new KeyValuePair("ssid", "AndroidShare_4821"),
                new KeyValuePair("key", "k3y-f0r-0"), new KeyValuePair("keymgmt", "4"), new KeyValuePair("andvers", "33"));
        shadowOf(second).receiveResult(scanner.intent, Activity.RESULT_OK, new Intent().putExtra("url", code));
        Intent next = shadowOf(second).getNextStartedActivity();
        assertEquals(ConnectionActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(code, next.getStringExtra(ConnectionActivity.URL_KEY));
    }

    private static ScanResult network(String ssid) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        // The BSSID's last byte is the SSID length plus 16, in hex. For HomeNet, 7 + 16 = 23 gives
        // 17; adding 16 keeps two hex digits for short names.
        result.BSSID = "02:00:00:00:00:" + Integer.toHexString(ssid.length() + 16);
        return result;
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh from the adapter, so the names are what the list would draw,
            // whether or not it has been laid out.
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.device_name)).getText().toString());
        }
        return names;
    }
}
