/*
 * Lists the installed non-system apps in a grid, lets the user tick them, and copies the package
 * file of each ticked app into the backup folder. Loading and copying run as AsyncTasks:
 * AppListTask fills the adapter, and BackUpTask reads the checked items back from the adapter's
 * original list. Both tasks share the adapter and the mIsLoading flag with the UI methods. Each
 * tick goes through setSelectedCount, which slides the backup button in or out and shows the
 * count. isFinish clears the selection before letting a caller leave, and onReselect scrolls back
 * to the top.
 */
package com.galvolix.sendo.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galvolix.sendo.R;
import com.galvolix.sendo.adapter.AppsGridAdapter;
import com.galvolix.sendo.model.AppItem;
import com.galvolix.sendo.model.FileItem;
import com.galvolix.sendo.utils.AppUtils;
import com.galvolix.sendo.utils.DebouncingOnClickListener;
import com.ipaulpro.afilechooser.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BackupAppFragment extends Fragment {

    /**
     * These fields are filled by the generated binding when ButterKnife.bind runs, so they cannot
     * be private.
     */
    @BindView(R.id.grid_apps) GridView mGridApps;
    @BindView(R.id.loading_container) RelativeLayout mLoadingContainer;
    @BindView(R.id.tv_no_installed_apps) TextView mNoInstalledApps;
    @BindView(R.id.backup_btn) LinearLayout mBackupBtn;
    @BindView(R.id.selected_file_count) TextView mSelectedCountText;

    /**
     * Set in AppListTask.onPreExecute and cleared when the task finishes or is cancelled; it
     * blocks a second load and keeps toggleViews from changing visibility mid-load.
     */
    boolean mIsLoading;

    private AppListTask mAppTask;
    private AppsGridAdapter mAdapter;
    private BackUpTask mBackUpTask;

    public BackupAppFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_backup_app, container, false);
        ButterKnife.bind(this, rootView);

        // Each click cancels any running backup and starts a new one over the items checked at
        // that moment.
        mBackupBtn.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                if (mBackUpTask != null) {
                    mBackUpTask.cancel(true);
                    mBackUpTask = null;
                }
                mBackUpTask = new BackUpTask(getActivity());
                mBackUpTask.execute();
            }
        });

        // initGrid must run before onRefresh, because the load task's onPostExecute writes into
        // mAdapter.
        initGrid();
        onRefresh();
        return rootView;
    }

    private void initGrid() {
        mGridApps.setVisibility(View.VISIBLE);

        mAdapter = new AppsGridAdapter(getActivity());
        mAdapter.setShowOverflowIcon(false);
        mGridApps.setAdapter(mAdapter);

        mGridApps.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Positions past the current list are ignored; otherwise the tick is flipped, the
                // grid redrawn and the button count refreshed.
                if (position < mAdapter.getList().size()) {
                    AppItem item = mAdapter.getItem(position);
                    item.setChecked(!item.isChecked());
                    mAdapter.notifyDataSetChanged();
                    setSelectedCount();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter's filter is reapplied on every resume, and the filtered size then picks grid
        // or empty text.
        mAdapter.filterList(getActivity());
        toggleViews(mAdapter.getList().size() > 0);
        setSelectedCount();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The load task is cancelled only while the flag is set; after completion mAppTask is left
        // as is.
        if (mIsLoading) {
            mAppTask.cancel(true);
            mAppTask = null;
        }
        if(mBackUpTask != null){
            mBackUpTask.cancel(true);
            // onCancelled comes only after the copy in hand, too late for this window.
            if (mBackUpTask.progressDialog != null && mBackUpTask.progressDialog.isShowing())
                mBackUpTask.progressDialog.dismiss();
            mBackUpTask = null;
        }

    }

    public void onRefresh() {
        AppUtils.hideSoftKey(getActivity());
        // Skipped while a load runs or the fragment is detached, so only one AppListTask is
        // started at a time. Using the thread pool keeps it from queuing behind a BackUpTask,
        // which runs on the default serial executor.
        if (!mIsLoading && isAdded() && getActivity() != null) {
            mAppTask = new AppListTask(getActivity());
            mAppTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private class AppListTask extends AsyncTask<Void, Void, List<AppItem>> {
        PackageManager mPackageManager;
        private final Activity mActivity;

        AppListTask(Activity activity) {
            mPackageManager = activity.getPackageManager();
            mActivity = activity;
        }

        @Override
        protected List<AppItem> doInBackground(Void... params) {
            List<AppItem> list = new ArrayList<>();

            List<ApplicationInfo> packages = mPackageManager
                    .getInstalledApplications(PackageManager.GET_META_DATA);

            for (int i = 0; i < packages.size(); i++) {
                ApplicationInfo info = packages.get(i);
                File file = new File(info.sourceDir);

                long lastUpdateTime = file.lastModified();
                long size = file.length();
                boolean hasLauncher = mPackageManager.getLaunchIntentForPackage(info.packageName) != null;
                boolean isSystemApp = AppUtils.isSystemPackage(info);

                AppItem item = new AppItem(getContext(), file.getPath(), lastUpdateTime, size, hasLauncher, info);

                if (!isSystemApp) {
                    // keep this app itself at the top of the list
                    if (TextUtils.equals(mActivity.getPackageName(), info.packageName)) {
                        list.add(0, item);
                    } else {
                        list.add(item);
                    }
                }
            }
            return list;
        }

        @Override
        protected void onCancelled(List<AppItem> items) {
            super.onCancelled(items);
            // onPostExecute is not called after a cancel, so the flag is cleared here to let a
            // later onRefresh start a new load.
            mIsLoading = false;
        }

        @Override
        protected void onPreExecute() {
            mIsLoading = true;
            mGridApps.setVisibility(View.INVISIBLE);
            mNoInstalledApps.setVisibility(View.INVISIBLE);
            mLoadingContainer.setVisibility(View.VISIBLE);
            mLoadingContainer.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(List<AppItem> appItems) {
            mIsLoading = false;
            // The flag is cleared before the isAdded check so a detached fragment is not left in
            // loading state.
            if (!isAdded()) {
                return;
            }
            mLoadingContainer.setVisibility(View.INVISIBLE);
            mAdapter.setList(appItems);
            toggleViews(mAdapter.getList().size() > 0);
        }
    }

    /**
     * Grid and empty text are shown one at a time. While loading, the call does nothing, since
     * onPreExecute has already hidden both and shown the spinner.
     */
    private void toggleViews(boolean showApps) {
        if (mIsLoading) return;

        if (showApps) {
            mGridApps.setVisibility(View.VISIBLE);
            mNoInstalledApps.setVisibility(View.INVISIBLE);
        } else {
            mGridApps.setVisibility(View.INVISIBLE);
            mNoInstalledApps.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The button's enabled state also marks whether it is on screen, so the slide runs only when
     * the count crosses zero. For example, 0→1 slides it up, while 1→2 only changes the text to
     * "(2)".
     */
    public void setSelectedCount(){
        int count = getCheckedItems().size();
        if(count <= 0){
            if(mBackupBtn.isEnabled()) {
                AppUtils.slideToBottom(mBackupBtn);
            }
            mSelectedCountText.setText("");
            mBackupBtn.setEnabled(false);
        }else{
            if(!mBackupBtn.isEnabled()) {
                AppUtils.slideToTop(mBackupBtn);
                mBackupBtn.setVisibility(View.VISIBLE);
            }
            mSelectedCountText.setText(String.format(Locale.US, "(%d)", count));
            mBackupBtn.setEnabled(true);
        }
    }

    /**
     * Scans the adapter's original list rather than the shown one, so items hidden by a filter
     * still count and get backed up.
     */
    private List<AppItem> getCheckedItems(){
        List<AppItem> checkedItems = new ArrayList<>();

        for (AppItem item : mAdapter.getOriginalList()){
            if (item.isChecked()){
                checkedItems.add(item);
            }
        }

        return checkedItems;
    }

    private class BackUpTask extends AsyncTask<Void, Void, Void> {
        ArrayList<FileItem> backupFilesInfo;

        /**
         * Held on the task so onDestroy can dismiss it directly.
         */
        private ProgressDialog progressDialog;
        private final Activity activity;

        BackUpTask(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            backupFilesInfo = new ArrayList<>();

            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(activity.getString(R.string.backup_dialog));
            progressDialog.setCancelable(false);

            // Shown only while the host activity is alive; every dismissal path checks isShowing
            // first.
            if (getActivity() != null && !getActivity().isFinishing())
                progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            for (FileItem item : getCheckedItems()) {
                // Cancellation is checked only between apps, so a copy already running goes to its
                // end.
                if (isCancelled()) {
                    break;
                }
                AppItem appItem = (AppItem) item;

                // strip characters that are not allowed in file names
                String installedFileName = appItem.getName().replaceAll("[\\\\/:*?\"<>|]", "") + ".apk";
                File newFile = new File(AppUtils.BACKUP_PATH + File.separator + installedFileName);
                String sourcePath;
                String destPath;

                sourcePath = new File(appItem.getPath()).getAbsolutePath();
                destPath = newFile.getAbsolutePath();

                if (!AppUtils.backup(sourcePath, destPath)) {
                    FileUtils.deleteFile(newFile.getAbsolutePath());
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();

            // The toast and the broadcast need an attached fragment; the broadcast action tells
            // listening components that a backup has finished.
            if (getActivity() != null) {
                Toast.makeText(getActivity().getApplicationContext(), R.string.finished, Toast.LENGTH_LONG).show();
                getActivity().sendBroadcast(new Intent("com.galvolix.sendo.backup"));
            }
        }

        @Override
        protected void onCancelled() {
            // Runs instead of onPostExecute after a cancel, so no toast or broadcast is sent.
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        }
    }

    /**
     * Returns false and clears every tick when any item is checked, so the first call absorbs the
     * exit and a second call returns true; a detached fragment also returns true.
     */
    public boolean isFinish(){
        if(!isAdded()){
            return true;
        }
        if(getCheckedItems().size() > 0){
            mAdapter.resetItems();
            setSelectedCount();
            return false;
        }else{
            return true;
        }
    }

    public void onReselect() {
        if (mIsLoading) {
            return;
        }

        // The zero-distance scroll stops a fling in progress. Near the top, within the first 8
        // positions, the grid animates back; further down it jumps, to avoid a long animation.
        mGridApps.smoothScrollBy(0, 0);
        if (mGridApps.getFirstVisiblePosition() < 8) {
            mGridApps.smoothScrollToPosition(0);
        } else {
            mGridApps.setSelection(0);
        }
    }

}
