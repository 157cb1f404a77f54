/*
 * Runs the sender's waiting screen: it parses the share list, makes sure a task row exists for it,
 * starts the HTTP server and the hotspot, and draws a QR code with the network's name, key, key
 * management and SDK level. Before O the code is drawn at once from the name chosen here. From O
 * on it waits for WifiAPOreoCreated, and a failed or closed hotspot ends the screen with a toast.
 * onDestroy undoes the setup unless the task was handed on.
 */
package com.galvolix.sendo.activity;

import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.os.Build;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galvolix.sendo.R;
import com.galvolix.sendo.constant.AppConstants;
import com.galvolix.sendo.hotspot.HttpServer;
import com.galvolix.sendo.hotspot.eventbus.EventBusUtils;
import com.galvolix.sendo.hotspot.eventbus.sender.FileSendStart;
import com.galvolix.sendo.hotspot.eventbus.sender.WifiAPOreoClosed;
import com.galvolix.sendo.hotspot.eventbus.sender.WifiAPOreoCreated;
import com.galvolix.sendo.hotspot.eventbus.sender.WifiAPOreoFailed;
import com.galvolix.sendo.model.KeyValuePair;
import com.galvolix.sendo.model.ShareItem;
import com.galvolix.sendo.utils.AppUtils;
import com.galvolix.sendo.utils.WifiHotspotUtils;
import com.galvolix.sendo.utils.WifiShareFilesHelper;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pl.bclogic.pulsator4droid.library.PulsatorLayout;

/**
 * Stores the task of the "sharelist" extra (a new one when "task_id" is -1), opens the hotspot,
 * starts the server and shows the hotspot's QR code. The receiver's first download hands the task
 * on to FilesSendActivity.
 */
public class SendQRActivity extends AppCompatActivity {
    @BindView(R.id.text_num_files)
    TextView mTextNumFiles;
    @BindView(R.id.qrcode)
    ImageView mQrcode;
    @BindView(R.id.pulsator)
    PulsatorLayout mPulsator;

    /**
     * Row id of the task, taken from the intent or returned by createNewTask.
     */
    private long mTaskId;
    private List<ShareItem> mShareItems;
    /**
     * Name given to the hotspot here, replaced on O and later by the system's name; it is passed
     * on to FilesSendActivity and used to close the hotspot.
     */
    private String mSSID;
    private WifiHotspotUtils mWifiHotspotUtils;
    /**
     * Set once FilesSendActivity has the task; from then on it closes the hotspot and server.
     */
    private boolean mHandedOn = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_qr);
        ButterKnife.bind(this);
        // A missing extra makes Gson return null, and an empty array leaves nothing to send; both
        // cases finish the screen before anything is started.
        ShareItem[] shareItems = new Gson().fromJson(getIntent().getStringExtra("sharelist"), ShareItem[].class);
        if (shareItems == null || shareItems.length == 0) {
            finish();
            return;
        }
        mShareItems = Arrays.asList(shareItems);
        mTaskId = getIntent().getLongExtra("task_id", -1);
        if (mTaskId == -1) {
            // The files get their database ids here.
            WifiShareFilesHelper helper = new WifiShareFilesHelper(this);
            // setTaskId comes before storeListInDB so that the stored files belong to the task
            // just created.
            mTaskId = helper.createNewTask(SentReceivedTasksActivity.SEND_DIRECTION, mShareItems.size(), "");
            helper.setTaskId(mTaskId);
            helper.storeListInDB(mShareItems, SentReceivedTasksActivity.SEND_DIRECTION);
        }
        mTextNumFiles.setText(getString(R.string.num_files, mShareItems.size()));
        mPulsator.start();
        // Registered before the server and hotspot start, so no event they post is missed.
        EventBusUtils.register(this);
        HttpServer.start(this, mShareItems);

        mWifiHotspotUtils = WifiHotspotUtils.getInstance(this);
        mWifiHotspotUtils.saveNetworkStatus();
        // From O on the system names the hotspot, and its SSID and key come with WifiAPOreoCreated.
        mSSID = AppConstants.SSID_PREFIX + WifiHotspotUtils.getDeviceName() + "_" + System.currentTimeMillis() % 1000;
        mWifiHotspotUtils.createWiFiAP(mSSID, AppConstants.NETWORK_SHARED_KEY);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            showQRCode(mSSID, AppConstants.NETWORK_SHARED_KEY, WifiConfiguration.KeyMgmt.WPA_PSK);
        }
    }

    private void showQRCode(String ssid, String key, int keyMgmt) {
        // The QR code is square and half the screen width, so a screen 1080 pixels wide gives a
        // 540 by 540 code.
        int size = getResources().getDisplayMetrics().widthPixels / 2;
        mQrcode.setImageBitmap(AppUtils.getWifiQRCode(size, size,
                new KeyValuePair("ssid", ssid),
                new KeyValuePair("key", key),
                new KeyValuePair("keymgmt", String.valueOf(keyMgmt)),
                new KeyValuePair("andvers", String.valueOf(Build.VERSION.SDK_INT))));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WifiAPOreoCreated event) {
        WifiConfiguration config = event.getWifiConfiguration();
        mSSID = config.SSID;
        // nextSetBit(0) takes the lowest key management bit set in the system's configuration, the
        // same kind of value as the WPA_PSK used before O.
        showQRCode(config.SSID, config.preSharedKey, config.allowedKeyManagement.nextSetBit(0));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WifiAPOreoFailed event) {
        finishWithHotspotError();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WifiAPOreoClosed event) {
        finishWithHotspotError();
    }

    private void finishWithHotspotError() {
        Toast.makeText(getApplicationContext(), R.string.hotspot_unavailable, Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * FilesSendActivity registers later and reads the sessions that began before it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FileSendStart event) {
        // Unregistered first, so FileSendStart events for the other files don't start this
        // hand-off again.
        EventBusUtils.unregister(this);
        mHandedOn = true;
        Intent intent = new Intent(this, FilesSendActivity.class);
        intent.putExtra("task", mTaskId);
        intent.putExtra("ssid", mSSID);
        intent.putExtra("list", new Gson().toJson(mShareItems));
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        EventBusUtils.unregister(this);
        // mWifiHotspotUtils is null only when onCreate returned early on an empty list, and then
        // nothing was started that needs undoing.
        if (!mHandedOn && mWifiHotspotUtils != null) {
            // Nothing was sent: the task is failed, as FilesSendActivity marks an unfinished send.
            new WifiShareFilesHelper(this).updateTaskStatus(mTaskId, 1);
            HttpServer.stopServer();
            mWifiHotspotUtils.closeWiFiAP(mSSID);
            mWifiHotspotUtils.restoreNetworkStatus();
        }
        super.onDestroy();
    }
}
