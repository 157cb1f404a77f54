/*
 * Shows the saved history of either sent or received transfer tasks; an intent extra picks which
 * one. Each time the screen starts, an AsyncTask reads the matching rows from the database on a
 * background thread and builds HistoryTask objects. It then shows the list or an empty-state
 * message. Tapping a row opens TaskFilesActivity with that task's id and direction.
 */
package com.galvolix.sendo.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galvolix.sendo.R;
import com.galvolix.sendo.adapter.SentReceivedListAdapter;
import com.galvolix.sendo.data.helper.SendoDbUtilities;
import com.galvolix.sendo.data.model.HistoryTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SentReceivedTasksActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    /**
     * Direction values that are accepted in the DIRECTION_KEY extra; any other value is treated as
     * SEND_DIRECTION.
     */
    public static final int RECEIVED_DIRECTION = 1;
    public static final int SEND_DIRECTION = 0;
    public static final String DIRECTION_KEY = "direction";

    /**
     * Columns are read by position, so these must match the column order of the cursor that
     * getTasksByDirection returns.
     */
    private static final int COL_ID_INDEX = 0;
    private static final int COL_DATE_INDEX = 1;
    private static final int COL_STATUS_INDEX = 2;
    private static final int COL_NUM_FILES_INDEX = 3;
    private static final int COL_DIRECTION_INDEX = 4;
    private static final int COL_END_USER_INDEX = 5;
    @BindView(R.id.tasks_list)
    ListView mTasksList;
    @BindView(R.id.progress_bar)
    ProgressBar mProgressBar;
    @BindView(R.id.no_sent_tasks)
    TextView mNoSentTasks;
    @BindView(R.id.toolbar)
    Toolbar mToolBar;

    SentReceivedListAdapter mAdapter;
    LoadingTasks mLoadingTasks;
    private int mDirection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sent_tasks);
        ButterKnife.bind(this);

        // Starts with an empty list so the adapter has data before the first load finishes.
        mAdapter = new SentReceivedListAdapter(this, Collections.<HistoryTask>emptyList());
        mTasksList.setAdapter(mAdapter);
        mTasksList.setOnItemClickListener(this);

        // Direction is read before the toolbar is set up, because setCustomActionBar picks its
        // title from mDirection.
        getDirectionFromIntent();
        setCustomActionBar();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the list reloads when the user returns from TaskFilesActivity.
        loadTasks();
    }

    private void loadTasks() {
        mLoadingTasks = new LoadingTasks(this);
        mLoadingTasks.execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLoadingTasks != null) {
            // Cancelling keeps onPostExecute from running against a destroyed screen, because
            // AsyncTask skips it once the task is cancelled.
            mLoadingTasks.cancel(true);
            mLoadingTasks = null;
        }
    }

    private void setCustomActionBar() {
        int title = (mDirection == RECEIVED_DIRECTION ? R.string.received_tasks : R.string.sent_tasks);
        String titleText = getString(title);
        mToolBar.setTitle(titleText);
        mToolBar.setContentInsetStartWithNavigation(0);
        setSupportActionBar(mToolBar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // Shows only the up arrow, without the home icon; onOptionsItemSelected handles
            // android.R.id.home by finishing.
            getSupportActionBar().setDisplayShowHomeEnabled(false);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final HistoryTask item = (HistoryTask) mAdapter.getItem(position);
        if (item != null) {
            Intent intent = new Intent(this, TaskFilesActivity.class);
            intent.putExtra("task_id", item.getId());
            intent.putExtra("task_direction", item.getDirection());
            startActivity(intent);
        }
    }

    public void getDirectionFromIntent() {
        Intent intent = getIntent();
        // A missing extra gives SEND_DIRECTION; an unknown value such as 7 is reset to
        // SEND_DIRECTION below.
        mDirection = intent.getIntExtra(DIRECTION_KEY, SEND_DIRECTION);

        if (mDirection != RECEIVED_DIRECTION && mDirection != SEND_DIRECTION) {
            mDirection = SEND_DIRECTION;
        }

        // The empty-state text is picked here, but it stays hidden until a load returns no rows.
        mNoSentTasks.setText(mDirection == SEND_DIRECTION ? R.string.no_sent_taks : R.string.no_received_taks);
    }

    private class LoadingTasks extends AsyncTask<Void, Void, List<HistoryTask>> {
        Context context;

        LoadingTasks(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Only the spinner shows during loading; the list and the empty message are hidden and
            // the adapter is cleared.
            mProgressBar.setVisibility(View.VISIBLE);
            mNoSentTasks.setVisibility(View.INVISIBLE);
            mTasksList.setVisibility(View.INVISIBLE);
            mAdapter.changeList(null);
        }

        @Override
        protected List<HistoryTask> doInBackground(Void... params) {
            final List<HistoryTask> tasks = new ArrayList<HistoryTask>();

            SendoDbUtilities utilities = new SendoDbUtilities(context);
            utilities.openReadableDatabase();
            Cursor cursor = utilities.getTasksByDirection(mDirection);

            if (cursor.moveToFirst()) {
                do {
                    long id = cursor.getLong(COL_ID_INDEX);
                    long date = cursor.getLong(COL_DATE_INDEX);
                    int status = cursor.getInt(COL_STATUS_INDEX);
                    int numFiles = cursor.getInt(COL_NUM_FILES_INDEX);
                    int direction = cursor.getInt(COL_DIRECTION_INDEX);
                    String endUser = cursor.getString(COL_END_USER_INDEX);

                    // The constructor takes direction before status, which is not the order the
                    // columns are read in.
                    HistoryTask task = new HistoryTask(id, date, direction, status, numFiles, endUser);
                    tasks.add(task);

                } while (cursor.moveToNext());
            }
            cursor.close();
            utilities.closeDB();
            return tasks;
        }

        @Override
        protected void onPostExecute(List<HistoryTask> tasks) {
            super.onPostExecute(tasks);
            mProgressBar.setVisibility(View.INVISIBLE);

            // An empty result shows the message and leaves the list hidden and empty, as
            // onPreExecute left it.
            if (tasks.isEmpty()) {
                mNoSentTasks.setVisibility(View.VISIBLE);
            } else {
                mAdapter.changeList(tasks);
                mTasksList.setVisibility(View.VISIBLE);
            }

        }
    }
}
