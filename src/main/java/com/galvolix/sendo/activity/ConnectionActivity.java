/*
 * Joins a Wi-Fi network described by a URL passed in the intent, asks the peer for its shared file
 * list once connected, and hands that list to FilesReceiveActivity. handleIntent turns the c_url
 * extra into a WifiConfiguration, prepare saves the current network state, and connectToNetwork
 * starts the connection with a 10-second timeout. onWifiConnected cancels the timeout when the
 * joined SSID matches and sends an HTTP request whose outcome arrives on the event bus. Failure
 * shows the retry dialog; success records a receive task and opens the next screen. isConnected,
 * numRetries and clearedListeners are shared by these callbacks, the timeout runnable and
 * onDestroy.
 */
package com.galvolix.sendo.activity;

import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galvolix.sendo.R;
import com.galvolix.sendo.hotspot.HttpClient;
import com.galvolix.sendo.hotspot.eventbus.EventBusUtils;
import com.galvolix.sendo.hotspot.eventbus.receiver.ListFileReceiveFail;
import com.galvolix.sendo.hotspot.eventbus.receiver.ListFileReceiveSuccess;
import com.galvolix.sendo.utils.NetworkMonitor;
import com.galvolix.sendo.utils.WifiHotspotUtils;
import com.galvolix.sendo.utils.WifiShareFilesHelper;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConnectionActivity extends AppCompatActivity implements NetworkMonitor.WifiConnectedListener {
    /**
     * Delay before mConnectionRunnable checks the connection; with MAX_RETRIES at 3, the failure
     * dialog appears after the third timeout, about 30 seconds after the first attempt.
     */
    private static final long CONNECTING_TIME_OUT = 10000;
    private static final int MAX_RETRIES = 3;
    private static final String TAG = "ConnectionActivity";
    /**
     * Intent extra holding the URL; its query must carry ssid, and may carry key, keymgmt and
     * andvers.
     */
    public static final String URL_KEY = "c_url";
    private AlertDialog mConnFailedDialog;
    HttpClient mHttpClient;
    @BindView(R.id.spin_kit_wave)
    SpinKitView mSpinKitView;
    private WifiConfiguration mWifiConfig;
    private WifiHotspotUtils mWifiHotspotUtils;
    NetworkMonitor networkMonitor;
    /**
     * Counts timeouts since the last start or retry; only the dialog's retry button resets it.
     */
    int numRetries = 0;
    private Handler mHandler = new Handler();
    private boolean isConnected = false;
    /**
     * Set once the listeners are released, so onDestroy does not release them a second time.
     */
    private boolean clearedListeners = false;
    // Retries the connection until the retry limit is reached, then shows the failure dialog
    private Runnable mConnectionRunnable = new Runnable() {
        @Override
        public void run() {
            // The counter grows on every timeout: at 1 and 2 connectToNetwork reconnects and
            // re-arms the timeout, and at 3 it reaches MAX_RETRIES and shows the dialog.
            ConnectionActivity.this.numRetries++;
            if (!ConnectionActivity.this.isConnected) {
                if (ConnectionActivity.this.numRetries < MAX_RETRIES) {
                    ConnectionActivity.this.connectToNetwork();
                    ConnectionActivity.this.isConnected = false;
                    return;
                }
                ConnectionActivity.this.mHandler.removeCallbacks(this);
                // Keeps the dialog from being shown once the activity is already finishing.
                if (!ConnectionActivity.this.isFinishing()) {
                    ConnectionActivity.this.mConnFailedDialog.show();
                }
            }
        }
    };

    private void initConnectionOutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.hotspot_connection_failed_dialog, null);
        dialogView.findViewById(R.id.btn_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConnectionActivity.this.mConnFailedDialog.dismiss();
                ConnectionActivity.this.finish();
            }
        });
        dialogView.findViewById(R.id.btn_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConnectionActivity.this.mConnFailedDialog.dismiss();
                // Clears any pending timeout and resets both flags before reconnecting, so the new
                // attempt again gets three timeouts.
                ConnectionActivity.this.mHandler.removeCallbacks(ConnectionActivity.this.mConnectionRunnable);
                ConnectionActivity.this.isConnected = false;
                ConnectionActivity.this.numRetries = 0;
                ConnectionActivity.this.connectToNetwork();
            }
        });
        // Not cancelable, so the user must pick exit or retry to leave it.
        builder.setView(dialogView).setCancelable(false);
        this.mConnFailedDialog = builder.create();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_connection);
        ButterKnife.bind(this);
        setCustomActionBar();
        initConnectionOutDialog();
        handleIntent(getIntent());
    }

    private void handleIntent(Intent intent) {
        if (intent == null) {
            finish();
            return;
        }
        String url = intent.getStringExtra(URL_KEY);
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(getApplicationContext(), R.string.invlaid_qrcode_received_data, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // A null config means the ssid is missing or the andvers check rejected the URL; both
        // cases end the activity with the same toast.
        this.mWifiConfig = createWifiConfiguration(url);
        if (this.mWifiConfig == null) {
            Toast.makeText(getApplicationContext(), R.string.invlaid_qrcode_received_data, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // prepare must run first, because connectToNetwork uses the monitor and hotspot helper it
        // fetches.
        prepare();
        connectToNetwork();
    }

    /**
     * Returns null when ssid is missing or empty, or when andvers parses below Android O (API 26)
     * and the SSID lacks the CLOG_ prefix. For example, andvers=25 with ssid=home gives null,
     * while andvers=25 with ssid=CLOG_a passes.
     */
    private WifiConfiguration createWifiConfiguration(String url) {
        Map<String, String> params = new HashMap<>();
        Uri uri = Uri.parse(url);
        for (String name : uri.getQueryParameterNames()) {
            params.put(name, uri.getQueryParameter(name));
        }
        String ssid = params.get("ssid");
        if (TextUtils.isEmpty(ssid)) {
            return null;
        }
        try {
            // A missing or non-numeric andvers makes parseInt throw NumberFormatException, so the
            // version check is skipped and the URL is accepted.
            if (Integer.parseInt(params.get("andvers")) < Build.VERSION_CODES.O && !ssid.startsWith("CLOG_")) {
                return null;
            }
        } catch (NumberFormatException e) {
        }
        String key = params.get("key");
        String keyMgmtValue = params.get("keymgmt");
        Integer keyMgmt;
        // If keymgmt is absent or not numeric, it falls back to KeyMgmt.NONE without a key and
        // WPA_PSK with one.
        try {
            keyMgmt = Integer.valueOf(Integer.parseInt(Uri.decode(keyMgmtValue)));
        } catch (NumberFormatException e) {
            keyMgmt = TextUtils.isEmpty(key) ? Integer.valueOf(WifiConfiguration.KeyMgmt.NONE) : Integer.valueOf(WifiConfiguration.KeyMgmt.WPA_PSK);
        }
        WifiConfiguration wifiConfiguration = new WifiConfiguration();
        StringBuilder stringBuilder = new StringBuilder();
        // The SSID and the key are wrapped in double quotes, the form WifiConfiguration uses for
        // plain-text names and passphrases.
        stringBuilder.append("\"");
        stringBuilder.append(Uri.decode(ssid));
        stringBuilder.append("\"");
        wifiConfiguration.SSID = stringBuilder.toString();
        if (!TextUtils.isEmpty(key)) {
            stringBuilder = new StringBuilder();
            stringBuilder.append("\"");
            stringBuilder.append(Uri.decode(key));
            stringBuilder.append("\"");
            wifiConfiguration.preSharedKey = stringBuilder.toString();
        }
        // "CLOG_" networks use the key management from the URL. Others get a fixed WPA2-PSK profile.
        if (ssid.startsWith("CLOG_")) {
            wifiConfiguration.allowedKeyManagement.set(keyMgmt.intValue());
        } else {
            wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            wifiConfiguration.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
        }
        wifiConfiguration.status = WifiConfiguration.Status.ENABLED;
        return wifiConfiguration;
    }

    @Subscribe
    public void onEvent(ListFileReceiveFail listFileReceiveFail) {
        this.mHandler.removeCallbacks(this.mConnectionRunnable);
        this.isConnected = false;
        if (!this.mConnFailedDialog.isShowing()) {
            this.mConnFailedDialog.show();
        }
    }

    /**
     * Runs on a background thread. It first releases every listener and the timeout, so no later
     * callback acts on this connection. It then creates a receive task from the list size and
     * server name and saves each entry under that task id. Finally it passes the list as JSON, the
     * task id and the quoted SSID to FilesReceiveActivity.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(ListFileReceiveSuccess listFileReceiveSuccess) {
        EventBusUtils.unregister(this);
        this.mHandler.removeCallbacks(this.mConnectionRunnable);
        this.networkMonitor.unregister(this);
        this.networkMonitor.release(this);
        // Marks cleanup as done, so onDestroy skips its whole cleanup block, including
        // restoreNetworkStatus.
        this.clearedListeners = true;
        if (this.mConnFailedDialog.isShowing()) {
            this.mConnFailedDialog.dismiss();
        }
        List list = listFileReceiveSuccess.getList();
        WifiShareFilesHelper wifiShareFilesHelper = new WifiShareFilesHelper(this);
        long taskId = wifiShareFilesHelper.createNewTask(SentReceivedTasksActivity.RECEIVED_DIRECTION, list.size(), listFileReceiveSuccess.getServerDeviceName());
        wifiShareFilesHelper.setTaskId(taskId);
        wifiShareFilesHelper.storeListInDB(list, SentReceivedTasksActivity.RECEIVED_DIRECTION);
        String listJson = new Gson().toJson(list);
        Intent intent = new Intent(this, FilesReceiveActivity.class);
        intent.putExtra("list", listJson);
        intent.putExtra("task", taskId);
        intent.putExtra("ssid", this.mWifiConfig.SSID);
        startActivity(intent);
        finish();
    }

    private void prepare() {
        this.networkMonitor = NetworkMonitor.getInstance(this);
        this.mHttpClient = HttpClient.getInstance(this);
        this.mWifiHotspotUtils = WifiHotspotUtils.getInstance(this);
        // Saves the current network state so that onDestroy can restore it with
        // restoreNetworkStatus.
        this.mWifiHotspotUtils.saveNetworkStatus();
    }

    /**
     * Registers the Wi-Fi listener and initializes the monitor again on every call, then connects
     * and arms the timeout; the first attempt, each timeout retry and the retry button all come
     * through here.
     */
    private void connectToNetwork() {
        this.networkMonitor.addWifiConnectedListener(this);
        this.networkMonitor.init(this);
        this.mWifiHotspotUtils.openWifi();
        this.mWifiHotspotUtils.connect(this.mWifiConfig);
        this.mHandler.postDelayed(this.mConnectionRunnable, CONNECTING_TIME_OUT);
    }

    private void requestShareList() {
        // Registers before sending, so this subscriber exists when the success or failure event
        // arrives.
        EventBusUtils.register(this);
        this.mHttpClient.requestFiles(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.mConnFailedDialog.isShowing()) {
            this.mConnFailedDialog.dismiss();
        }
        // networkMonitor is null when handleIntent ended early before prepare, in which case
        // nothing was registered.
        if (!this.clearedListeners && this.networkMonitor != null) {
            EventBusUtils.unregister(this);
            this.mHandler.removeCallbacks(this.mConnectionRunnable);
            this.networkMonitor.unregister(this);
            this.networkMonitor.release(this);
            this.mWifiHotspotUtils.restoreNetworkStatus();
            this.clearedListeners = true;
        }
    }

    @Override
    public void onWifiConnected() {
        String ssid = this.mWifiHotspotUtils.getSSID();
        // mWifiConfig.SSID is stored in quotes, so the reported name is quoted before comparing,
        // e.g. CLOG_a against "CLOG_a"; a reported "unknown ssid" is also accepted.
        if (!TextUtils.isEmpty(ssid) && ("unknown ssid".equals(ssid) || TextUtils.equals(this.mWifiConfig.SSID, "\"" + ssid + "\""))) {
            // isConnected lets only the first matching callback of an attempt request the file
            // list.
            if (!this.isConnected) {
                this.isConnected = true;
                this.mHandler.removeCallbacks(this.mConnectionRunnable);
                if (this.mConnFailedDialog.isShowing()) {
                    this.mConnFailedDialog.dismiss();
                }
                this.networkMonitor.unregister(this);
                this.networkMonitor.release(this);
                requestShareList();
            }
        }
    }

    private void setCustomActionBar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.app_name));
        setSupportActionBar(toolbar);
        // Shows the up arrow in the toolbar.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }
}
