/*
 * Shows the APK files found in the backup directory as a checkable grid and lets the user install
 * or delete the checked ones. BackUpListTask scans the directory off the main thread and sorts the
 * results newest first. Back on the main thread it re-checks the items that were checked before
 * the reload, matching them by path. DeleteTask deletes the checked files and removes from the
 * adapter's list each one whose delete succeeded. The adapter's list is the shared state: grid
 * taps flip its check flags, and setSelectedCount reads them to slide the action bar in or out. A
 * BACKUP_ACTION broadcast, caught by a receiver created on first resume, triggers a reload, and
 * mIsLoading stops a second scan from starting while one runs.
 */
package com.galvolix.sendo.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galvolix.sendo.R;
import com.galvolix.sendo.activity.TabsContainer;
import com.galvolix.sendo.adapter.AppsGridAdapter;
import com.galvolix.sendo.model.AppItem;
import com.galvolix.sendo.utils.AppUtils;
import com.galvolix.sendo.utils.DebouncingOnClickListener;
import com.ipaulpro.afilechooser.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class BackupHistoryFragment extends Fragment {

    /**
     * Receiving a broadcast with this action makes the registered receiver call onRefresh.
     */
    public final static String BACKUP_ACTION = "com.galvolix.sendo.backup";
    /**
     * The bound fields are package-private so the generated binding class can assign them; they
     * stay null until ButterKnife.bind runs in onCreateView.
     */
    @BindView(R.id.grid_apps)
    GridView mGridApps;
    @BindView(R.id.loading_container)
    RelativeLayout mLoadingContainer;
    @BindView(R.id.tv_no_backup_apps)
    TextView mNoBackupApps;
    @BindView(R.id.actions_bar)
    LinearLayout mBottomActionsBar;
    @BindView(R.id.install_btn)
    LinearLayout mInstallBtn;
    @BindView(R.id.selected_file_count)
    TextView mSelectedCountText;
    @BindView(R.id.delete_btn)
    LinearLayout mDeleteBtn;
    @BindView(R.id.selected_file_count2)
    TextView mSelectedCountText2;

    /**
     * Created (and thereby registered) in onResume only while null, and unregistered and cleared
     * in onDestroy, so one fragment holds at most one registration.
     */
    BackupIntentReceiver mBackupObserver;
    private AppsGridAdapter mAdapter;
    private BackUpListTask mBackupTask;
    /**
     * True from a list task's onPreExecute until its onPostExecute. It blocks new scans in
     * onRefresh, makes toggleViews a no-op, and tells onDestroy whether a scan needs cancelling.
     */
    boolean mIsLoading;
    private DeleteTask mDeleteTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_backup_history, container, false);
        // Must run before the listeners below, because the view fields are null until binding.
        ButterKnife.bind(this, view);

        mInstallBtn.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                installSelectedApk();
            }
        });
        mDeleteBtn.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                deleteBackup();
            }
        });
        // The adapter must exist before onRefresh, since the task's onPreExecute reads it through
        // getCheckedItems, and onResume uses it too.
        initGrid();

        onRefresh();
        return view;
    }

    private void initGrid() {
        mGridApps.setVisibility(View.VISIBLE);
        mAdapter = new AppsGridAdapter(getActivity());
        mAdapter.setShowOverflowIcon(false);
        mGridApps.setAdapter(mAdapter);
        mGridApps.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores positions at or past the end of the adapter's list, so only real items
                // toggle.
                if (position < mAdapter.getList().size()) {
                    final AppItem item = mAdapter.getItem(position);
                    item.setChecked(!item.isChecked());
                    mAdapter.notifyDataSetChanged();
                    // Recounts after every toggle so the counter text and the action bar follow
                    // each tap.
                    setSelectedCount();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the adapter's filter with the activity each time the fragment resumes, then
        // updates the empty state and the bar; toggleViews does nothing while a scan is running.
        mAdapter.filterList(getActivity());
        toggleViews(mAdapter.getList().size() > 0);
        setSelectedCount();
        if (mBackupObserver == null) {
            mBackupObserver = new BackupIntentReceiver(getActivity());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only a scan still in progress is cancelled.
        if (mIsLoading) {
            mBackupTask.cancel(true);
            mBackupTask = null;
        }
        if (mDeleteTask != null) {
            mDeleteTask.cancel(true);
            // The dialog is dismissed here because a cancelled AsyncTask skips onPostExecute,
            // which is where it is normally dismissed.
            if (mDeleteTask.progressDialog != null && mDeleteTask.progressDialog.isShowing()) {
                mDeleteTask.progressDialog.dismiss();
            }
            mDeleteTask = null;
        }
        // Unregistering needs the activity; if it is already gone, this step is skipped and the
        // field is left as is.
        if (mBackupObserver != null && getActivity() != null) {
            getActivity().unregisterReceiver(mBackupObserver);
            mBackupObserver = null;
        }
    }

    public void onRefresh() {
        // Skips the request while a scan runs or when the fragment is not attached. The thread
        // pool executor lets the scan run alongside other AsyncTasks instead of queueing behind
        // them on the default serial executor.
        if (!mIsLoading && isAdded()) {
            mBackupTask = new BackUpListTask(getActivity());
            mBackupTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

    }

    private void toggleViews(boolean contentVisibility) {
        // While loading, the spinner owns visibility; onPostExecute clears mIsLoading before
        // calling this.
        if (mIsLoading) {
            return;
        }
        if (contentVisibility) {
            mGridApps.setVisibility(View.VISIBLE);
            mNoBackupApps.setVisibility(View.INVISIBLE);
        } else {
            mGridApps.setVisibility(View.INVISIBLE);
            mNoBackupApps.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The bar's enabled flag records whether it is shown, so the slide animation runs only on a
     * transition. For example, going from 0 to 1 checked slides the bar up and shows "(1)", while
     * going from 1 to 2 only changes the text to "(2)".
     */
    public void setSelectedCount() {
        int selectedCount = getCheckedItems().size();
        if (selectedCount > 0) {
            if (!mBottomActionsBar.isEnabled()) {
                AppUtils.slideToTop(mBottomActionsBar);
                mBottomActionsBar.setVisibility(View.VISIBLE);
            }
            // Locale.US keeps the digits ASCII whatever the device locale.
            mSelectedCountText.setText(String.format(Locale.US, "(%d)", selectedCount));
            mSelectedCountText2.setText(String.format(Locale.US, "(%d)", selectedCount));
            mBottomActionsBar.setEnabled(true);
        } else {
            if (mBottomActionsBar.isEnabled()) {
                AppUtils.slideToBottom(mBottomActionsBar);
            }
            mSelectedCountText.setText("");
            mSelectedCountText2.setText("");
            mBottomActionsBar.setEnabled(false);
        }
    }

    /**
     * Builds a new list on every call by scanning the whole adapter list, keeping items in list
     * order.
     */
    private List<AppItem> getCheckedItems() {
        List<AppItem> checkedItems = new ArrayList<>();
        List<AppItem> appList = mAdapter.getList();
        for (AppItem file : appList) {
            if (file.isChecked()) {
                checkedItems.add(file);
            }
        }
        return checkedItems;
    }

    /**
     * Returns true when the caller may go on: the fragment is detached, or nothing is checked.
     * Otherwise it calls resetItems on the adapter, recounts and returns false, so a call made
     * while items are checked is consumed by this step.
     */
    public boolean isFinish() {
        if (!isAdded()) {
            return true;
        }
        if (getCheckedItems().size() <= 0) {
            return true;
        }
        mAdapter.resetItems();
        setSelectedCount();
        return false;
    }

    private class BackUpListTask extends AsyncTask<Void, Void, ArrayList<AppItem>> {

        private Activity activity;
        /**
         * The paths checked when the scan started are captured on the main thread, so
         * doInBackground never reads the adapter. They are used to re-check the freshly built
         * items.
         */
        private ArrayList<String> checkedItemPaths;

        BackUpListTask(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected ArrayList<AppItem> doInBackground(Void... voids) {
            ArrayList<AppItem> apks = new ArrayList<>();
            File directory = new File(AppUtils.BACKUP_PATH);
            // A missing path or a non-directory yields an empty list; listFiles returning null is
            // treated the same way.
            if (directory.exists() && directory.isDirectory()) {
                File[] backupFiles = directory.listFiles();
                if (backupFiles != null) {
                    for (File file : backupFiles) {
                        if (file.isFile()) {
                            String backupFilePath = file.getAbsolutePath();
                            int fileType = AppUtils.getFileType(backupFilePath);
                            // Only files that AppUtils classifies as APP_TYPE are kept, and any
                            // whose getApkFileInfo result is null are dropped.
                            if (fileType == TabsContainer.APP_TYPE) {
                                AppItem item = AppUtils.getApkFileInfo(activity, backupFilePath);
                                if (item != null) {
                                    apks.add(item);
                                }
                            }
                        }
                    }
                }
            }

            // Newest backups first
            Collections.sort(apks, new Comparator<AppItem>() {
                // Sorts by descending last-modified value: with o1 at 200 and o2 at 100 it returns
                // -1, so o1 comes first. Equal values and null items compare as 0.
                public int compare(AppItem o1, AppItem o2) {
                    if (o1 != null && o2 != null) {
                        if (o1.getLastModifiedValue() == o2.getLastModifiedValue())
                            return 0;
                        return o1.getLastModifiedValue() < o2.getLastModifiedValue() ? 1 : -1;
                    }
                    return 0;
                }
            });
            return apks;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            List<AppItem> checkedItems = getCheckedItems();
            checkedItemPaths = new ArrayList<>();
            for (AppItem item : checkedItems) {
                checkedItemPaths.add(item.getPath());
            }
            // Set on the main thread before the background work starts, so onRefresh cannot start
            // a second task meanwhile.
            mIsLoading = true;
            mGridApps.setVisibility(View.INVISIBLE);
            mNoBackupApps.setVisibility(View.INVISIBLE);
            mLoadingContainer.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(ArrayList<AppItem> apks) {
            super.onPostExecute(apks);
            mIsLoading = false;

            mLoadingContainer.setVisibility(View.INVISIBLE);
            // Example: if a.apk was checked before the reload, its new item is checked again. A
            // checked file that no longer exists simply drops out of the selection.
            for (AppItem item : apks) {
                if (checkedItemPaths.contains(item.getPath())) {
                    item.setChecked(true);
                } else {
                    item.setChecked(false);
                }
            }

            mAdapter.setList(apks);
            toggleViews(mAdapter.getList().size() > 0);
            setSelectedCount();
        }
    }

    private void installSelectedApk() {
        for (AppItem item : getCheckedItems()) {
            AppUtils.installAPK(getActivity(), item.getPath());
        }
    }

    private void deleteBackup() {
        if (getActivity() != null && isAdded()) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(null)
                    .setMessage(R.string.delete_backup_files_message)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            // The task is kept in a field so onDestroy can cancel it and close its
                            // dialog. Plain execute() runs it on the default serial executor.
                            mDeleteTask = new DeleteTask(getActivity());
                            mDeleteTask.execute();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.setCancelable(true);
            alert.show();
        }
    }

    private class DeleteTask extends AsyncTask<Void, Void, Void> {
        private ProgressDialog progressDialog;
        Activity activity;
        /**
         * Holds one result per entry of appInfos, at the same index.
         */
        Boolean[] status;
        List<AppItem> appInfos;

        DeleteTask(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Takes the checked items once, on the main thread, so taps made during deletion do
            // not change which files are deleted.
            appInfos = getCheckedItems();
            status = new Boolean[appInfos.size()];
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(activity.getString(R.string.deleting));
            // The dialog cannot be dismissed by the user while files are being deleted.
            progressDialog.setCancelable(false);
            if (activity != null && !activity.isFinishing())
                progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            for (int i = 0; i < appInfos.size(); i++) {
                // Runs off the main thread; each file's delete result is stored at that file's
                // index.
                status[i] = FileUtils.deleteFile(appInfos.get(i).getPath());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Only items whose delete reported success leave the grid; failed ones stay in it and
            // keep their check.
            for (int i = 0; i < appInfos.size(); i++) {
                AppItem item = appInfos.get(i);
                if (status[i]) {
                    deleteAppFromList(item);
                }
            }
            mAdapter.notifyDataSetChanged();
            toggleViews(mAdapter.getList().size() > 0);
            setSelectedCount();
        }

    }

    /**
     * Matches by path rather than by object identity, removes only the first match, and reports
     * whether one was found.
     */
    private boolean deleteAppFromList(AppItem itemToRemove) {
        Iterator<AppItem> iterator = mAdapter.getList().iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getPath().equals(itemToRemove.getPath())) {
                iterator.remove();
                return true;
            }
        }
        return false;
    }

    public void onReselect() {
        mGridApps.smoothScrollBy(0, 0);
        // Within the first 8 positions the grid animates to the top; farther down it jumps there
        // directly.
        if (mGridApps.getFirstVisiblePosition() < 8) {
            mGridApps.smoothScrollToPosition(0);
        } else {
            mGridApps.setSelection(0);
        }
    }

    /**
     * The constructor registers the receiver on the given context, so creating one is enough to
     * start listening; onDestroy unregisters it from the activity.
     */
    public class BackupIntentReceiver extends BroadcastReceiver {
        Context mContext;

        public BackupIntentReceiver(Context context) {
            mContext = context;
            IntentFilter filter = new IntentFilter(BACKUP_ACTION);
            mContext.registerReceiver(BackupIntentReceiver.this, filter);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The filter already limits deliveries to BACKUP_ACTION; the check also ignores any
            // other action.
            if (BACKUP_ACTION.equals(action)) {
                onRefresh();
            }
        }
    }
}
