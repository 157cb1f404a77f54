/*
 * Shows the file-transfer history. On every start it reads all tasks from the local database in
 * the background, then a second background pass sums the sizes of history files by direction, and
 * only after that are the statistics and the task list shown. The two AsyncTasks are chained:
 * LoadingTasks hands its list to fetchStatistics, and FetchStatisticsTask's onPostExecute fills
 * both the arc chart and the adapter. LoadingTasks also records whether any task exists and
 * rebuilds the options menu, so the clear action is enabled only then. Clearing asks for
 * confirmation, deletes every task and reloads, and tapping a row opens TaskFilesActivity for that
 * task.
 */
package com.galvolix.sendo.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galvolix.sendo.R;
import com.galvolix.sendo.adapter.SentReceivedListAdapter;
import com.galvolix.sendo.data.helper.SendoDbUtilities;
import com.galvolix.sendo.data.model.HistoryFile;
import com.galvolix.sendo.data.model.HistoryTask;
import com.galvolix.sendo.logger.Logger;
import com.galvolix.sendo.utils.AppUtils;
import com.galvolix.sendo.view.ArcProgress;
import com.ipaulpro.afilechooser.utils.FileUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistoryActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    /**
     * Task column positions in the cursor from getAllTasks; they must match that query's column
     * order, since rows are read by index, not by name.
     */
    private static final int COL_TASK_ID_INDEX = 0;
    private static final int COL_TASK_DATE_INDEX = 1;
    private static final int COL_TASK_STATUS_INDEX = 2;
    private static final int COL_TASK_NUM_FILES_INDEX = 3;
    private static final int COL_TASK_DIRECTION_INDEX = 4;
    private static final int COL_TASK_END_USER_INDEX = 5;

    /**
     * File column positions in the cursor from getAllHistoryFiles, with the same ordering rule as
     * the task columns.
     */
    private static final int COL_FILE_ID_INDEX = 0;
    private static final int COL_FILE_NAME_INDEX = 1;
    private static final int COL_FILE_PATH_INDEX = 2;
    private static final int COL_FILE_SIZE_INDEX = 3;
    private static final int COL_FILE_STATUS_INDEX = 4;
    private static final int COL_FILE_TASK_KEY_INDEX = 5;

    /**
     * Direction value counted as sent; FetchStatisticsTask counts any other direction value as
     * received, and MainActivity passes this constant to open the sent list.
     */
    public static final int SEND_DIRECTION = 0;

    @BindView(R.id.received_size)
    TextView mTextReceivedSize;
    @BindView(R.id.sent_size)
    TextView mTextSentSize;
    @BindView(R.id.arc_spinner)
    ArcProgress mArcSpinner;
    @BindView(R.id.statistics)
    LinearLayout mStatistics;
    @BindView(R.id.fetch_sizes_progress)
    ProgressBar mProgressBar;
    @BindView(R.id.tasks_list)
    ListView mTasksList;
    @BindView(R.id.no_tasks)
    TextView mNoTasks;
    @BindView(R.id.toolbar)
    Toolbar mToolBar;

    SentReceivedListAdapter mAdapter;

    /**
     * Latest instances of the two background tasks, kept only so onDestroy can cancel them.
     */
    FetchStatisticsTask mFetchStatisticsTask;
    LoadingTasks mLoadingTasks;
    /**
     * Read by onCreateOptionsMenu; it starts false, so clearing stays disabled until the first
     * load finishes with at least one task.
     */
    boolean foundTasks = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_history);
        ButterKnife.bind(this);

        setCustomActionBar();

        // Starts empty; the loaded tasks reach the adapter through changeList in
        // FetchStatisticsTask.onPostExecute.
        mAdapter = new SentReceivedListAdapter(this, Collections.<HistoryTask>emptyList());
        mTasksList.setAdapter(mAdapter);
        mTasksList.setOnItemClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Loading in onStart rather than onCreate refreshes the list each time the screen comes
        // back into view, for example after returning from TaskFilesActivity.
        loadTasks();
    }

    private void loadTasks() {
        // A fresh AsyncTask is made for each load, because one instance can be executed only once.
        mLoadingTasks = new LoadingTasks(this);
        mLoadingTasks.execute();
    }

    /**
     * Being an inner class, it updates the activity's views directly; the weak reference is used
     * only to get a Context for the database.
     */
    private class LoadingTasks extends AsyncTask<Void, Void, List<HistoryTask>> {
        WeakReference<Context> context;

        LoadingTasks(Context context) {
            this.context = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Everything but the spinner is hidden here and is made visible again only by
            // FetchStatisticsTask.onPostExecute, so list and statistics appear together.
            mStatistics.setVisibility(View.INVISIBLE);
            mProgressBar.setVisibility(View.VISIBLE);

            mNoTasks.setVisibility(View.INVISIBLE);
            mTasksList.setVisibility(View.INVISIBLE);
        }

        @Override
        protected List<HistoryTask> doInBackground(Void... voids) {
            List<HistoryTask> tasks = new ArrayList<>();

            Context mContext = context.get();
            // If the context is already gone, an empty list comes back and onPostExecute treats it
            // as "no tasks".
            if (mContext == null) return tasks;

            SendoDbUtilities sendoDbUtilities = new SendoDbUtilities(mContext);
            sendoDbUtilities.openReadableDatabase();

            Cursor cursor = sendoDbUtilities.getAllTasks();

            // A null cursor or one with no rows leaves the list empty.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    long taskKey = cursor.getLong(COL_TASK_ID_INDEX);
                    long lDate = cursor.getLong(COL_TASK_DATE_INDEX);
                    int status = cursor.getInt(COL_TASK_STATUS_INDEX);
                    int numOfFiles = cursor.getInt(COL_TASK_NUM_FILES_INDEX);
                    int direction = cursor.getInt(COL_TASK_DIRECTION_INDEX);
                    String endUser = cursor.getString(COL_TASK_END_USER_INDEX);

                    // The constructor takes direction before status, the reverse of their column
                    // order, so the arguments are passed out of cursor order on purpose.
                    tasks.add(new HistoryTask(taskKey, lDate, direction, status, numOfFiles, endUser));
                } while (cursor.moveToNext());
            }

            // The cursor is closed before the database it reads from.
            FileUtils.closeQuietly(cursor);
            sendoDbUtilities.closeDB();

            return tasks;
        }

        @Override
        protected void onPostExecute(List<HistoryTask> tasks) {
            super.onPostExecute(tasks);

            // Statistics are fetched only after tasks load, because the file pass needs each
            // task's direction from this list.
            fetchStatistics(tasks);

            foundTasks = !tasks.isEmpty();
            // Makes the framework call onCreateOptionsMenu again so the clear item picks up the
            // new foundTasks value.
            invalidateOptionsMenu();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.history_menu, menu);

        MenuItem item = menu.findItem(R.id.action_clear_history);
        // Disabled when the last load found no tasks, so there is nothing to clear.
        item.setEnabled(foundTasks);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        if (item.getItemId() == R.id.action_clear_history) {
            clearHistory();
        }

        return false;
    }

    private void clearHistory() {

        showClearHistoryDialog();
    }

    private void showClearHistoryDialog() {
        AlertDialog clearDialog = new AlertDialog.Builder(HistoryActivity.this)
                .setMessage(getString(R.string.clear_histoy_attention))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // Deletion runs synchronously inside the click handler; loadTasks
                        // afterwards rereads the now-empty table so the "no tasks" view and zero
                        // statistics show.
                        SendoDbUtilities sendoDbUtilities = new SendoDbUtilities(HistoryActivity.this);
                        sendoDbUtilities.openWritableDatabase();
                        sendoDbUtilities.deleteAllTasks();
                        sendoDbUtilities.closeDB();

                        Toast.makeText(getApplicationContext(), R.string.cleared, Toast.LENGTH_LONG).show();
                        loadTasks();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .setCancelable(true)
                .create();

        // The dialog is not shown once the activity is finishing, since its window is going away.
        if (!isFinishing()) clearDialog.show();
    }

    private void fetchStatistics(List<HistoryTask> tasks) {
        mFetchStatisticsTask = new FetchStatisticsTask(this, tasks);
        mFetchStatisticsTask.execute();
    }

    /**
     * Sums the sizes of counted history files into sentSize and receivedSize in the background;
     * onPostExecute reads those totals on the UI thread.
     */
    private class FetchStatisticsTask extends AsyncTask<Void, Void, Void> {
        WeakReference<Context> context;
        List<HistoryTask> tasks;

        private long sentSize = 0;
        private long receivedSize = 0;

        FetchStatisticsTask(Context context, List<HistoryTask> tasks) {
            this.context = new WeakReference<>(context);
            this.tasks = tasks;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            Context mContext = context.get();
            if (mContext == null) return null;

            // task key -> task direction
            Map<Long, Integer> map = new HashMap<>();
            SendoDbUtilities sendoDbUtilities = new SendoDbUtilities(mContext);
            sendoDbUtilities.openReadableDatabase();

            Cursor cursor = sendoDbUtilities.getAllHistoryFiles();

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    long lID = cursor.getLong(COL_FILE_ID_INDEX);
                    String fileName = cursor.getString(COL_FILE_NAME_INDEX);
                    String path = cursor.getString(COL_FILE_PATH_INDEX);
                    long lFileSize = cursor.getLong(COL_FILE_SIZE_INDEX);
                    int status = cursor.getInt(COL_FILE_STATUS_INDEX);
                    long lTaskKey = cursor.getLong(COL_FILE_TASK_KEY_INDEX);

                    HistoryFile historyFile = new HistoryFile(lID, path, fileName, lFileSize, lTaskKey, status);

                    // Each task key's direction is looked up by a linear scan of the task list
                    // once and then cached; a key with no matching task is never cached, so it is
                    // scanned again on every row and its files are not counted.
                    if (!map.containsKey(lTaskKey)) {
                        for (HistoryTask task : tasks) {
                            if (task.getId() == lTaskKey) {
                                map.put(lTaskKey, task.getDirection());
                                break;
                            }
                        }
                    }

                    // Only files whose task was found and whose status is 0 add to the totals.
                    if (map.containsKey(lTaskKey) && historyFile.getStatus() == 0) {
                        int direction = map.get(lTaskKey);

                        // Example: files of 100 bytes with direction 0 and 300 bytes with any
                        // other direction give sentSize 100 and receivedSize 300.
                        if (direction == SEND_DIRECTION)
                            sentSize += historyFile.getSize();
                        else
                            receivedSize += historyFile.getSize();

                        Logger.i("HistoryFile: ", lTaskKey + ", " + status + ", " + lFileSize + ", " + direction + ", " + sentSize + ", " + receivedSize);
                    }
                } while (cursor.moveToNext());
            }

            FileUtils.closeQuietly(cursor);
            sendoDbUtilities.closeDB();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Every space is removed from the readable size string before display.
            mTextSentSize.setText(AppUtils.getReadableFileSize(sentSize).replace(" ", ""));
            mTextReceivedSize.setText(AppUtils.getReadableFileSize(receivedSize).replace(" ", ""));

            long totalSize = sentSize + receivedSize;
            // With no counted bytes the arc sits at 50; the max of 100 is set only in the other
            // branch.
            if (totalSize == 0) {
                mArcSpinner.setProgress(50);
            } else {
                mArcSpinner.setMax(100);
                // Received share as a truncated percentage: received 300 and sent 100 give 300/400
                // = 0.75, so progress 75; one third gives 33.
                mArcSpinner.setProgress((int) ((receivedSize / (float) totalSize) * 100));
            }

            mArcSpinner.setText(AppUtils.getReadableFileSize(totalSize).replace(" ", ""));

            mProgressBar.setVisibility(View.INVISIBLE);
            mStatistics.setVisibility(View.VISIBLE);

            // With no tasks only the "no tasks" text is shown; the list stays invisible from
            // onPreExecute and the adapter keeps its previous items.
            if (tasks.isEmpty()) {
                mNoTasks.setVisibility(View.VISIBLE);

            } else {
                mAdapter.changeList(tasks);
                mNoTasks.setVisibility(View.INVISIBLE);
                mTasksList.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter's item is cast to HistoryTask, and a null item is ignored.
        HistoryTask item = (HistoryTask) mAdapter.getItem(position);

        if (item != null) {
            Intent intent = new Intent(this, TaskFilesActivity.class);
            // TaskFilesActivity receives the task's id and direction under these keys.
            intent.putExtra("task_id", item.getId());
            intent.putExtra("task_direction", item.getDirection());
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancelling means onPostExecute is not called for that task, so views are not touched
        // after the activity is destroyed.
        if (mLoadingTasks != null) {
            mLoadingTasks.cancel(true);
            mLoadingTasks = null;
        }
        if (mFetchStatisticsTask != null) {
            mFetchStatisticsTask.cancel(true);
            mFetchStatisticsTask = null;
        }
    }

    private void setCustomActionBar() {
        mToolBar.setTitle(getString(R.string.history));
        // A zero inset puts the title right next to the navigation icon; the up arrow is shown and
        // the home icon hidden.
        mToolBar.setContentInsetStartWithNavigation(0);
        setSupportActionBar(mToolBar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
        }
    }
}
