/*
 * Lists installed apps in a grid and lets the user select, search, sort and act on them. An
 * AppListTask fills the adapter off the UI thread: it reads the app list cached in PrefManager
 * first, and if that yields nothing it scans the package manager and saves the result back to the
 * cache, with this app's own entry placed first whenever it is found. While mIsLoading is true,
 * search, sort, reselect and view toggling do nothing. A PackageIntentReceiver created in onResume
 * keeps the grid and the cache in step with package installs, removals and replacements until
 * onDestroy unregisters it. Selections and list refreshes are passed to the host activity through
 * CallBack.
 */
package com.galvolix.sendo.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galvolix.sendo.R;
import com.galvolix.sendo.adapter.AppsGridAdapter;
import com.galvolix.sendo.model.AppItem;
import com.galvolix.sendo.model.AppItem2;
import com.galvolix.sendo.model.FileItem;
import com.galvolix.sendo.service.PackageObserveService;
import com.galvolix.sendo.utils.AppUtils;
import com.galvolix.sendo.utils.PrefManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppsFragment extends BaseFragment implements TextWatcher,
        TextView.OnEditorActionListener {

    private AppsGridAdapter mAdapter;
    /**
     * The current load task; onDestroy cancels it only while mIsLoading is true.
     */
    private AppListTask mAppTask;

    @BindView(R.id.grid_apps)
    GridView mGridApps;

    @BindView(R.id.loading_container)
    RelativeLayout mLoadingContainer;

    @BindView(R.id.tv_no_installed_apps)
    TextView mNoInstalledApps;

    @BindView(R.id.ed_search)
    EditText mEditSearch;

    @BindView(R.id.pb_search)
    ProgressBar mProgressSearch;

    /**
     * Set true in AppListTask.onPreExecute and false in its onPostExecute or onCancelled; it
     * blocks search, sort, reselect, checkItem and toggleViews during a load.
     */
    private boolean mIsLoading;
    /**
     * Created lazily in onResume. Its constructor registers it, so at most one is registered until
     * onDestroy unregisters it and clears this field.
     */
    private PackageIntentReceiver mPackageObserver;
    private SearchTask mSearchTask;
    /**
     * Set only when the host implements CallBack, and null again after onDetach, so every use
     * checks for null first.
     */
    private CallBack mCallBack;
    private PrefManager mPrefManager;

    /**
     * 5 matches none of the cases 0 to 4 in sort, so it selects the default branch: newest
     * last-modified time first.
     */
    private int mSortIndex = 5;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_apps, container, false);
        // Binding has to happen before the listeners and initGrid below, because they use the
        // bound views.
        ButterKnife.bind(this, view);

        mPrefManager = PrefManager.getInstance(getActivity());

        mEditSearch.addTextChangedListener(this);
        mEditSearch.setOnEditorActionListener(this);

        AppUtils.hideSoftKey(getActivity());

        // initGrid creates mAdapter here; onResume dereferences mAdapter without a null check and
        // relies on this.
        initGrid();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The task needs an Activity for its package manager. The thread pool executor lets it run
        // alongside other AsyncTasks instead of waiting behind them.
        if (getActivity() != null) {
            mAppTask = new AppListTask(getActivity());
            mAppTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Does nothing during a load. Any earlier search is cancelled first, so only the newest
     * keyword's result reaches onPostExecute.
     */
    private void performSearch(String keyword) {
        if (mIsLoading) {
            return;
        }

        if (mSearchTask != null) {
            mSearchTask.cancel(true);
            mSearchTask = null;
        }

        mSearchTask = new SearchTask();
        mSearchTask.execute(keyword);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The load task is cancelled only while it is running; a finished task is left alone.
        if (mIsLoading) {
            mAppTask.cancel(true);
            mAppTask = null;
        }

        if (mSearchTask != null && mSearchTask.getStatus() == AsyncTask.Status.RUNNING) {
            mSearchTask.cancel(true);
            mSearchTask = null;
        }

        // Balances the registerReceiver call made in PackageIntentReceiver's constructor.
        if (mPackageObserver != null && getActivity() != null) {
            getActivity().unregisterReceiver(mPackageObserver);
            mPackageObserver = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // mAdapter is null until onCreateView has run.
        if (mAdapter != null) {
            mAdapter.filterList(getActivity());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // toggleViews returns early while loading, so the loading container stays in front until
        // AppListTask finishes.
        toggleViews(!mAdapter.getList().isEmpty());

        if (mPackageObserver == null) {
            mPackageObserver = new PackageIntentReceiver(getActivity());
        }
    }

    private void initGrid() {
        mGridApps.setVisibility(View.VISIBLE);
        mProgressSearch.setVisibility(View.INVISIBLE);

        mAdapter = new AppsGridAdapter(getActivity());
        mAdapter.setAppObserver(new AppsGridAdapter.AppObserver() {
            @Override
            public void onMoreClicked(View view, int position) {
                // Positions outside the app list get no menu.
                if (position < 0 || position >= mAdapter.getList().size()) {
                    return;
                }
                // Once any item is checked, tapping the overflow toggles selection like a normal
                // tap instead of opening the menu.
                if (mAdapter.hasCheckedItems()) {
                    onItemClicked(position);
                } else {
                    View overflowView = view.findViewById(R.id.overflow);
                    showPopupMenu(overflowView, position);
                }
            }
        });

        mGridApps.setAdapter(mAdapter);
        mGridApps.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View itemView, int position, long id) {
                // Returning false leaves the long press unconsumed for positions with no app.
                if (position < 0 || position >= mAdapter.getList().size()) {
                    return false;
                }
                View view = itemView.findViewById(R.id.overflow);
                showPopupMenu(view, position);
                return true;
            }
        });
        mGridApps.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                onItemClicked(position);
            }
        });
    }

    /**
     * A position inside the app list toggles that app's check through the callback. Any position
     * at or past the list size acts as the switch for system apps. Example: with 10 apps, position
     * 10 flips sysAppsShown, adding getSysApps() when it turns on and removing them when it turns
     * off.
     */
    private void onItemClicked(int position) {
        if (position < mAdapter.getList().size()) {
            AppItem appInfo = mAdapter.getItem(position);
            if (mCallBack != null) {
                mCallBack.toggleCheck(appInfo);
            }
            // Redraws the grid so the new checked state shows, even when no callback is attached.
            mAdapter.notifyDataSetChanged();
        } else {
            mAdapter.setSysAppsShown(!mAdapter.isSysAppsShown());
            if (mAdapter.isSysAppsShown()) {
                mAdapter.addItems(mAdapter.getSysApps());
            } else {
                mAdapter.removeSysApps();
            }
        }
    }

    private void showPopupMenu(View view, int position) {
        if (getActivity() == null) {
            return;
        }

        PopupMenu popup = new PopupMenu(getActivity(), view);
        MenuInflater inflater = popup.getMenuInflater();
        // App type 0 gets menu_apk. Other types get menu_unlauncher_apk when the app has no
        // launcher entry, and menu_generic_apk otherwise.
        if (mAdapter.getItem(position).getAppType() == 0) {
            inflater.inflate(R.menu.menu_apk, popup.getMenu());
        } else {
            if (!mAdapter.getItem(position).isLauncher()) {
                inflater.inflate(R.menu.menu_unlauncher_apk, popup.getMenu());
            } else {
                inflater.inflate(R.menu.menu_generic_apk, popup.getMenu());
            }
        }
        // The listener captures the item at this position now, so the chosen action applies to the
        // app the menu was opened for.
        popup.setOnMenuItemClickListener(new PopupMenuItemClickListener(position));
        popup.show();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context != null && context instanceof CallBack) {
            mCallBack = (CallBack) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallBack = null;
    }

    @Override
    public void onBackPressed() {
        if (mCallBack != null) {
            mCallBack.onFinish();
        }
    }

    /**
     * Clears the cached list so the new AppListTask rescans the package manager instead of reading
     * the cache. It is skipped while a load runs or the fragment is not added.
     */
    @Override
    public void onRefresh() {
        if (getActivity() == null) {
            return;
        }

        AppUtils.hideSoftKey(getActivity());
        if (!mIsLoading && isAdded()) {
            mPrefManager.clearAppList();
            mAppTask = new AppListTask(getActivity());
            mAppTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Only redraws the grid; no item's checked flag is changed here.
     */
    @Override
    public void deselectAll() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Ignored during a load. The visible list, the system apps and the original list are all
     * sorted in place so they stay in the same order. The index is kept so later loads sort the
     * same way.
     */
    @Override
    public void onSort(int sort_type) {
        if (mIsLoading) {
            return;
        }

        mSortIndex = sort_type;

        sort(mAdapter.getList(), sort_type);
        sort(mAdapter.getSysApps(), sort_type);
        sort(mAdapter.getOriginalList(), sort_type);

        mAdapter.notifyDataSetChanged();
    }

    @Override
    public int getSortType() {
        return mSortIndex;
    }

    /**
     * Types 0 and 1 sort by name ascending and descending, ignoring case; 2 and 3 sort by size
     * ascending and descending; 4 sorts by last-modified time ascending; any other value sorts by
     * last-modified time descending. Explicit comparisons avoid subtracting longs into an int.
     * Example: with type 3, sizes 100 and 200 give compare(100, 200) = 1, so the 200 item comes
     * first. Collections.sort is stable, so equal items keep their earlier order.
     */
    private void sort(List<AppItem> appList, int sort_type) {
        Collections.sort(appList, new Comparator<AppItem>() {
            @Override
            public int compare(AppItem o1, AppItem o2) {
                switch (sort_type) {
                    case 0: {
                        return o1.getName().compareToIgnoreCase(o2.getName());
                    }
                    case 1: {
                        return o2.getName().compareToIgnoreCase(o1.getName());
                    }
                    case 2: {
                        if (o1.getSizeValue() > o2.getSizeValue()) {
                            return 1;
                        }

                        return o1.getSizeValue() == o2.getSizeValue() ? 0 : -1;
                    }
                    case 3: {
                        if (o1.getSizeValue() < o2.getSizeValue()) {
                            return 1;
                        }

                        return o1.getSizeValue() == o2.getSizeValue() ? 0 : -1;
                    }
                    case 4: {
                        if (o1.getLastModifiedValue() > o2.getLastModifiedValue()) {
                            return 1;
                        }

                        return o1.getLastModifiedValue() == o2.getLastModifiedValue() ? 0 : -1;
                    }
                    default: {
                        if (o1.getLastModifiedValue() < o2.getLastModifiedValue()) {
                            return 1;
                        }

                        return o1.getLastModifiedValue() == o2.getLastModifiedValue() ? 0 : -1;
                    }
                }
            }
        });
    }

    @Override
    public void onReselect() {
        if (mIsLoading) {
            return;
        }

        if (mGridApps != null) {
            mGridApps.smoothScrollBy(0, 0);

            // A list scrolled 8 or more items down jumps straight to the top; a shorter distance
            // scrolls there smoothly.
            if (mGridApps.getFirstVisiblePosition() >= 8) {
                mGridApps.setSelection(0);
            } else {
                mGridApps.smoothScrollToPosition(0);
            }
        }
    }

    /**
     * Does nothing while loading. Otherwise it shows either the grid or the no-apps message, never
     * both.
     */
    private void toggleViews(boolean isAppLoaded) {
        if (mIsLoading) {
            return;
        }

        if (isAppLoaded) {
            mGridApps.setVisibility(View.VISIBLE);
            mNoInstalledApps.setVisibility(View.INVISIBLE);
        } else {
            mGridApps.setVisibility(View.INVISIBLE);
            mNoInstalledApps.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Every edit starts a search with the trimmed text, so "  app " and "app" search the same.
        String keyword = s.toString().trim();
        performSearch(keyword);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Done hides the keyboard and consumes the action. Other actions return false so default
        // handling still applies.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            AppUtils.hideSoftKey(getActivity());
            return true;
        }
        return false;
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onMore() {
    }

    /**
     * Returns a new list holding the adapter's full original list, or an empty list before the
     * adapter exists. Structural changes to it do not affect the adapter, but the items themselves
     * are shared.
     */
    public List<AppItem> getAppList() {
        List<AppItem> appList = new ArrayList<>();
        if (mAdapter != null) {
            appList.addAll(mAdapter.getOriginalList());
        }

        return appList;
    }

    // Uninstall multiple apps
    private void uninstallApps(List<AppItem> appList) {
        // Sends one uninstall request per app, in list order.
        for (AppItem item : appList) {
            AppUtils.uninstallApp(getActivity(), item);
        }
    }

    private void sendAppsLink(List<AppItem> appList) {
        AppUtils.sendLink(getActivity(), appList);
    }

    /**
     * The argument is not used; the grid is only redrawn, and only when no load is running.
     */
    public void checkItem(FileItem itemInfo) {
        if (mIsLoading) {
            return;
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Registers itself on construction for package added, removed and replaced broadcasts. The
     * package data scheme is needed because these broadcasts carry a package: URI, which an
     * action-only filter would not match.
     */
    public class PackageIntentReceiver extends BroadcastReceiver {
        Context mContext;

        public PackageIntentReceiver(Context context) {
            mContext = context;
            IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            filter.addDataScheme("package");
            mContext.registerReceiver(this, filter);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) return;
            Uri uri = intent.getData();
            if (uri == null) return;
            String data = uri.toString();
            // Example: "package:com.example.app" minus the 8-character prefix gives
            // "com.example.app".
            if (TextUtils.isEmpty(data) || !data.startsWith("package:")) return;
            String packageName = data.substring("package:".length()).trim();
            if (TextUtils.isEmpty(packageName)) return;
            // An update also sends removed and added broadcasts with EXTRA_REPLACING set. Those
            // are dropped so the update is handled once, through the replaced action.
            if (!action.equals(Intent.ACTION_PACKAGE_REPLACED) &&
                    intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                return;//filter here,we care more about added/removed!
            }
            switch (action) {
                case Intent.ACTION_PACKAGE_ADDED: {//add
                    ApplicationInfo ai = null;
                    try {
                        // A package that cannot be found anymore ends handling quietly.
                        ai = mContext.getPackageManager().getApplicationInfo(packageName, 0);
                        if (ai == null) return;
                    } catch (PackageManager.NameNotFoundException e) {
                        return;
                    }
                    AppItem appInfo = AppUtils.getAppInfo(mContext, ai);
                    if (appInfo == null) return;
                    AppItem2 item2 = new AppItem2(appInfo.getPath(),
                            null, appInfo.getLastModifiedValue(), appInfo.getSizeValue(),
                            appInfo.isLauncher(), appInfo.getAppType(), packageName);

                    // The item is built first, but while a load runs the new app is added to
                    // neither the grid nor the cache.
                    if (mIsLoading) return;
                    // New apps always go to index 0, whatever the current sort order, and are then
                    // cached.
                    mAdapter.add(0, appInfo);
                    mAdapter.notifyDataSetChanged();
                    mPrefManager.addItem(item2);
                    break;
                }
                case Intent.ACTION_PACKAGE_REMOVED: {//remove
                    // Removal refilters the adapter, drops the cached entry, and asks the host to
                    // refilter too.
                    mAdapter.filterList(getActivity());
                    mPrefManager.removeItem(packageName);

                    if (mCallBack != null) {
                        mCallBack.filterList();
                    }
                    break;
                }
                // The filter allows only three actions, so this branch handles replaced packages.
                // It clears the cache and reloads; onRefresh itself skips the reload while loading
                // or detached.
                default: {
                    mPrefManager.clearAppList();
                    onRefresh();
                    break;
                }
            }
        }
    }

    /**
     * onPreExecute empties the visible list on the UI thread, doInBackground runs the adapter
     * search on a worker thread, and onPostExecute refills the list.
     */
    private class SearchTask extends AsyncTask<String, Void, List<AppItem>> {

        @Override
        protected void onPreExecute() {
            mProgressSearch.setVisibility(View.VISIBLE);
            mGridApps.setVisibility(View.INVISIBLE);
            // The visible list is emptied and the grid hidden so no stale results show during the
            // search.
            mAdapter.getList().clear();
            mAdapter.setSearching(true);
        }

        @Override
        protected List<AppItem> doInBackground(String... params) {
            String keyword = params[0];
            return mAdapter.search(keyword);
        }

        @Override
        protected void onPostExecute(List<AppItem> result) {
            // Results that arrive after the fragment is removed are dropped.
            if (!isAdded()) return;

            mProgressSearch.setVisibility(View.INVISIBLE);
            mGridApps.setVisibility(View.VISIBLE);
            mAdapter.getList().addAll(result);
            mAdapter.setSearching(false);

            // When the results count as many as the full original list, for example an empty
            // keyword, search mode ends and system apps are removed unless they are meant to be
            // shown. Otherwise search mode stays on; for example, 3 hits out of 40 apps keeps
            // setSearching(true).
            if (result.size() == mAdapter.getOriginalList().size()) {
                if (!mAdapter.isSysAppsShown()) {
                    mAdapter.removeSysApps();
                }
            } else {
                mAdapter.setSearching(true);
            }

            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Holds the AppItem taken at construction, so later changes to the list do not change which
     * app an action targets.
     */
    class PopupMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

        private AppItem appInfo;

        PopupMenuItemClickListener(int position) {
            this.appInfo = mAdapter.getItem(position);
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // If the fragment is gone, the click is consumed with no action.
            if (getActivity() == null || !isAdded() || isDetached() || appInfo == null) {
                return true;
            }

            switch (item.getItemId()) {
                case R.id.action_send_apk: {
                    AppUtils.sendApk(getActivity(), appInfo);
                    return true;
                }
                case R.id.action_send_link: {
                    sendAppsLink(Collections.singletonList(appInfo));
                    return true;
                }
                case R.id.action_uninstall: {
                    uninstallApps(Collections.singletonList(appInfo));
                    return true;
                }
                case R.id.action_app_info: {
                    AppUtils.appInfo(getActivity(), appInfo);
                    return true;
                }
                // Opening the APK breaks out to the final return false, the same as an unknown
                // menu id.
                case R.id.action_open_apk: {
                    AppUtils.openAPK(getActivity(), appInfo.getPackageName());
                    break;
                }
            }

            return false;
        }
    }

    /**
     * The constructor runs on the UI thread and captures the activity and its package manager for
     * doInBackground.
     */
    private class AppListTask extends AsyncTask<Void, Void, List<AppItem>> {

        private final Activity mActivity;
        PackageManager mPackageManager;

        AppListTask(Activity activity) {
            mPackageManager = activity.getPackageManager();
            mActivity = activity;
        }

        @Override
        protected List<AppItem> doInBackground(Void... params) {
            List<AppItem2> appList2 = mPrefManager.getAppList();
            List<AppItem> appList = new ArrayList<>();

            AppItem self = null;

            if (appList2.size() > 0) {
                // The try wraps the whole loop, so one cached package that is no longer installed
                // clears everything gathered so far. Example: with 30 cached apps and app 12
                // uninstalled, appList ends up empty and the full scan below runs.
                try {
                    for (AppItem2 appItem2 : appList2) {//load apps from sp
                        ApplicationInfo ai = mPackageManager.getApplicationInfo(appItem2.getPackageName(), 0);
                        if (ai == null) continue;
                        // Size and last-modified time are read from the file at the cached path,
                        // not from the cache, so they reflect the current APK.
                        final File item = new File(appItem2.getPath());
                        final long lastModified = item.lastModified();
                        final long size = item.length();
                        final boolean isLauncher = appItem2.isLauncher();
                        AppItem appItem = new AppItem(AppsFragment.this.getContext(),
                                item.getPath(), lastModified, size, isLauncher, ai);
                        appItem.setName(appItem2.getName());
                        // Restores each item's checked state from the host, matched by APK path.
                        appItem.setChecked(mCallBack != null && mCallBack.isFileChecked(item.getPath()));
                        // This app is held aside so it can be pinned to the top after sorting.
                        if (TextUtils.equals(mActivity.getPackageName(), appItem.getPackageName())) {
                            self = appItem;
                        } else {
                            appList.add(appItem);
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    appList.clear();
                }
            }

            // The cache result is returned only if it contains some app besides this one. A cache
            // holding only this app falls through to a full scan. On this path the cache is not
            // saved again.
            if (!appList.isEmpty()) {
                sort(appList, mSortIndex);
                if (self != null) {
                    appList.add(0, self);
                    appList2.add(0, new AppItem2(self.getPath(), null, self.getLastModifiedValue(),
                            self.getSizeValue(), self.isLauncher(), self.getAppType(), self.getPackageName()));
                }

                return appList;
            }

            //this list includes system apps and user apps
            List<ApplicationInfo> systemAppList = mPackageManager.getInstalledApplications(PackageManager.GET_META_DATA);
            // The cache list is rebuilt from the scan.
            appList2.clear();
            for (int i = 0; i < systemAppList.size(); i++) {
                ApplicationInfo appInfo = systemAppList.get(i);
                File item = new File(appInfo.sourceDir);
                long size = item.length();
                long lastModified = item.lastModified();

                boolean isLauncher = mPackageManager.getLaunchIntentForPackage(appInfo.packageName) != null;
                boolean isSys = AppUtils.isSystemPackage(appInfo);

                AppItem appItem = new AppItem(AppsFragment.this.getActivity(),
                        item.getPath(), lastModified, size, isLauncher, appInfo);
                appItem.setChecked(mCallBack != null && mCallBack.isFileChecked(item.getPath()));

                // Keeps user apps and system apps that have a launcher entry; system apps without
                // one are left out of both lists.
                if (!isSys || isLauncher) {
                    AppItem2 appItem2 = new AppItem2(item.getPath(), null, lastModified,
                            size, isLauncher, appItem.getAppType(), appInfo.packageName);

                    if (TextUtils.equals(mActivity.getPackageName(), appInfo.packageName)) {
                        self = appItem;
                    } else {
                        appList.add(appItem);
                        appList2.add(appItem2);
                    }
                }
            }

            // Sorted in the chosen order (newest first until one is chosen) before this app is
            // pinned at index 0.
            sort(appList, mSortIndex);

            if (self != null) {
                appList.add(0, self);
                appList2.add(0, new AppItem2(self.getPath(), null,
                        self.getLastModifiedValue(), self.getSizeValue(), self.isLauncher(), self.getAppType(), self.getPackageName()));
            }
            // Saves the rebuilt cache with this app first, then starts PackageObserveService.
            mPrefManager.saveAppList(appList2);
            mActivity.startService(new Intent(mActivity, PackageObserveService.class));

            return appList;
        }

        /**
         * Clears the loading flag so a cancelled load does not leave the fragment blocked.
         */
        @Override
        protected void onCancelled(List<AppItem> result) {
            super.onCancelled(result);
            mIsLoading = false;
        }

        @Override
        protected void onPreExecute() {
            // The flag is set first so that the setText below is ignored by performSearch.
            mIsLoading = true;
            mGridApps.setVisibility(View.INVISIBLE);
            mNoInstalledApps.setVisibility(View.INVISIBLE);
            mLoadingContainer.setVisibility(View.VISIBLE);
            mLoadingContainer.setVisibility(View.VISIBLE);
            mProgressSearch.setVisibility(View.INVISIBLE);
            // Clearing the text fires onTextChanged, which returns immediately because mIsLoading
            // is already true.
            mEditSearch.setText("");
            if (mAdapter != null) {
                // Every load starts from an empty adapter with system apps hidden.
                mAdapter.clear();
                mAdapter.setSysAppsShown(false);
            }
        }

        @Override
        protected void onPostExecute(List<AppItem> result) {
            // The flag must be cleared before toggleViews, which returns early while loading. The
            // container is hidden even when the fragment is no longer added.
            mIsLoading = false;
            mLoadingContainer.setVisibility(View.INVISIBLE);
            if (!isAdded()) return;
            mAdapter.setList(result);
            toggleViews(!mAdapter.getList().isEmpty());
        }
    }
}
