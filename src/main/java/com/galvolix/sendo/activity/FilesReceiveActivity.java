/*
 * Receives a list of files from a sending phone over its Wi-Fi hotspot, one file at a time. Each
 * file is saved into a folder chosen by its type, and the result is recorded in the transfer
 * history. Once storage permission is granted, the intent's JSON list becomes list rows, Wi-Fi and
 * CPU locks are taken, and the first download starts. HttpClient then reports start, progress,
 * completion and failure through EventBus handlers. mCurrentFileIndex is the shared cursor: each
 * handler updates the row at that index, and completion or failure advances it until the last row
 * settles. A normal finish keeps the hotspot connection and opens the task's file list; quitting
 * or any other destroy cancels downloads and disconnects from the hotspot.
 */
package com.galvolix.sendo.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galvolix.sendo.R;
import com.galvolix.sendo.adapter.ReceiveListAdapter;
import com.galvolix.sendo.constant.AppConstants;
import com.galvolix.sendo.hotspot.HttpClient;
import com.galvolix.sendo.hotspot.eventbus.EventBusUtils;
import com.galvolix.sendo.hotspot.eventbus.receiver.FileReceiveComplete;
import com.galvolix.sendo.hotspot.eventbus.receiver.FileReceiveFail;
import com.galvolix.sendo.hotspot.eventbus.receiver.FileReceiveProgress;
import com.galvolix.sendo.hotspot.eventbus.receiver.FileReceiveStart;
import com.galvolix.sendo.logger.Logger;
import com.galvolix.sendo.model.SRFileItem;
import com.galvolix.sendo.model.ShareItem;
import com.galvolix.sendo.utils.AppUtils;
import com.galvolix.sendo.utils.NetworkMonitor;
import com.galvolix.sendo.utils.WifiHotspotUtils;
import com.galvolix.sendo.utils.WifiShareFilesHelper;
import com.google.gson.Gson;
import com.ipaulpro.afilechooser.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FilesReceiveActivity extends AppCompatActivity implements View.OnClickListener, NetworkMonitor.WifiConnectedListener{

    private final static String TAG = "FilesReceiveActivity";
    /**
     * Every received file lands in one of these five subfolders of AppConstants.SAVE_DIR, chosen
     * by getTargetFilePath from the file type.
     */
    private static final String IMAGE_DIR = AppConstants.SAVE_DIR + "Images" + File.separator;
    private static final String AUDIO_DIR = AppConstants.SAVE_DIR + "Audio" + File.separator;
    private static final String VIDEO_DIR = AppConstants.SAVE_DIR + "Videos" + File.separator;
    private static final String APK_DIR = AppConstants.SAVE_DIR + "Apps" + File.separator;
    private static final String OTHER_DIR = AppConstants.SAVE_DIR + "Other" + File.separator;
    /**
     * Created during construction, so it posts to the main thread's looper; it is used once, to
     * start the first download after setup.
     */
    Handler mDownloadHandler = new Handler();
    /**
     * History task id from the intent's "task" extra; a value of 0 or less ends the activity
     * before any download starts.
     */
    long mTaskId;
    WifiHotspotUtils mWifiHotspotUtils;
    @BindView(R.id.list_view)
    ListView mListView;
    ReceiveListAdapter mAdapter;
    List<ShareItem> mShareItems;
    HttpClient mHttpClient;
    /**
     * Time of the last throttled repaint; it is reset at each file start, so progress redraws at
     * most every 500 ms.
     */
    long mLastRepaintTimeMillis;
    ProgressBar mSendingProgress;
    private String SSID;
    /**
     * Sum of all offered file sizes, computed in initListView; it is the denominator of the
     * overall progress bar.
     */
    private long mTotalBytes;
    /**
     * Set once the user confirms quitting; the event handlers then return early, so late events
     * leave rows and history untouched.
     */
    private boolean isInterrupted;
    /**
     * Index of the file being downloaded; all the event handlers read and update the row at this
     * index.
     */
    private int mCurrentFileIndex = 0;
    /**
     * Cleared only by onFinished, so onDestroy disconnects from the hotspot unless every file has
     * settled.
     */
    private boolean mShouldStopHotspotOnFinish = true;
    private AlertDialog mQuitDialog;
    private TextView mTxtCount;
    private WifiManager.WifiLock mWifiLock;
    private PowerManager.WakeLock cpuLock;
    private AlertDialog mNoSpaceLeftDialog;
    /**
     * Bytes counted toward overall progress: the bytes written so far for the current file plus
     * the full sizes of settled files, failed ones included.
     */
    private long mTotalReceived;
    WifiShareFilesHelper mWifiShareHelper;
    @BindView(R.id.btn_close)
    FrameLayout mBtnClose;
    @BindView(R.id.btn_cancel)
    FrameLayout mCancel ;
    private int RC_GRANT_PERMISSION = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTotalReceived = 0;
        mTotalBytes = 0;

        setContentView(R.layout.activity_files_send_receive);
        ButterKnife.bind(this);
        mBtnClose.setVisibility(View.GONE);
       
        mCancel.setOnClickListener(this);
        // Without storage permission, setup waits for onActivityResult, which runs the same
        // prepare and start pair.
        if (PermissionsRequestActivity.hasStoragePermissions(this)) {
            prepare();
            validateIntentAndStart();
        } else {
            String[] rationale = new String[]{getString(R.string.receive_files_permission_storage_relational),
                    getString(R.string.receive_files_permission_storage_perm_deny)};

            PermissionsRequestActivity.requestStoragePermissions(this, rationale, RC_GRANT_PERMISSION);
        }


    }

    /**
     * Reads the sender's SSID, the task id and the JSON file list from the intent, then sets up
     * and queues the first download. prepare must have run first, because mWifiShareHelper and
     * mHttpClient are used here and later.
     */
    private void validateIntentAndStart() {
        // 从Intent取出发送方手机Hotspot名称
        Intent startIntent = getIntent();
        if (startIntent == null) {
            finish();
            return;
        }
        SSID = startIntent.getStringExtra("ssid");
        mTaskId = startIntent.getLongExtra("task", -1);

        // 从Intent extra取出消息列表
        String listStr = startIntent.getStringExtra("list");
        Gson gson = new Gson();
        ShareItem[] items = gson.fromJson(listStr, ShareItem[].class);

        // 如果消息列表为空,退出
        if (items == null || items.length <= 0 || mTaskId <= 0) {
            finish();
            return;
        }

        // Marks the history task with status 2 before any file arrives; updateTaskStatus later
        // replaces it with 0 or 1.
        mWifiShareHelper.updateTaskStatus(mTaskId, 2);
        // Rejoins the sender's hotspot when the phone moves to another network while receiving.
        NetworkMonitor.getInstance(this).addWifiConnectedListener(this);
        NetworkMonitor.getInstance(this).init(this);

        // 把接收到的文件数组转换为List
        mShareItems = Arrays.asList(items);

        // 初始化UI
        initListView();

        // 获取Wifi和CPU锁
        acquireWifiLock();
        lockCPU();

        // 计算空间否足够容纳
        long availableSpace = AppUtils.getExternalStorageAvailableSpaceInBytes();
        // Keeps a 30,720,000-byte margin beyond the total. Example: 100,000,000 bytes offered with
        // 120,000,000 free gives lacks = 10,720,000, and the dialog below is shown.
        long lacks = mTotalBytes + 30720000L - availableSpace;

        // 如果不足,初始化提示框
        if (availableSpace < mTotalBytes + 30720000L) {
            new AlertDialog.Builder(FilesReceiveActivity.this)
                    .setTitle(getString(R.string.no_space_left_title
                            , FileUtils
                                    .getReadableFileSize(lacks)
                                    .replaceAll(" ", "")))
                    .setMessage(getString(R.string.more_space_require_receive_msg))
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            // Do nothing
                        }
                    })
                    .setNeutralButton(R.string.storage_settings, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            goToStorageSettings(FilesReceiveActivity.this);
                        }
                    })
                    .setCancelable(true)
                    .create().show();
        }

        // Posted, so registration and the first download run after onCreate returns; registering
        // first lets the handlers see the first file's events.
        mDownloadHandler.post(new Runnable() {
            @Override
            public void run() {
                // 注册Event Bus, 接收下载事件
                EventBusUtils.register(FilesReceiveActivity.this);
                downloadNextFile(mCurrentFileIndex);
            }
        });
    }

    /**
     * Builds one row per offered file with a provisional target path, totals the sizes, and shows
     * the count text for the first file.
     */
    private void initListView() {
        // 把文件数量总大小统计一下
        mTotalBytes = 0;

        List<SRFileItem> list = new ArrayList<SRFileItem>();
        for (ShareItem item : mShareItems) {
            // downloadNextFile replaces this path with the one it downloads to, which the completion
            // and failure handlers record and delete.
            String path = getTargetFilePath(item.getFileName());
            list.add(new SRFileItem(item, path));
            mTotalBytes = mTotalBytes + item.getFileSize();
        }

        mAdapter = new ReceiveListAdapter(this, list);

        mSendingProgress = findViewById(R.id.sr_progress_bar);
        mTxtCount = findViewById(R.id.files_count);
        String countText = getResources().getQuantityString(R.plurals.receiving_files, mShareItems.size(), mCurrentFileIndex + 1, mShareItems.size());
        mTxtCount.setText(Html.fromHtml(countText));

        mSendingProgress.setMax(100);
        mSendingProgress.setProgress(0);
        mListView.setHeaderDividersEnabled(false);
        mListView.setSelectionAfterHeaderView();
        mListView.setAdapter(mAdapter);
    }

    /**
     * Creates the helpers the rest of the activity relies on; it must run before
     * validateIntentAndStart.
     */
    private void prepare() {
        mWifiShareHelper =new WifiShareFilesHelper(this);
        mHttpClient = HttpClient.getInstance(this);
        mWifiHotspotUtils = WifiHotspotUtils.getInstance(this);
    }

    /**
     * Starts the download for the row at index and ignores an index outside the list. The outcome
     * comes back only as EventBus events.
     */
    private void downloadNextFile(int index) {
        // 如果消息列表为空,退出
        if (mShareItems == null || index < 0 || index >= mShareItems.size()) {
            return;
        }

        ShareItem shareItem = mShareItems.get(index);
        // 根据Path + File Name判断本地是否存在此文件,如果存在,自动在文件名尾部加(i),i = 1...n, 直到不存在为止
        String targetFilePath = getTargetFilePath(shareItem.getFileName());
        SRFileItem item = (SRFileItem) mAdapter.getItem(index);
        item.setPath(targetFilePath);
        // Status 2 marks the row as transferring; savePendingShareItems and isOperationFinished
        // read these codes.
        item.setStatusCode(2);
        mAdapter.notifyDataSetChanged();
        mHttpClient.downloadFile(this, shareItem.getRequestId(), shareItem.getDownloadUrl(), targetFilePath);

    }

    /**
     * Returns a free path in the type folder for filename, adding numbered suffixes while a file
     * with that name exists.
     */
    private String getTargetFilePath(String filename) {
        // 根据文件名猜测类型,取对应path, 比如图片走IMAGE_DIR, 视频走VIDEO_DIR
        int type = AppUtils.getFileType(filename);
        String path = null;
        // Characters \ / : * ? " < > | are removed before the name is split, so neither the base
        // name nor the extension holds a path separator.
        String safeName = filename.replaceAll("[\\\\/:*?\"<>|]", "");
        String extension = FileUtils.getExtension(safeName);
        String tempName = FileUtils.getNameWithoutExtension(safeName);
        switch (type) {
            case TabsContainer.IMAGE_MEDIA_TYPE:
                path = IMAGE_DIR;
                break;
            case TabsContainer.AUDIO_MEDIA_TYPE:
                path = AUDIO_DIR;
                break;
            case TabsContainer.VIDEO_MEDIA_TYPE:
                path = VIDEO_DIR;
                break;
            case TabsContainer.APP_TYPE:
                path = APK_DIR;
                break;
            default:
                path = OTHER_DIR;
                break;
        }

        // Each clash appends the next number to the already-suffixed name. With extension ext, if
        // name+ext and name(1)+ext both exist, the result is name(1)(2)+ext.
        int i = 1;
        File file = new File(path, tempName + extension);
        while (file.exists()) {
            tempName += String.format(Locale.US, "(%d)", i++);
            file = new File(path, tempName + extension);
        }
        return file.getPath();
    }


    /**
     * Marks the current row done and replaces its partial count in mTotalReceived with the full
     * file size. It then records the saved path in history, notifies the system of the file, and
     * either finishes or moves on. It is declared without a thread mode, so EventBus calls it on
     * the posting thread.
     */
    @Subscribe
    public void onEvent(final FileReceiveComplete event) {
        if (isInterrupted) {
            return;
        }
        final SRFileItem item = (SRFileItem) mAdapter.getItem(mCurrentFileIndex);
        item.setStatusCode(0);
        // Subtract-then-add swaps this row's earlier contribution for its final size, so bytes
        // already counted by progress events are not counted twice.
        mTotalReceived = mTotalReceived - item.getTotalWritten();
        mTotalReceived = mTotalReceived + item.getShareItem().getFileSize();
        item.setTotalWritten(item.getShareItem().getFileSize());
        item.setProgress(100);

        mAdapter.notifyDataSetChanged();
        mSendingProgress.setProgress(calculateOverallProgress());

        final ShareItem shareItem = mShareItems.get(mCurrentFileIndex);
        String path = item.getPath();
        notifyDB(shareItem, path, 0);
        AppUtils.notifySystem(this, path);
        // 如果传送完毕, 否则下载下一个文件
        if (isOperationFinished()) {
            onFinished();
        } else {
            // Pre-increment moves the shared cursor before the next download starts, so that
            // file's events land on the new row.
            downloadNextFile(++mCurrentFileIndex);
        }
    }

    /**
     * Example: 300 of 1,200 bytes gives 300 / 1200 * 100 = 25. Float division keeps the fraction
     * until the cast truncates it.
     */
    private int calculateOverallProgress() {
        return (int) ((float) mTotalReceived / mTotalBytes * 100);
    }


    /**
     * Sets the history task to 0 when every row has status 0, and to 1 if any row is failed,
     * transferring or still waiting.
     */
    private void updateTaskStatus() {
        boolean isCompleted = true;
        for (SRFileItem item : mAdapter.getList()) {
            if (item.getStatusCode() != 0) {
                isCompleted = false;
                break;
            }
        }
        if (isCompleted) {
            mWifiShareHelper.updateTaskStatus(mTaskId, 0);
        } else {
            mWifiShareHelper.updateTaskStatus(mTaskId, 1);
        }
    }

    /**
     * Runs on the main thread. mTotalReceived follows every event, but the rows and overall bar
     * are redrawn only when the row first turns to status 2, or at least 500 ms after the last
     * repaint.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final FileReceiveProgress event) {
        if (isInterrupted) {
            return;
        }

        final SRFileItem item = (SRFileItem) mAdapter.getItem(mCurrentFileIndex);
        long bytesWritten = event.getBytesWritten();
        // Example: the row had 400 bytes counted and the event reports 600, so the total grows by
        // 200.
        mTotalReceived = mTotalReceived - item.getTotalWritten();
        mTotalReceived = mTotalReceived + bytesWritten;
        item.setTotalWritten(bytesWritten);
        if (item.getStatusCode() != 2) {
            item.setStatusCode(2);
            mSendingProgress.setProgress(calculateOverallProgress());
            mAdapter.notifyDataSetChanged();
        }
        if (System.currentTimeMillis() - mLastRepaintTimeMillis >= 500) {
            mLastRepaintTimeMillis = System.currentTimeMillis();
            item.setProgress((int) event.getProgress());
            mSendingProgress.setProgress(calculateOverallProgress());
            mAdapter.notifyDataSetChanged();
        }
}


    /**
     * Restarts the repaint timer and refreshes the count text with mCurrentFileIndex + 1 and the
     * list size.
     */
    @Subscribe
    public void onEvent(FileReceiveStart event) {
        mLastRepaintTimeMillis = System.currentTimeMillis();
        String countText = getResources().getQuantityString(R.plurals.receiving_files, mShareItems.size(), mCurrentFileIndex + 1, mShareItems.size());
        mTxtCount.setText(Html.fromHtml(countText));

    }

    /**
     * Shows the no-space dialog when the error text contains ENOSPC, then deletes the partial
     * file. It records the file as failed with an empty path, then finishes or continues just as a
     * completion does.
     */
    @Subscribe
    public void onEvent(FileReceiveFail event) {
        if (isInterrupted) {
            return;
        }

        String message = event.getErrMessage();

        if (message != null && message.contains("ENOSPC")) {
            if (mNoSpaceLeftDialog == null) {
                initNoSpaceLeftDialog();
            }
            mNoSpaceLeftDialog.show();
        }
        final SRFileItem item = (SRFileItem) mAdapter.getItem(mCurrentFileIndex);
        FileUtils.deleteFile(item.getPath());
        item.setStatusCode(1);
        mTotalReceived = mTotalReceived - item.getTotalWritten();
        // A failed file counts toward overall progress at its full size, as a completed one does.
        mTotalReceived = mTotalReceived + item.getShareItem().getFileSize();
        item.setProgress(100);
        mSendingProgress.setProgress(calculateOverallProgress());
        mAdapter.notifyDataSetChanged();
        notifyDB(mShareItems.get(mCurrentFileIndex), "", 1);

        // 继续下载下一个
        if (isOperationFinished()) {
            onFinished();
        } else {
            downloadNextFile(++mCurrentFileIndex);
        }
    }

    /**
     * Normal end: records the task status and any unsettled rows, and stops listening for events.
     * It keeps the hotspot connection through onDestroy, releases both locks, and opens the task's
     * files.
     */
    private void onFinished() {
        mCancel.setVisibility(View.GONE);
        updateTaskStatus();
        savePendingShareItems();
        EventBusUtils.unregister(this);
        mShouldStopHotspotOnFinish = false;
        releaseWifiLock();
        unlockCPU();

        goToTaskFilesAndFinish();
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP closes activities above an existing TaskFilesActivity in the task,
     * and this activity finishes itself.
     */
    private void goToTaskFilesAndFinish() {
        Intent in = new Intent(this, TaskFilesActivity.class);
        in.putExtra("task_id", mTaskId);
        in.putExtra("fromReceiveActivity", true);
        in.putExtra("task_direction", SentReceivedTasksActivity.RECEIVED_DIRECTION);
        in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(in);
        finish();
    }

    private void initNoSpaceLeftDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.no_space_left_error))
                .setCancelable(true)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.dismiss();
                    }
                });
        mNoSpaceLeftDialog = builder.create();
    }


    /**
     * Runs on every exit path; the unregister and release calls also cover a destroy that happens
     * before the transfer is finished.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBusUtils.unregister(FilesReceiveActivity.this);
        NetworkMonitor.getInstance(this).unregister(this);
        NetworkMonitor.getInstance(this).release(this);

        HttpClient httpClient = mHttpClient;
        if (httpClient != null) { // 终止上传下载线程
            httpClient.cancelAll();
        }

        if (mQuitDialog != null && mQuitDialog.isShowing()) {
            mQuitDialog.dismiss();
            mQuitDialog = null;
        }

        if (mNoSpaceLeftDialog != null && mNoSpaceLeftDialog.isShowing()) {
            mNoSpaceLeftDialog.dismiss();
            mNoSpaceLeftDialog = null;
        }

        // 离开时断开Hotspot连接
        if (mShouldStopHotspotOnFinish) {
            disconnectHotspot();
        }
        // A quit or any other destroy before the end keeps the device awake no longer.
        releaseWifiLock();
        unlockCPU();
    }

    /**
     * Creates the Wi-Fi lock once and acquires it only if not already held, so repeated calls do
     * not stack acquisitions.
     */
    private void acquireWifiLock() {
        if (mWifiLock == null) {
            WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            mWifiLock = wm.createWifiLock("WifiLock: FilesReceiveActivity");
        }
        if (mWifiLock != null && !mWifiLock.isHeld()) {
            mWifiLock.acquire();
        }
    }

    private void releaseWifiLock() {
        if (mWifiLock != null && mWifiLock.isHeld()) {
            mWifiLock.release();
        }
    }

    /**
     * Takes a partial wake lock so the CPU keeps running with the screen off. It returns early if
     * one is already held, so a second call creates no extra lock.
     */
    private void lockCPU() {
        if (cpuLock != null && cpuLock.isHeld()) {
            return;
        }
        PowerManager powermanager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (powermanager == null) {
            return;
        }
        cpuLock = powermanager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "WakeLock: FilesReceiveActivity");
        cpuLock.acquire();
    }

    /**
     * Drops the reference after releasing, so a later lockCPU creates a fresh lock.
     */
    private void unlockCPU() {
        if (cpuLock != null && cpuLock.isHeld()) {
            cpuLock.release();
            cpuLock = null;
        }
    }

    /**
     * Writes a failed history entry, with an empty path, for each row whose status is still 2 or
     * -1.
     */
    private void savePendingShareItems() {
        // 把没完成的任务保持到历史
        Iterator<SRFileItem> i = mAdapter.getList().iterator();
        while (i.hasNext()) {
            SRFileItem item = i.next();
            if (item == null) {
                continue;
            }

            boolean isTransfering = item.getStatusCode() == 2;
            boolean isWaiting = item.getStatusCode() == -1;
            if (isTransfering || isWaiting) {
                notifyDB(item.getShareItem(), "", 1);
            }
        }
    }


    /**
     * While files remain, back asks for confirmation instead of leaving.
     */
    @Override
    public void onBackPressed() {
        if (!isOperationFinished()) {
            if (mQuitDialog == null) {
                initQuitDialog();
            }
            mQuitDialog.show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Reuses the hotspot failure dialog layout. Its exit button becomes Cancel and only closes the
     * dialog; its retry button becomes OK and quits the transfer.
     */
    private void initQuitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.hotspot_connection_failed_dialog, null);
        TextView tv_title = view.findViewById(R.id.dialog_title);
        tv_title.setText(getString(R.string.stop_receiving_confirm));
        LinearLayout btn_exit = view.findViewById(R.id.btn_exit);
        TextView txt_exit = btn_exit.findViewById(R.id.tv_exit);
        txt_exit.setText(getString(R.string.cancel));
        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mQuitDialog.dismiss();
            }
        });

        LinearLayout btn_retry = view.findViewById(R.id.btn_retry);
        TextView txt_retry = btn_retry.findViewById(R.id.tv_retry);
        txt_retry.setText(getString(R.string.ok));
        btn_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set first, so events that arrive while downloads are being cancelled are ignored
                // by the handlers.
                isInterrupted = true;
                mHttpClient.cancelAll();
                mQuitDialog.dismiss();
                updateTaskStatus();
                mHttpClient.sendEndForServer(FilesReceiveActivity.this);
                // finish leads to onDestroy, which disconnects from the hotspot because
                // mShouldStopHotspotOnFinish is still true.
                finish();
            }
        });
        builder.setView(view);
        builder.setCancelable(true);
        mQuitDialog = builder.create();
    }

    /**
     * Disconnects from the current network, removes the saved configuration for that SSID, and
     * then calls restoreNetworkStatus.
     */
    private void disconnectHotspot() {
        String oldSSID = mWifiHotspotUtils.getSSID();
        mWifiHotspotUtils.disconnectWifi();
        mWifiHotspotUtils.removeNetwork(oldSSID);
        mWifiHotspotUtils.restoreNetworkStatus();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel:
                if (mQuitDialog == null) {
                    initQuitDialog();
                }
                // Avoids showing a dialog on an activity that is already finishing.
                if (!isFinishing()) {
                    mQuitDialog.show();
                }
                break;

        }
    }

    /**
     * 检查是否所有的下载都已经完成
     *
     * @return
     */
    private boolean isOperationFinished() {
        // Downloads run in list order and each starts only after the previous one settles, so a
        // last-row status of 0 or 1 means all are done.
        SRFileItem item = (SRFileItem) mAdapter.getItem(mAdapter.getCount() - 1);
        return item.getStatusCode() == 1
                || item.getStatusCode() == 0;
    }

    /**
     * A result of 0 records a completed file with its saved path; 1 records a failed one, which
     * the callers pass with an empty path.
     */
    private void notifyDB(final ShareItem item, final String path, final int result) {
        mWifiShareHelper.updateHistoryFile(item.getId(), mTaskId, path, item.getFileName(), item.getFileSize(), result);
    }

    /**
     * Opens storage settings, falling back to the main settings screen when no activity handles
     * that action.
     */
    private static void goToStorageSettings(Activity context) {
        Intent intent = new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Settings.ACTION_SETTINGS));
        }
    }

    /**
     * RESULT_OK from the permission screen resumes the normal start; any other result shows a
     * toast and closes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_GRANT_PERMISSION) {
            if (resultCode == Activity.RESULT_OK) {
                prepare();
                validateIntentAndStart();
            } else {
                Toast toast = Toast.makeText(getApplicationContext(),
                        getString(R.string.storage_permission_not_granted), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
                toast.show();
                finish();
            }
        }
    }

    /**
     * NetworkMonitor callback: when Wi-Fi joins a network, this rejoins the sender's hotspot
     * unless already on it. The stored SSID is compared with the current name wrapped in double
     * quotes.
     */
    @Override
    public void onWifiConnected() {
        String connectedSSID = mWifiHotspotUtils.getSSID();
        Logger.i(TAG, "onWifiConnected: "+connectedSSID);
        if(TextUtils.equals(SSID, "\""+connectedSSID+"\"")){
            return;
        }else {
            mWifiHotspotUtils.connect(SSID);
        }
    }
}
