/*
 * Shows the files of one stored transfer task and lets the user open a file, resend or forward the
 * files still on disk as a new task, or delete the task. onCreate reads the task id and direction
 * from the launching Intent, asks for storage permission if it is missing, and sets up an empty
 * list. onStart, or a granted permission in onActivityResult, then starts a background loader that
 * reads the task's rows from the database and hands them to the adapter on the main thread. Two
 * event bus messages tie the screen to the hotspot: a stop-server response disconnects from the
 * hotspot network, and a restore request is held until onResume.
 */
package com.galvolix.sendo.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galvolix.sendo.R;
import com.galvolix.sendo.adapter.HistoryFilesAdapter;
import com.galvolix.sendo.adapter.SentHistoryFilesAdapter;
import com.galvolix.sendo.data.helper.SendoDbUtilities;
import com.galvolix.sendo.data.model.HistoryFile;
import com.galvolix.sendo.hotspot.HttpClient;
import com.galvolix.sendo.hotspot.eventbus.EventBusUtils;
import com.galvolix.sendo.hotspot.eventbus.receiver.StopServerResponse;
import com.galvolix.sendo.hotspot.eventbus.sender.RestoreNetworkState;
import com.galvolix.sendo.utils.AppUtils;
import com.galvolix.sendo.utils.WifiHotspotUtils;
import com.galvolix.sendo.utils.WifiShareFilesHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TaskFilesActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request code for the permission screen; onActivityResult acts only on results carrying this
     * code.
     */
    private static final int RC_GRANT_PERMISSION = 100;

    /**
     * Intent extra keys: the task id is read as a long, and the direction is compared with
     * SentReceivedTasksActivity.SEND_DIRECTION.
     */
    public static final String TASK_ID_KEY = "task_id";
    public static final String TASK_DIRECTION_KEY = "task_direction";

    @BindView(R.id.toolbar)
    Toolbar mToolBar;

    @BindView(R.id.list_view)
    ListView mListView;

    @BindView(R.id.btn_resend_all)
    FrameLayout mResendAll;

    @BindView(R.id.done)
    FrameLayout mBtnDone;

    @BindView(R.id.resend_text)
    TextView mResendText;

    @BindView(R.id.progress_bar)
    ProgressBar mProgressBar;

    WifiShareFilesHelper mWifiShareFilesHelper;
    LoadingHistory mLoadingHistory;
    HistoryFilesAdapter mAdapter;
    long mTaskId;

    /**
     * Decides the adapter type and whether the action button reads "resend" or "forward".
     */
    int mTaskDirection;

    /**
     * Column positions in the cursor from getFilesInTask; rows are read by position, so these must
     * follow the query's column order.
     */
    private static final int COL_FILE_ID_INDEX = 0;
    private static final int COL_FILE_NAME_INDEX = 1;
    private static final int COL_FILE_PATH_INDEX = 2;
    private static final int COL_FILE_SIZE_INDEX = 3;
    private static final int COL_FILE_STATUS_INDEX = 4;
    private static final int COL_FILE_TASK_KEY_INDEX = 5;

    /**
     * Set by a RestoreNetworkState event and cleared the first time onResume acts on it.
     */
    private boolean mShouldRestoreNetworkOnResume = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_files);
        ButterKnife.bind(this);
        Intent intent = getIntent();
        // Registration comes before the possible early finish below; onDestroy unregisters in
        // every case.
        EventBusUtils.register(this);

        if (intent.getBooleanExtra("fromReceiveActivity", false)) {
            // When opened from the receive flow, tells the server the transfer has ended; its
            // reply arrives later as StopServerResponse.
            HttpClient.getInstance(this).sendEndForServer(this);
        }
        mTaskId = intent.getLongExtra(TASK_ID_KEY, -1);
        mTaskDirection = intent.getIntExtra(TASK_DIRECTION_KEY, SentReceivedTasksActivity.SEND_DIRECTION);
        // -1 is the default when no id was passed, so the screen closes before any helper or
        // listener is set up.
        if (mTaskId == -1) {
            finish();
            return;
        }
        mWifiShareFilesHelper = new WifiShareFilesHelper(this);

        mBtnDone.setOnClickListener(this);
        mResendAll.setOnClickListener(this);
        setCustomActionBar();

        // Without storage permission the list is still set up but stays empty until the grant
        // comes back to onActivityResult, which loads it.
        if (!PermissionsRequestActivity.hasStoragePermissions(this)) {
            PermissionsRequestActivity.requestStoragePermissions(this,
                    new String[]{getString(R.string.history_tasks_permission_storage_relational),
                            getString(R.string.history_tasks_permission_storage_perm_deny)}, RC_GRANT_PERMISSION);
        }

        // Runs even while permission is pending, so the adapter exists before any loader's
        // onPreExecute calls changeList on it.
        initListView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(StopServerResponse event) {
        // Unregisters before disconnecting, so no further events reach this screen.
        EventBusUtils.unregister(this);
        disconnectHotspot();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloads on every start, so the list is read from the database again after the user
        // returns from an opened file.
        if (PermissionsRequestActivity.hasStoragePermissions(this)) {
            loadHistory();
        }
    }

    private void initListView() {

        if (isSendTask()) {
            mAdapter = new SentHistoryFilesAdapter(this, Collections.<HistoryFile>emptyList());
        } else {
            mAdapter = new HistoryFilesAdapter(this, Collections.<HistoryFile>emptyList());
        }

        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                HistoryFile file = (HistoryFile) mAdapter.getItem(position);
                // An item whose path exists opens; an item with a missing or empty path gets "file
                // not exist"; only a null item gets the generic error.
                if (file != null && exist(file.getPath())) {
                    AppUtils.openFile(TaskFilesActivity.this, file.getPath());
                } else if (file != null && !exist(file.getPath())) {
                    Toast.makeText(getApplicationContext(), getString(R.string.file_not_exist), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.unable_open_file), Toast.LENGTH_LONG).show();
                }

            }
        });
    }

    private void loadHistory() {
        // A new loader is made on each call, and only the latest is kept here for onDestroy to
        // cancel.
        mLoadingHistory = new LoadingHistory(this);
        mLoadingHistory.execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == R.id.action_clear_task) {
            clearTask();
        }
        // Returns false even after clearTask has run.
        return false;
    }

    private void clearTask() {
        // Deletes only for a positive id and a non-empty loaded list; if deleteTask removes no
        // rows, the screen stays open without a message.
        if (mTaskId > 0 && !mAdapter.getList().isEmpty()) {
            boolean result = false;
            SendoDbUtilities db = new SendoDbUtilities(this);
            db.openWritableDatabase();
            result = db.deleteTask(mTaskId) > 0;
            db.closeDB();
            if (result) {
                Toast.makeText(getApplicationContext(), "cleared", Toast.LENGTH_LONG).show();
                finish();
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLoadingHistory != null) {
            // With cancel(true), onPostExecute is skipped, so a late result never touches views
            // after destruction.
            mLoadingHistory.cancel(true);
            mLoadingHistory = null;
        }
        EventBusUtils.unregister(this);
    }

    private void setCustomActionBar() {
        String title = getString(R.string.task);
        mToolBar.setTitle(title);
        // A zero inset puts the title right beside the up arrow.
        mToolBar.setContentInsetStartWithNavigation(0);
        setSupportActionBar(mToolBar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.done:
                finish();
                break;
            case R.id.btn_resend_all:
                resendAll();
                break;
        }
    }

    private void resendAll() {
        List<HistoryFile> files = new ArrayList<>();
        // Files missing from disk are skipped; if none exist, an empty list is still passed on.
        for (HistoryFile f : mAdapter.getList()) {
            if (exist(f.getPath())) {
                files.add(f);
            }
        }
        mWifiShareFilesHelper.resendFilesWithNewTask(files);
    }

    private void resendFailed() {
        List<HistoryFile> files = new ArrayList<>();
        for (HistoryFile f : mAdapter.getList()) {
            // Takes only files with waiting status (-1) and sends them under the existing task id,
            // not a new one.
            if (exist(f.getPath()) && isWaiting(f)) {
                files.add(f);
            }
        }
        mWifiShareFilesHelper.sendFilesWithExistTask(files, mTaskId);
    }


    private class LoadingHistory extends AsyncTask<Void, Void, List<HistoryFile>> {

        /**
         * Holds the activity weakly for the database helper; the view fields are read through the
         * enclosing activity.
         */
        WeakReference<Context> context;

        LoadingHistory(Context context) {
            this.context = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressBar.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.INVISIBLE);
            mResendAll.setVisibility(View.GONE);
            mBtnDone.setVisibility(View.GONE);
            // Clears the list while loading, so stale rows never show beside the spinner.
            mAdapter.changeList(null);
        }

        @Override
        protected List<HistoryFile> doInBackground(Void... voids) {
            List<HistoryFile> files = new ArrayList<>();
            Context context = this.context.get();
            // If the activity is already gone, an empty list is returned and nothing is read.
            if (context == null) {
                return files;
            }
            SendoDbUtilities db = new SendoDbUtilities(context);
            db.openReadableDatabase();
            Cursor cursor = db.getFilesInTask(mTaskId);
            // moveToFirst is false for an empty result, so an empty task gives an empty list.
            if (cursor.moveToFirst()) {
                do {
                    long fileId = cursor.getLong(COL_FILE_ID_INDEX);
                    String fileName = cursor.getString(COL_FILE_NAME_INDEX);
                    String filePath = cursor.getString(COL_FILE_PATH_INDEX);
                    long fileSize = cursor.getLong(COL_FILE_SIZE_INDEX);
                    int fileStatus = cursor.getInt(COL_FILE_STATUS_INDEX);
                    long taskKey = cursor.getLong(COL_FILE_TASK_KEY_INDEX);

                    // The constructor takes the path before the name, the reverse of the column
                    // order.
                    HistoryFile file = new HistoryFile(fileId, filePath, fileName, fileSize, taskKey, fileStatus);
                    files.add(file);
                }
                while (cursor.moveToNext());
            }
            cursor.close();
            db.closeDB();

            return files;
        }

        @Override
        protected void onPostExecute(List<HistoryFile> files) {
            super.onPostExecute(files);
            mProgressBar.setVisibility(View.INVISIBLE);
            mAdapter.changeList(files);
            mListView.setVisibility(View.VISIBLE);
            // The button hidden in onPreExecute comes back only if at least one file still exists;
            // the loop repeats the same settings for every existing file. The Done button appears
            // only when opened from the receive flow.
            if (!files.isEmpty()) {
                for (HistoryFile f : files) {
                    String filePath = f.getPath();
                    if (exist(filePath)) {
                        if (!isSendTask()) {
                            mResendText.setText(getString(R.string.forward));
                        } else {
                            mResendText.setText(getString(R.string.resend));
                        }
                        mResendAll.setVisibility(View.VISIBLE);
                        if (getIntent().getBooleanExtra("fromReceiveActivity", false)) {
                            mBtnDone.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RestoreNetworkState event) {
        // The restore is deferred until the activity is in the foreground again.
        mShouldRestoreNetworkOnResume = true;
    }

    private boolean exist(String path) {
        // A null or empty path counts as missing, without touching the file system.
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mShouldRestoreNetworkOnResume) {
            WifiHotspotUtils.getInstance(this).restoreNetworkStatus();
            mShouldRestoreNetworkOnResume = false;
        }
    }

    /**
     * Status 0 is read as success and -1 as waiting; other values match neither.
     */
    private boolean isSuccess(HistoryFile file) {
        return file.getStatus() == 0;
    }

    private boolean isWaiting(HistoryFile file) {
        return file.getStatus() == -1;
    }

    private boolean isSendTask() {
        return mTaskDirection == SentReceivedTasksActivity.SEND_DIRECTION;
    }

    private void disconnectHotspot() {
        WifiHotspotUtils wifiHotspotUtils = WifiHotspotUtils.getInstance(this);
        // The SSID is read before disconnecting, so the saved network can still be removed by name
        // afterwards.
        String hotspotSsid = wifiHotspotUtils.getSSID();
        wifiHotspotUtils.disconnectWifi();
        wifiHotspotUtils.removeNetwork(hotspotSsid);
        wifiHotspotUtils.restoreNetworkStatus();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_GRANT_PERMISSION) {
            // On a grant, the adapter is rebuilt and the files are loaded; any other result shows
            // a centered toast and closes the screen.
            if (resultCode == Activity.RESULT_OK) {
                initListView();
                loadHistory();
            } else {
                Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.storage_permission_not_granted), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                finish();
            }
        }
    }
}
