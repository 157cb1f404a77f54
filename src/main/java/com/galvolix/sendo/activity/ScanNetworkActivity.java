/*
 * Finds nearby peers by scanning Wi-Fi over and over and listing only networks whose SSID starts
 * with "CLOG_". It then sends a connection URL to ConnectionActivity, built either from a tapped
 * list entry or from the QR scanner's result. onCreate binds the views, builds the list and the
 * Wi-Fi-off dialog, and then calls prepare, which registers with NetworkMonitor, saves the current
 * network state and turns Wi-Fi on. While the screen is started, a Handler runnable requests a
 * scan every five seconds, and NetworkMonitor calls back into onScanResult and the Wi-Fi state
 * methods. The clearedListener flag stops onDestroy from releasing the monitor again after
 * goToConnectionScreen has already done it.
 */
package com.galvolix.sendo.activity;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galvolix.sendo.R;
import com.galvolix.sendo.adapter.NetworkScanListAdapter;
import com.galvolix.sendo.constant.AppConstants;
import com.galvolix.sendo.model.KeyValuePair;
import com.galvolix.sendo.model.NetworkModel;
import com.galvolix.sendo.utils.AppUtils;
import com.galvolix.sendo.utils.NetworkMonitor;
import com.galvolix.sendo.utils.WifiHotspotUtils;

import java.util.ArrayList;
import java.util.List;

public class ScanNetworkActivity extends AppCompatActivity implements View.OnClickListener, NetworkMonitor.ScanResultListener, NetworkMonitor.WifiStateListener {

    /**
     * Lets onActivityResult tell the QR scanner's result apart from any other result.
     */
    private static final int SCAN_QR_REQUEST_CODE = 120;
    @BindView(R.id.qrcode_scan)
    FrameLayout mQrcodeScan;
    @BindView(R.id.devices_scan_list)
    ListView mDeviceScanList;
    @BindView(R.id.devices_scan_progress)
    ProgressBar mDeviceScanProgress;

    NetworkScanListAdapter mAdapter;

    private WifiHotspotUtils wifiHotspotUtils;
    private NetworkMonitor mNetworkMonitor;
    private AlertDialog mCloseWifiDialog;
    Handler mWifiScanHandler;
    /**
     * Requests a scan and then re-posts itself on the same Handler, so scans repeat every 5000 ms
     * until onStop or onDestroy removes the callback. It uses wifiHotspotUtils and
     * mWifiScanHandler, so prepare must run before the first post in onStart.
     */
    Runnable mScanRunnable = new Runnable() {
        @Override
        public void run() {
            wifiHotspotUtils.startScan();
            mWifiScanHandler.postDelayed(this, 5_000);
        }
    };
    /**
     * Set once the monitor has been unregistered and released, so onDestroy skips that cleanup and
     * also skips restoring the network status.
     */
    private boolean clearedListener = false;
    /**
     * Shows whether Wi-Fi is known to be off, so the dialog opens once per off period rather than
     * on every repeated disabled callback. prepare sets it from the state before Wi-Fi is turned
     * on.
     */
    private boolean isWifiDisabled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_network);
        ButterKnife.bind(this);

        mQrcodeScan.setOnClickListener(this);
        // Tints the indeterminate spinner white, using SRC_IN so only the drawable's own pixels
        // take the color.
        mDeviceScanProgress.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, android.R.color.white), PorterDuff.Mode.SRC_IN);

        initListView();
        initCloseWifiDialog();
        prepare();
    }

    private void initListView() {
        // The adapter starts with no data; refreshList and onStart replace its list.
        mAdapter = new NetworkScanListAdapter(this, null);
        mDeviceScanList.setAdapter(mAdapter);
        mDeviceScanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tapped entry becomes a Wi-Fi QR URL made from the network's SSID and the fixed
                // shared key. That URL then goes through the same goToConnectionScreen path as a
                // scanned code.
                NetworkModel networkModel = (NetworkModel) mAdapter.getItem(position);
                if (networkModel != null) {
                    goToConnectionScreen(AppUtils.getWifiQRUrl(new KeyValuePair("ssid", networkModel.getSSid()),
                            new KeyValuePair("key", AppConstants.NETWORK_SHARED_KEY)));
                }
            }
        });
    }

    private void prepare() {
        mNetworkMonitor = NetworkMonitor.getInstance(this);
        mNetworkMonitor.addScanResultListeners(this);
        mNetworkMonitor.addWifiStateListener(this);
        // Listeners are added before init, so the monitor has its callbacks in place before it
        // starts.
        mNetworkMonitor.init(this);

        wifiHotspotUtils = WifiHotspotUtils.getInstance(this);
        // The current network state is saved before openWifi changes it, so restoreNetworkStatus
        // can later bring back the state from before this screen.
        wifiHotspotUtils.saveNetworkStatus();
        isWifiDisabled = !wifiHotspotUtils.isWifiEnabled();
        wifiHotspotUtils.openWifi();

        // Built in onCreate on the main thread, so the scan runnable and its re-posts run on the
        // UI thread's looper.
        mWifiScanHandler = new Handler();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.qrcode_scan:
                startActivityForResult(new Intent(this, ReceiveQRCodeActivity.class), SCAN_QR_REQUEST_CODE);
                break;
        }
    }

    @Override
    public void onScanResult() {
        // The cached scan list is refreshed first, so getWifiList returns the results from this
        // scan.
        wifiHotspotUtils.setWifiList();
        refreshList(wifiHotspotUtils.getWifiList());
    }

    /**
     * Keeps only SSIDs of the form CLOG_<name>_<suffix> and takes the user name from between the
     * prefix and the last piece. The adapter's whole list is then replaced, so entries that drop
     * out of a scan disappear.
     */
    private void refreshList(List<ScanResult> wifiList) {
        List<NetworkModel> connectionList = new ArrayList<>();
        for (ScanResult scanResult : wifiList) {
            String ssid = scanResult.SSID;
            if (!TextUtils.isEmpty(ssid) && ssid.startsWith("CLOG_")) {
                String[] splits = ssid.split("_");
                // String.split drops trailing empty pieces, so "CLOG_bob_" gives only
                // ["CLOG","bob"] and is skipped. "CLOG__x" passes and gives an empty name.
                if (splits.length >= 3) {
                    StringBuilder user = new StringBuilder("");
                    // This joins the middle pieces back together with "_". For example,
                    // "CLOG_ann_lee_7" splits into ["CLOG","ann","lee","7"]; i runs over 1 and 2,
                    // which gives "ann_lee", and "7" is dropped.
                    for (int i = 1; i < splits.length - 1; i++) {
                        user.append(splits[i]);
                        if (i != splits.length - 2) {
                            user.append("_");
                        }
                    }
                    String userName = user.toString();
                    String bssid = scanResult.BSSID;
                    connectionList.add(new NetworkModel(ssid, bssid, userName));
                }
            }
        }

        mAdapter.changeList(connectionList);
        // The spinner stays visible while no matching network has been found, including after a
        // scan that finds nothing.
        if (connectionList.size() > 0) {
            mDeviceScanProgress.setVisibility(View.INVISIBLE);
        } else {
            mDeviceScanProgress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onWifiDisabled() {
        // If Wi-Fi was already off when the screen opened, the flag starts true, so a disabled
        // callback before the first enabled one shows no dialog.
        if (!isWifiDisabled) {
            isWifiDisabled = true;
            mCloseWifiDialog.show();
        }
    }

    @Override
    public void onWifiEnabled() {
        // Clearing the flag lets a later disable show the dialog again.
        if (mCloseWifiDialog.isShowing()) {
            mCloseWifiDialog.dismiss();
        }
        isWifiDisabled = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each start clears the list and shows the spinner, so results from before the stop are
        // not shown. The runnable is posted at once, so the first scan does not wait five seconds.
        mDeviceScanProgress.setVisibility(View.VISIBLE);
        mAdapter.changeList(null);

        mWifiScanHandler.post(mScanRunnable);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the repeating scans while the screen is not visible; onStart posts them again.
        mWifiScanHandler.removeCallbacks(mScanRunnable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mWifiScanHandler.removeCallbacks(mScanRunnable);
        // This is skipped when goToConnectionScreen has already released the monitor; in that case
        // restoreNetworkStatus is not called here either.
        if (!clearedListener) {
            mNetworkMonitor.unregister(this);
            mNetworkMonitor.release(this);
            wifiHotspotUtils.restoreNetworkStatus();
            clearedListener = true;
        }
    }

    private void goToConnectionScreen(String url) {
        // The monitor is released before the next screen starts, and the network status is not
        // restored on this path, so Wi-Fi stays as this screen left it. Setting the flag tells
        // onDestroy that the cleanup is already done.
        mNetworkMonitor.unregister(this);
        mNetworkMonitor.release(this);
        clearedListener = true;
        startActivity(new Intent(this, ConnectionActivity.class).putExtra(ConnectionActivity.URL_KEY, url));
        finish();
    }

    private void initCloseWifiDialog() {
        // Returns without building the dialog when the activity is already finishing.
        if (isFinishing()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.hotspot_connection_failed_dialog, null);
        TextView failed_dialog_title = view.findViewById(R.id.dialog_title);
        failed_dialog_title.setText(getString(R.string.wifi_turned_off));
        LinearLayout btn_cancel = view.findViewById(R.id.btn_exit);
        TextView tv_cancel = btn_cancel.findViewById(R.id.tv_exit);
        tv_cancel.setText(getString(R.string.exit));
        // Exit closes the dialog and ends the screen; onDestroy then does the cleanup.
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCloseWifiDialog.dismiss();
                finish();
            }
        });
        LinearLayout btn_ok = view.findViewById(R.id.btn_retry);
        TextView tv_ok = btn_ok.findViewById(R.id.tv_retry);
        tv_ok.setText(getString(R.string.turn_on));
        // Turn on asks for Wi-Fi again; onWifiEnabled clears the flag once Wi-Fi actually comes
        // back.
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCloseWifiDialog.dismiss();
                wifiHotspotUtils.openWifi();
            }
        });

        // Not cancelable, so back and outside taps cannot close the dialog; the user must choose
        // exit or turn on.
        builder.setView(view).setCancelable(false);
        mCloseWifiDialog = builder.create();
    }

    @Override
    public void onBackPressed() {
        // Restores the saved network state before the screen is closed by back navigation.
        wifiHotspotUtils.restoreNetworkStatus();
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful QR result with a non-empty "url" extra is acted on. Cancels and empty
        // values leave the scan running.
        if (requestCode == SCAN_QR_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            String url = data.getStringExtra("url");
            if (!TextUtils.isEmpty(url)) {
                goToConnectionScreen(url);
            }
        }
    }
}
