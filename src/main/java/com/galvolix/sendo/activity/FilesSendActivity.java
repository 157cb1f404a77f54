/*
 * Runs the sender's screen for a hotspot file transfer. It reads a task id and a JSON list of
 * ShareItem from the launching intent and shows one SRFileItem row per file. It then follows the
 * transfer through EventBus events delivered on the main thread (start, progress, complete, fail,
 * stop server). Each event updates the row's status code, the running byte count mTotalSent
 * against mTotalBytes, and a history record through notifyDB. onCreate takes the Wi-Fi and partial
 * wake locks, and releaseAll later drops them along with the HTTP server and the hotspot. The
 * static isReady flag is false while a list is being sent, and onNewIntent refuses new lists until
 * it is true again.
 */
package com.galvolix.sendo.activity;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.PowerManager;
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
import com.galvolix.sendo.adapter.SendListAdapter;
import com.galvolix.sendo.hotspot.HttpServer;
import com.galvolix.sendo.hotspot.eventbus.EventBusUtils;
import com.galvolix.sendo.hotspot.eventbus.sender.FileSendComplete;
import com.galvolix.sendo.hotspot.eventbus.sender.FileSendFail;
import com.galvolix.sendo.hotspot.eventbus.sender.FileSendProgress;
import com.galvolix.sendo.hotspot.eventbus.sender.FileSendStart;
import com.galvolix.sendo.hotspot.eventbus.sender.RestoreNetworkState;
import com.galvolix.sendo.hotspot.eventbus.sender.StopServerRequest;
import com.galvolix.sendo.hotspot.server.NanoHTTPD;
import com.galvolix.sendo.hotspot.server.SimpleWebServer;
import com.galvolix.sendo.imageloader.google.common.base.Objects;
import com.galvolix.sendo.model.FileItem;
import com.galvolix.sendo.model.SRFileItem;
import com.galvolix.sendo.model.ShareItem;
import com.galvolix.sendo.utils.AppUtils;
import com.galvolix.sendo.utils.WifiHotspotUtils;
import com.galvolix.sendo.utils.WifiShareFilesHelper;
import com.google.gson.Gson;
import com.ipaulpro.afilechooser.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FilesSendActivity extends AppCompatActivity {
    /**
     * Static, so it is shared by every instance. It is cleared when a valid list starts sending,
     * and set again when the last row ends, on a stop request, and in onDestroy.
     */
    public static boolean isReady = true;
    /**
     * The tag stored on mCancel decides whether a click opens the quit dialog (cancel) or starts a
     * new task with the same files (resend).
     */
    private static final String TAG_CANCEL = "cancel";
    private static final String TAG_RESEND = "resend";
    private static final String TAG = FilesSendActivity.class.getSimpleName();
    @BindView(R.id.list_view)
    ListView mListView;
    @BindView(R.id.btn_close)
    FrameLayout mBtnClose;
    @BindView(R.id.btn_cancel)
    FrameLayout mCancel;
    @BindView(R.id.txt_cancel)
    TextView mTxtCancel;

    // The index of the current sending file in mShareItems list
    private int mCurrentFileIndex = 0;
    private List<ShareItem> mShareItems;
    private SendListAdapter mAdapter;
    private ProgressBar mSendingProgress;
    private TextView mTxtCount;
    private WifiHotspotUtils mWifiHotspotUtils;
    private String mSSID;
    private PowerManager.WakeLock cpuLock;
    private WifiManager.WifiLock mWifiLock;
    private AlertDialog mQuitDialog;
    /**
     * Time of the last full repaint. Progress events repaint at most once per 500 ms, unless a
     * row's status changed.
     */
    private long mLastRepaintTimeMillis;

    /**
     * Stays -1 until an intent supplies a task id, and getListFromIntent only accepts ids above 0.
     */
    private long mTaskId = -1;


    /**
     * Becomes true only when closing the hotspot also restored the network, so a failed restore
     * lets releaseAll run again.
     */
    private boolean mReleased = false;
    /**
     * When resendAll hands the files to a new task, this is cleared so onDestroy leaves the
     * server, hotspot and locks running for that task.
     */
    private boolean mReleaseWhenFinished = true;
    private WifiShareFilesHelper mWifiShareHelper;
    /**
     * Set when the user confirms quitting. From then on the send event handlers ignore every
     * event.
     */
    private boolean isInterrupted;

    /**
     * mTotalSent counts the bytes of all rows against mTotalBytes. A finished or failed row always
     * counts as its full file size, so the overall bar reaches 100 once every row has ended.
     */
    private long mTotalBytes = 0;
    private long mTotalSent = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_files_send_receive);
        ButterKnife.bind(this);
        // The lock object must exist before prepare calls acquireWifiLock, which does nothing when
        // mWifiLock is null.
        initWifiLock();
        mBtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                returnToMainScreenAndFinish();
            }
        });
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Objects.equal(view.getTag(), TAG_RESEND)) {
                    resendAll();
                } else {
                    if (mQuitDialog == null) {
                        initQuitDialog();
                    }
                    // The quit dialog is only shown while the activity is not already finishing.
                    if (!isFinishing()) {
                        mQuitDialog.show();
                    }
                }
            }
        });
        // The adapter and progress views must be set up before getListFromIntent fills them.
        initListView();
        prepare();
        // Without storage permission the screen goes back to MainActivity at the top of the stack
        // instead of reading the list.
        if (!PermissionsRequestActivity.hasStoragePermissions(this)) {
            Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.storage_permission_not_granted),
                    Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            getListFromIntent(getIntent());
        }
    }

    private void prepare() {
        mWifiHotspotUtils = WifiHotspotUtils.getInstance(this);
        acquireWifiLock();
        lockCPU();
        mWifiShareHelper = new WifiShareFilesHelper(this);
    }

    private void initListView() {
        mAdapter = new SendListAdapter(this, Collections.<SRFileItem>emptyList());
        mSendingProgress = findViewById(R.id.sr_progress_bar);
        mTxtCount = findViewById(R.id.files_count);
        mListView.setHeaderDividersEnabled(false);
        mListView.setSelectionAfterHeaderView();
        mListView.setAdapter(mAdapter);

    }

    private void getListFromIntent(Intent intent) {
        // A fresh list always releases resources on destroy, even if an earlier resend cleared
        // this flag.
        mReleaseWhenFinished = true;
        if (intent == null) {
            finish();
            return;
        }
        mTaskId = intent.getLongExtra("task", -1);
        mSSID = intent.getStringExtra("ssid");
        String jsonString = intent.getStringExtra("list");
        Gson gson = new Gson();
        // A missing "list" extra makes Gson return null, which falls through to finish below.
        ShareItem[] shareItems = gson.fromJson(jsonString, ShareItem[].class);
        if (shareItems != null && shareItems.length > 0 && mTaskId > 0) {
            mCancel.setTag(TAG_CANCEL);
            mTxtCancel.setText(R.string.cancel);
            mBtnClose.setVisibility(View.GONE);
            isReady = false;
            // Row i of the adapter and element i of mShareItems describe the same file, because
            // event ids index both.
            mShareItems = Arrays.asList(shareItems);
            List<SRFileItem> myList = new ArrayList<>();
            mTotalBytes = 0;
            for (ShareItem shareItem : mShareItems) {
                // Removes every occurrence of the server's download endpoint from the URL, leaving
                // the relative path used for the row and the history record.
                String relativePath = shareItem.getDownloadUrl()
                        .replace(SimpleWebServer.getDownloadFileEndPoint(), "")
                        .trim();
                SRFileItem srFileItem = new SRFileItem(shareItem, relativePath);

                myList.add(srFileItem);
                mTotalBytes += shareItem.getFileSize();
            }

            mTotalSent = 0;
            mSendingProgress.setMax(100);
            mSendingProgress.setProgress(0);
            mCurrentFileIndex = 0;
            // The plural text shows the 1-based position and the total, for example 1 and 3 for
            // the first of three files.
            String countText=getResources().getQuantityString(R.plurals.sending_files, mShareItems.size(), mCurrentFileIndex+ 1, mShareItems.size());
            mTxtCount.setText(Html.fromHtml(countText));            mAdapter.changeList(myList);
            // The task is marked -1 before any file is sent.
            mWifiShareHelper.updateTaskStatus(mTaskId, -1);
            mLastRepaintTimeMillis = System.currentTimeMillis();
            // Rows whose server sessions started or ended before this screen subscribed get their
            // status here. checkOverallProgress may then end the screen at once if the last row is
            // already done.
            updateStatus();
            checkOverallProgress();
            // Subscribing only after the rows exist ensures that no event arrives for an index the
            // adapter lacks.
            EventBusUtils.register(this);
        } else {
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FileSendComplete event) {
        if (isInterrupted) {
            return;
        }
        mCurrentFileIndex = event.getId();
        SRFileItem item = (SRFileItem) mAdapter.getItem(mCurrentFileIndex);
        item.setStatusCode(0);
        notifyDB(mShareItems.get(mCurrentFileIndex), item.getStatusCode());
        // The earlier partial count is swapped for the full size. For a 1000-byte file with 400
        // bytes already counted, the total goes -400 then +1000, a net +600.
        mTotalSent -= item.getTotalWritten();
        item.setTotalWritten(item.getShareItem().getFileSize());
        mTotalSent  += item.getTotalWritten();


        item.setProgress(100);
        mAdapter.notifyDataSetChanged();
        mSendingProgress.setProgress(calculateOverallProgress());
        checkOverallProgress();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(StopServerRequest event) {
        // A stop request frees all resources and marks unfinished rows as failed, then offers a
        // resend.
        releaseAll();
        savePendingShareItems();
        updateTaskStatus();
        mCancel.setTag(TAG_RESEND);
        mTxtCancel.setText(R.string.resend);
        mBtnClose.setVisibility(View.VISIBLE);
        isReady = true;
    }

    // Finished once the last item is either sent (0) or failed (1)
    private boolean isOperationFinished() {
        // Only the last row is checked, which assumes the files end in list order.
        SRFileItem lastItem = (SRFileItem) mAdapter.getItem(mAdapter.getCount() - 1);
        return lastItem.getStatusCode() == 1
                || lastItem.getStatusCode() == 0;
    }

    private void checkOverallProgress() {
        if (isOperationFinished()) {
            isReady = true;
            mCancel.setTag(TAG_RESEND);
            mTxtCancel.setText(R.string.resend);
            mBtnClose.setVisibility(View.VISIBLE);
            updateTaskStatus();
            Toast.makeText(getApplicationContext(), R.string.finished, Toast.LENGTH_LONG).show();
        }

    }

    private void resendAll() {
        WifiShareFilesHelper helper = new WifiShareFilesHelper(this);
        List<SRFileItem> srFileItems = mAdapter.getList();
        List<FileItem> fileItems = new ArrayList<>();
        for (SRFileItem srFileItem : srFileItems) {
            String path = srFileItem.getPath();
            // Files that have been deleted or have no path are left out of the resend.
            if(!TextUtils.isEmpty(path) && new File(path).exists()){
                fileItems.add(createFileItem(srFileItem));
            }
        }
        // sendFilesWithNewTask returning true keeps the resources alive for the new task, as
        // described for mReleaseWhenFinished.
        mReleaseWhenFinished = !helper.sendFilesWithNewTask(fileItems);
        finish();
    }

    private FileItem createFileItem(SRFileItem srFileItem) {
        FileItem fileItem = new FileItem();
        ShareItem shareItem = srFileItem.getShareItem();
        fileItem.setPath(srFileItem.getPath());
        fileItem.setFileType(FileUtils.getFileType(srFileItem.getPath()));
        fileItem.setLastModifiedValue(new File(srFileItem.getPath()).lastModified());
        fileItem.setName(shareItem.getFileName());
        fileItem.setSizeValue(shareItem.getFileSize());
        fileItem.setSize(AppUtils.getReadableFileSize(shareItem.getFileSize()));
        return fileItem;
    }

    private void updateTaskStatus() {

        // The task is recorded as 1 if any row is failed (1) or in progress (2), otherwise as 0.
        // Rows still pending (-1) do not count against it.
        boolean isFinished = true;
        for (SRFileItem item: mAdapter.getList()) {
            if(item.getStatusCode() == 2
                    || item.getStatusCode() == 1){
                isFinished = false;
                break;
            }
        }

        if (!isFinished) {
            mWifiShareHelper.updateTaskStatus(mTaskId, 1);
        } else {
            mWifiShareHelper.updateTaskStatus(mTaskId, 0);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FileSendProgress event) {
        if (isInterrupted) {
            return;
        }
        boolean isChanged = false;
        mCurrentFileIndex = event.getId();

        SRFileItem item = (SRFileItem) mAdapter.getItem(mCurrentFileIndex);
        // The counted bytes for the row are replaced, not added to. For example, events reporting
        // 300 and then 700 bytes leave 700 counted, not 1000.
        mTotalSent -= item.getTotalWritten();
        item.setTotalWritten(event.getBytesWritten());
        mTotalSent  += item.getTotalWritten();
        // The first progress event of a row moves it to in progress (2) and writes the history
        // record just once.
        if (item.getStatusCode() != 2) {
            item.setStatusCode(2);
            notifyDB(item.getShareItem(), item.getStatusCode());
            isChanged = true;
        }

        // With events arriving every 100 ms, only about every fifth one redraws the list and the
        // overall bar.
        if (System.currentTimeMillis() - mLastRepaintTimeMillis >= 500) {
            mLastRepaintTimeMillis = System.currentTimeMillis();
            item.setProgress((int) event.getProgress());
            mAdapter.notifyDataSetChanged();
            mSendingProgress.setProgress(calculateOverallProgress());
        } else {
            // A status change is drawn at once, even inside the 500 ms window.
            if (isChanged) {
                mAdapter.notifyDataSetChanged();
                mSendingProgress.setProgress(calculateOverallProgress());
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FileSendStart event) {
        if (isInterrupted) {
            return;
        }
        // Restarting the repaint timer spaces the first progress redraw 500 ms after the file
        // starts.
        mLastRepaintTimeMillis = System.currentTimeMillis();
        mCurrentFileIndex = event.getId();
        SRFileItem item = (SRFileItem) mAdapter.getItem(mCurrentFileIndex);
        if (item.getStatusCode() != 2) {
            item.setStatusCode(2);
            mAdapter.notifyDataSetChanged();
            notifyDB(item.getShareItem(), item.getStatusCode());
        }
        String countText=getResources().getQuantityString(R.plurals.sending_files, mShareItems.size(),mCurrentFileIndex + 1, mShareItems.size());
        mTxtCount.setText(Html.fromHtml(countText));
        // Starting a new index lets updateStatus fail any earlier row whose session is still open.
        updateStatus();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FileSendFail event) {
        if (isInterrupted) {
            return;
        }
        mCurrentFileIndex = event.getId();
        SRFileItem item = (SRFileItem) mAdapter.getItem(mCurrentFileIndex);
        item.setStatusCode(1);
        notifyDB(mShareItems.get(mCurrentFileIndex), item.getStatusCode());

        // A failed file still counts as its full size, so the overall bar keeps moving. For a
        // 1000-byte file that failed after 200 bytes, the total gains 800.
        mTotalSent -= item.getTotalWritten();
        mTotalSent  += item.getShareItem().getFileSize();


        item.setProgress(100);
        mSendingProgress.setProgress(calculateOverallProgress());
        mAdapter.notifyDataSetChanged();
        checkOverallProgress();
    }

    private int calculateOverallProgress() {
        // The division is done in float before scaling. For 250 bytes of 1000, the result is 0.25
        // × 100 = 25.
        return (int) (mTotalSent / (float) mTotalBytes*100F);
    }

    private void notifyDB(ShareItem item, int status) {
        // This builds the same relative path as getListFromIntent, so the history record matches
        // the row.
        String relativePath = item.getDownloadUrl().replace(SimpleWebServer.getDownloadFileEndPoint(), "").trim();
        mWifiShareHelper.updateHistoryFile(item.getId(), mTaskId, relativePath, item.getFileName(), item.getFileSize(), status);
    }

    private void initWifiLock() {
        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        mWifiLock = wm.createWifiLock("WifiLock: FilesSendActivity");
    }

    private void acquireWifiLock() {
        if (mWifiLock != null && !mWifiLock.isHeld()) {
            mWifiLock.acquire();
        }
    }

    private void releaseWifiLock() {
        if (mWifiLock != null && mWifiLock.isHeld()) {
            mWifiLock.release();
        }
    }

    private void lockCPU() {
        // Calling this again while the lock is held keeps the existing lock.
        if (cpuLock != null && cpuLock.isHeld()) {
            return;
        }
        PowerManager mgr = (PowerManager) getSystemService(POWER_SERVICE);
        if (mgr == null) {
            return;
        }
        // A partial wake lock keeps the CPU running while the screen is off, so the transfer
        // continues.
        cpuLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                "WakeLock: FilesSendActivity");
        cpuLock.acquire();
    }

    private void unlockCPU() {
        if (cpuLock != null && cpuLock.isHeld()) {
            cpuLock.release();
            // Clearing the field lets a later lockCPU create a new lock.
            cpuLock = null;
        }
    }

    private void stopServer() {
        HttpServer.stopServer();
    }


    /**
     * The result only reflects whether the network state was restored. Closing the access point
     * returns nothing.
     */
    private boolean closeWifiAPAndRestoreNetworkState() {
        mWifiHotspotUtils.closeWiFiAP(mSSID);
        return mWifiHotspotUtils.restoreNetworkStatus();
    }

    @Override
    protected void onDestroy() {
        // Resets the shared flag so that the next screen accepts a list.
        isReady = true;
        if (mQuitDialog != null && mQuitDialog.isShowing()) {
            mQuitDialog.dismiss();
            mQuitDialog = null;
        }
        if (mReleaseWhenFinished) {
            releaseAll();
        }
        super.onDestroy();
    }

    private void releaseAll() {
        if (mReleased) {
            return;
        }
        // Unsubscribing first means no send event reaches this screen while its resources are torn
        // down.
        EventBusUtils.unregister(this);
        releaseWifiLock();
        unlockCPU();
        stopServer();
        // If the restore fails, a RestoreNetworkState event is posted, and mReleased stays false
        // so a later call tries again.
        mReleased = closeWifiAPAndRestoreNetworkState();
        if (!mReleased) {
            EventBusUtils.post(new RestoreNetworkState());
        }
    }

    /**
     * Pending (-1) and in-progress (2) rows become failed (1) with full size and 100 progress, and
     * each change is written to history.
     */
    private void savePendingShareItems() {
        if (mShareItems == null) {
            return;
        }
        boolean isChanged = false;
        for (SRFileItem item : mAdapter.getList()) {
            if(item == null){
                continue;
            }


            int status = item.getStatusCode();
            boolean statusIsInProgress = status == 2;
            boolean statusIsPending = status == -1;
            if (statusIsInProgress || statusIsPending) {

                item.setStatusCode(1);
                item.setTotalWritten(item.getShareItem().getFileSize());
                item.setProgress(100);
                notifyDB(item.getShareItem(), item.getStatusCode());
                isChanged = true;
            }
        }

        // The list is not redrawn for a screen that is already finishing.
        if (isFinishing()) {
            return;
        }

        if (mAdapter != null && isChanged) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        // While the last row is still open, back asks for confirmation instead of leaving.
        if (!isOperationFinished()) {
            if (mQuitDialog == null) {
                initQuitDialog();
            }
            if (!mQuitDialog.isShowing()) {
                mQuitDialog.show();
            }
        } else {
            returnToMainScreenAndFinish();
        }
    }

    private void returnToMainScreenAndFinish() {
        // When this screen is the only activity in its task, MainActivity starts in a new, cleared
        // task with the "Exit" extra before this screen finishes.
        if (isTaskRoot()) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS |
                    Intent.FLAG_ACTIVITY_NO_ANIMATION |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("Exit", true);
            startActivity(intent);
        }
        finish();
    }

    private void initQuitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.hotspot_connection_failed_dialog, null);
        TextView title = dialogView.findViewById(R.id.dialog_title);
        title.setText(getString(R.string.stop_sending_confirm));
        LinearLayout exitBtn = dialogView.findViewById(R.id.btn_exit);
        TextView textViewTextExit = exitBtn.findViewById(R.id.tv_exit);
        textViewTextExit.setText(getString(R.string.cancel));
        textViewTextExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mQuitDialog.dismiss();
            }
        });
        LinearLayout retryBtn = dialogView.findViewById(R.id.btn_retry);
        TextView textView = retryBtn.findViewById(R.id.tv_retry);
        textView.setText(getString(R.string.ok));
        retryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is set before finish, so events that arrive late are ignored. onDestroy
                // then releases the resources if mReleaseWhenFinished allows it.
                FilesSendActivity.this.isInterrupted = true;
                updateTaskStatus();
                mQuitDialog.dismiss();
                finish();
            }
        });
        builder.setView(dialogView).setCancelable(true);
        mQuitDialog = builder.create();
    }

    /**
     * Syncs every item with its server session, also those sent before this screen registered. A
     * file before mCurrentFileIndex whose session is still open is forced to failed (1), since the
     * server has moved past it.
     */
    private void updateStatus() {
        boolean isChanged = false;
        for (int i = 0; i < mAdapter.getCount(); i++) {
            SRFileItem item = (SRFileItem) mAdapter.getItem(i);
            // Sessions are looked up by the request id of each file. Rows with no session are left
            // as they are.
            NanoHTTPD.IHTTPSession session = HttpServer.getHttpSession(item.getShareItem().getRequestId());
            if (session != null) {
                if (session.getStatus() != item.getStatusCode()) {
                    item.setStatusCode(session.getStatus());
                    // A finished session counts as the file's full size, replacing the bytes
                    // counted so far.
                    if (session.isFinished()) {
                        mTotalSent -= item.getTotalWritten();
                        mTotalSent  += item.getShareItem().getFileSize();
                        item.setProgress(100);
                    }
                    notifyDB(item.getShareItem(), item.getStatusCode());
                    isChanged = true;
                }

                // If sending has moved on to index 3 while the session of row 1 is still open, row
                // 1 is forced to failed (1) and its session is marked finished.
                if (i < mCurrentFileIndex && !session.isFinished()) {
                    session.setStatus(1);
                    session.setFinished(true);
                    item.setStatusCode(session.getStatus());
                    item.setProgress(100);
                    mTotalSent -= item.getTotalWritten();
                    mTotalSent  += item.getShareItem().getFileSize();


                    notifyDB(item.getShareItem(), item.getStatusCode());
                    isChanged = true;
                }
            }
        }
        if (isChanged) {
            mSendingProgress.setProgress(calculateOverallProgress());
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new list is only accepted when no transfer is running. Otherwise a toast reports that
        // sending is in progress and the intent is dropped.
        if (isReady) {
            if (!PermissionsRequestActivity.hasStoragePermissions(this)) {
                Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.storage_permission_not_granted),
                        Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                finish();
            } else {
                getListFromIntent(intent);
            }
        } else {
            Toast.makeText(getApplicationContext(), R.string.sending_process_is_running, Toast.LENGTH_LONG).show();
        }

    }
}
