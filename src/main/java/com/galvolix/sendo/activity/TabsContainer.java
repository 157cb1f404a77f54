/*
 * Runs the file-picking screen of a sharing app: a five-tab pager (apps, photos, videos, music,
 * files), one shared selection with a send bar, and a search overlay over the same selection.
 * Fragments report taps through the BaseFragment.CallBack methods (toggleCheck, isFileChecked,
 * filterList, onFinish), which update two parallel lists of selected items and normalized paths,
 * and setSelectedCount mirrors their size into the send bar. Typing in the search box starts a
 * SearchTask that matches apps from AppsFragment, then parses a cursor of media rows into photo,
 * video and audio results. Sending builds a share intent, IntentDialog resolves target apps in the
 * background and shows them in a bottom sheet, and the mClearSelection flag makes the next onStart
 * clear the selection. A launch with ACTION_SEND or ACTION_SEND_MULTIPLE skips all of this,
 * forwards the files and finishes.
 */
package com.galvolix.sendo.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galvolix.sendo.R;
import com.galvolix.sendo.adapter.SearchStickyListAdapter;
import com.galvolix.sendo.adapter.ViewPagerAdapter;
import com.galvolix.sendo.dialog.ShareBottomSheetDialog;
import com.galvolix.sendo.fragment.AppsFragment;
import com.galvolix.sendo.fragment.AudioFragment;
import com.galvolix.sendo.fragment.BaseFragment;
import com.galvolix.sendo.fragment.FilesFragment;
import com.galvolix.sendo.fragment.PhotosFragment;
import com.galvolix.sendo.fragment.VideosFragment;
import com.galvolix.sendo.hotspot.eventbus.EventBusUtils;
import com.galvolix.sendo.hotspot.eventbus.sender.RestoreNetworkState;
import com.galvolix.sendo.model.AppItem;
import com.galvolix.sendo.model.FileItem;
import com.galvolix.sendo.model.MusicItem;
import com.galvolix.sendo.model.PhotoItem;
import com.galvolix.sendo.model.SearchGroup;
import com.galvolix.sendo.model.VideoItem;
import com.galvolix.sendo.utils.AppUtils;
import com.galvolix.sendo.utils.WifiHotspotUtils;
import com.galvolix.sendo.utils.WifiShareFilesHelper;
import com.ipaulpro.afilechooser.utils.FileUtils;
import com.galvolix.sendo.view.RtlViewPager;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import com.google.android.material.tabs.TabLayout;

import io.codetail.animation.SupportAnimator;
import io.codetail.animation.ViewAnimationUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the fragments' callback target and as the single click listener for the send, cancel,
 * search-back and search-clear buttons.
 */
public class TabsContainer extends AppCompatActivity implements BaseFragment.CallBack, View.OnClickListener {

    /**
     * Passed to requestStoragePermissions and matched in onActivityResult, where RESULT_OK builds
     * the pager and any other result shows a toast and finishes.
     */
    private static final int RC_GRANT_PERMISSION = 100;
    /**
     * Int extra that picks the starting page; its values are the *_TAB_INDEX positions, and a
     * missing extra leaves the pager on page 0.
     */
    public static final String TAB_KEY = "tab";

    @BindView(R.id.no_search_items)
    TextView mNoSearchItems;

    @BindView(R.id.pager_container)
    RelativeLayout mPagerContainer;

    @BindView(R.id.sticky_search_list_view)
    StickyListHeadersListView mStickySearchListView;
    /**
     * Created in onCreate before the permission check, but fragments are added to it only in
     * setupViewPager, and every getItem call below relies on that order.
     */
    private ViewPagerAdapter mPagerAdapter;
    @BindView(R.id.selected_file_count)
    TextView mSelectedFileCount;

    @BindView(R.id.tabs)
    TabLayout mTabLayout;

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @BindView(R.id.send_bar)
    FrameLayout mSendBar;

    @BindView(R.id.btn_cancel)
    FrameLayout mCancelBtn;

    @BindView(R.id.send_btn)
    LinearLayout mSendBtn;

    @BindView(R.id.viewpager)
    MyViewPager mViewPager;

    @BindView(R.id.edit_query)
    EditText mSearchEdit;

    @BindView(R.id.search_clear)
    ImageView mSearchClear;

    @BindView(R.id.search_progress)
    ProgressBar mSearchProgress;

    @BindView(R.id.search_btn_back)
    ImageView mSearchBackBtn;

    @BindView(R.id.search_view_container)
    LinearLayout mSearchViewContainer;

    @BindView(R.id.search_view)
    LinearLayout mRevealView;
    private SearchStickyListAdapter mSearchAdapter;
    /**
     * At most one search runs at a time: a new query, closing the overlay or the clear button each
     * cancel the current task and null this field.
     */
    private SearchTask mSearchTask;

    private int tabIndex = 0;
    /**
     * These positions must match the order in which setupViewPager adds fragments, because getItem
     * results are cast straight to the fragment class expected at each index.
     */
    private static final int APPS_TAB_INDEX = 0;
    private static final int PHOTOS_TAB_INDEX = 1;

    private static final int VIDEOS_TAB_INDEX = 2;
    private static final int MUSIC_TAB_INDEX = 3;
    private static final int FILES_TAB_INDEX = 4;
    /**
     * Kept in step with mSelectedPaths: every add and remove touches both lists, and paths are
     * stored through new File(path).getPath(), so "/sdcard//a.jpg" and "/sdcard/a.jpg" count as
     * the same file.
     */
    private ArrayList<FileItem> mSelectedItems = new ArrayList<>();
    private ArrayList<String> mSelectedPaths = new ArrayList<>();
    /**
     * Set once a share target is picked; the next onStart clears the selection, hides the send bar
     * and resets the flag.
     */
    private boolean mClearSelection = false;
    /**
     * Makes the first filterList call refresh the send bar even when no selected file has
     * disappeared.
     */
    private boolean mFirstRun = true;
    /**
     * True only between openSearchView and closeSearchView; the text watcher and SearchTask check
     * it so that edits and late results are ignored while the overlay is closed.
     */
    private boolean mInSearchProcess;
    /**
     * Set by the RestoreNetworkState event and consumed by the next onResume, so the restore runs
     * once while the activity is in the foreground.
     */
    private boolean mShouldRestoreNetworkOnResume;

    /**
     * Values 1 to 3 match MediaStore's image, audio and video MEDIA_TYPE constants, so they
     * compare directly against the cursor's MEDIA_TYPE column as well as FileItem.getFileType.
     */
    public static final int IMAGE_MEDIA_TYPE = 1;
    public static final int AUDIO_MEDIA_TYPE = 2;

    public static final int VIDEO_MEDIA_TYPE = 3;
    public static final int APP_TYPE = 4;
    /**
     * Projection for the search cursor; the COL_* constants below are positions in this array, so
     * reordering it without them would make parseSearchCursor read the wrong columns.
     */
    private static final String[] SEARCH_COLUMNS = new String[]{
            MediaStore.MediaColumns.TITLE,
            MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.DATE_MODIFIED,
            MediaStore.Files.FileColumns.MEDIA_TYPE};
    private static final int COL_TITLE_INDEX = 0;
    private static final int COL_DISPLAY_NAME_INDEX = 1;
    private static final int COL_SIZE_INDEX = 2;
    private static final int COL_DATA_INDEX = 3;
    private static final int COL_DATE_MODIFIED_INDEX = 4;
    private static final int COL_MEDIA_TYPE = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A share intent from another app is forwarded straight to WifiShareFilesHelper and the
        // activity finishes without inflating its layout, so no bound view exists in that case.
        Intent receivedIntent = getIntent();
        String receivedAction = receivedIntent.getAction();
        if (!TextUtils.isEmpty(receivedAction) && (receivedAction.equals(Intent.ACTION_SEND) || receivedAction.equals(Intent.ACTION_SEND_MULTIPLE))) {
            WifiShareFilesHelper shareFilesHelper = new WifiShareFilesHelper(this);
            shareFilesHelper.sendFilesFromIntent(receivedIntent);
            finish();
        } else {
            // Views must be bound before prepareSearchView, and closeSearchView needs the search
            // adapter that prepareSearchView creates, so these calls cannot be reordered.
            setContentView(R.layout.activity_tabs_container);
            ButterKnife.bind(this);
            mSendBtn.setOnClickListener(this);
            mCancelBtn.setOnClickListener(this);
            prepareSearchView();
            closeSearchView();
            setCustomActionBar();
            // Must run before setupViewPager, which reads tabIndex to choose the first page.
            getTabIndexFromIntent();
            EventBusUtils.register(this);
            mPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
            // Without storage permission the pager stays empty until onActivityResult receives
            // RESULT_OK for RC_GRANT_PERMISSION.
            if (PermissionsRequestActivity.hasStoragePermissions(this)) {
                setupViewPager(mViewPager);
            } else {
                PermissionsRequestActivity.requestStoragePermissions(this, new String[]{getString(R.string.permission_storage_relational), getString(R.string.permission_storage_perm_deny)}, RC_GRANT_PERMISSION);
            }
        }
    }

    /**
     * Wires the search overlay: list taps change the shared selection, long presses open the item,
     * and text edits launch SearchTask.
     */
    private void prepareSearchView() {
        mSearchBackBtn.setOnClickListener(this);
        mSearchClear.setOnClickListener(this);
        // Starts empty; SearchTask.onPostExecute later fills it through changeList.
        mSearchAdapter = new SearchStickyListAdapter(this, new ArrayList<>());
        mStickySearchListView.setAdapter(mSearchAdapter);
        mStickySearchListView.setDrawingListUnderStickyHeader(false);
        mStickySearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap toggles the selection and mirrors it into FilesFragment. It also mirrors
                // it into the tab that matches the file type, and anything else into apps.
                FileItem fileItem = (FileItem) mSearchAdapter.getItem(position);
                // toggleCheck updates the shared selection and the send bar first; the fragment
                // calls below only bring each tab's rows in line with it, and any type other than
                // audio, image or video, such as an AppItem, goes to the apps tab.
                toggleCheck(fileItem);
                int fileType = fileItem.getFileType();
                if (fileType == AUDIO_MEDIA_TYPE) {
                    ((AudioFragment) mPagerAdapter.getItem(MUSIC_TAB_INDEX)).checkItem(fileItem);
                } else if (fileType == IMAGE_MEDIA_TYPE) {
                    ((PhotosFragment) mPagerAdapter.getItem(PHOTOS_TAB_INDEX)).checkItem(fileItem);
                } else if (fileType == VIDEO_MEDIA_TYPE) {
                    ((VideosFragment) mPagerAdapter.getItem(VIDEOS_TAB_INDEX)).checkItem(fileItem);
                } else {
                    ((AppsFragment) mPagerAdapter.getItem(APPS_TAB_INDEX)).checkItem(fileItem);
                }
                ((FilesFragment) mPagerAdapter.getItem(FILES_TAB_INDEX)).checkItem(fileItem);
                mSearchAdapter.notifyDataSetChanged();
            }
        });

        // A long press opens the entry instead of selecting it: apps other than this one start
        // through AppUtils.openAPK, other files through a play intent, and a missing handler is
        // silently ignored.
        mStickySearchListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                FileItem fileItem = (FileItem) mSearchAdapter.getItem(position);
                if (fileItem instanceof AppItem) {
                    AppItem appItem = (AppItem) fileItem;
                    if (appItem.getPackageName().equals(getPackageName())) {
                        // This app's own entry is not opened, and the long press is left
                        // unconsumed.
                        return false;
                    }
                    AppUtils.openAPK(getApplicationContext(), appItem.getPackageName());
                } else {
                    try {
                        startActivity(AppUtils.getPlayIntent(getApplicationContext(), fileItem.getPath()));
                    } catch (ActivityNotFoundException e) {
                    }
                }
                return true;
            }
        });
        mSearchEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Ignores edits while the overlay is closed; closeSearchView clears
                // mInSearchProcess before setText(""), so resetting the box does not start a
                // search.
                if (!mInSearchProcess) {
                    return;
                }
                // Cancelling on every keystroke keeps only the latest query alive; SearchTask also
                // rechecks the box text so that a stale task never shows results.
                if (mSearchTask != null) {
                    mSearchTask.cancel(true);
                    mSearchTask = null;
                }
                mSearchAdapter.clearList();
                mSearchProgress.setVisibility(View.INVISIBLE);
                mNoSearchItems.setVisibility(View.INVISIBLE);
                String query = s.toString();
                // A blank or whitespace-only query clears the results and hides the clear button
                // without searching.
                if (TextUtils.isEmpty(query.trim())) {
                    mSearchClear.setVisibility(View.GONE);
                    return;
                }
                mSearchClear.setVisibility(View.VISIBLE);
                // SearchTask compares against the box text normalized the same way, so typing "
                // Beach " yields "beach" on both sides and the results are accepted.
                query = query.toLowerCase().trim();
                mSearchTask = new SearchTask(query);
                mSearchTask.execute();
            }
        });
    }

    /**
     * ViewPager whose setCurrentItem(int) hides the soft keyboard before changing page; the cast
     * requires it to be inflated with an Activity context.
     */
    public static class MyViewPager extends RtlViewPager {
        public MyViewPager(Context context) {
            super(context);
        }

        public MyViewPager(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public void setCurrentItem(int item) {
            AppUtils.hideSoftKey((Activity) getContext());
            super.setCurrentItem(item);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RestoreNetworkState state) {
        // Only records the request; the restore itself happens in the next onResume.
        mShouldRestoreNetworkOnResume = true;
    }

    private void getTabIndexFromIntent() {
        Intent intent = getIntent();
        // Falls back to the current tabIndex, 0 unless already set, when the intent or the extra
        // is missing.
        tabIndex = intent != null ? intent.getIntExtra(TAB_KEY, tabIndex) : tabIndex;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without storage permission the keyboard is left alone; otherwise it is shown and focused
        // on the search box only while the overlay is open.
        if (PermissionsRequestActivity.hasStoragePermissions(this)) {
            if (mInSearchProcess) {
                mSearchEdit.requestFocus();
                AppUtils.requestInputMethod(this, true);
            } else {
                AppUtils.requestInputMethod(this, false);
            }
        }
        // Runs on every resume so that files deleted while the user was away drop out of the
        // selection.
        filterList();
        if (mShouldRestoreNetworkOnResume) {
            WifiHotspotUtils.getInstance(this).restoreNetworkStatus();
            mShouldRestoreNetworkOnResume = false;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reached after returning from a share target; the photo and audio tabs are told the count
        // is now zero.
        if (mClearSelection) {
            mSendBar.setVisibility(View.GONE);
            closeSearchView();
            unSelectAll();
            ((PhotosFragment) mPagerAdapter.getItem(PHOTOS_TAB_INDEX)).notifyChange(mSelectedItems.size());
            ((AudioFragment) mPagerAdapter.getItem(MUSIC_TAB_INDEX)).notifyChange(mSelectedItems.size());
            mClearSelection = false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusUtils.unregister(this);
    }


    /**
     * Removes selected items whose file no longer exists, keeping mSelectedPaths in step; with 3
     * selected and 1 deleted, 2 remain and the send bar shows "(2)", but with nothing removed it
     * only refreshes on the first call.
     */
    @Override
    public void filterList() {
        Iterator<FileItem> iterator = mSelectedItems.iterator();
        boolean isNeedUpdate = false;
        while (iterator.hasNext()) {
            FileItem fileItem = iterator.next();
            if (!new File(fileItem.getPath()).exists()) {
                mSelectedPaths.remove(fileItem.getPath());
                iterator.remove();
                isNeedUpdate = true;
            }
        }
        if (mFirstRun || isNeedUpdate) {
            mFirstRun = false;
            setSelectedCount();
        }
    }

    /**
     * Adds the five fragments in the order the *_TAB_INDEX constants expect and connects pager and
     * tabs.
     */
    private void setupViewPager(ViewPager viewPager) {
        mPagerAdapter.addFrag(new AppsFragment(), getResources().getString(R.string.apps));
        mPagerAdapter.addFrag(new PhotosFragment(), getResources().getString(R.string.photos));
        mPagerAdapter.addFrag(new VideosFragment(), getResources().getString(R.string.videos));
        mPagerAdapter.addFrag(new AudioFragment(), getResources().getString(R.string.music));
        mPagerAdapter.addFrag(new FilesFragment(), getResources().getString(R.string.files));
        // A limit equal to the page count (5) keeps every page retained by the pager while it is
        // off screen.
        viewPager.setOffscreenPageLimit(mPagerAdapter.getCount());
        viewPager.setAdapter(mPagerAdapter);
        mTabLayout.setupWithViewPager(viewPager);
        // After setAdapter page 0 is already current, so only a nonzero index needs a switch.
        if (tabIndex != 0) {
            viewPager.setCurrentItem(tabIndex);
        }
        // Walks TabLayout's internal child views to give each tab an OnTabSelected listener; the
        // try block contains a failure there, which only loses reselect handling.
        try {
            LinearLayout tabsLinearLayout = (LinearLayout) mTabLayout.getChildAt(0);
            for (int i = 0; i < tabsLinearLayout.getChildCount(); i++) {
                tabsLinearLayout.getChildAt(i).setOnClickListener(new OnTabSelected(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppUtils.hideSoftKey(this);
    }

    private void setCustomActionBar() {
        mToolbar.setTitle(getString(R.string.app_name));
        setSupportActionBar(mToolbar);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes fall through to the superclass only.
        if (requestCode == RC_GRANT_PERMISSION) {
            if (resultCode == RESULT_OK) {
                setupViewPager(mViewPager);
            } else {
                Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.storage_permission_not_granted), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                finish();
            }
        }
    }

    /**
     * An open search overlay closes first; otherwise the current BaseFragment decides, and its
     * route out of the activity is onFinish.
     */
    @Override
    public void onBackPressed() {
        Fragment currentFragment = mPagerAdapter.getItem(mViewPager.getCurrentItem());
        if (mInSearchProcess) {
            closeSearchView();
        } else if (currentFragment instanceof BaseFragment) {
            ((BaseFragment) currentFragment).onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean toggleCheck(FileItem fileItem) {
        if (fileItem == null || TextUtils.isEmpty(fileItem.getPath())) {
            return false;
        }
        boolean result = false;
        if (!isFileChecked(fileItem.getPath())) {
            addFile(fileItem);
            result = true;
        } else {
            removeFile(fileItem);
        }
        setSelectedCount();
        return result;
    }

    @Override
    public boolean isFileChecked(String path) {
        // Normalizes the path the same way addFile stores it, so lookups match regardless of
        // duplicate separators.
        return path != null && mSelectedPaths != null && mSelectedPaths.contains(new File(path).getPath());
    }

    /**
     * Drops every selected entry whose normalized path equals the given item's, so duplicates of
     * one path are all removed.
     */
    private void removeFile(FileItem fileItem) {
        Iterator<FileItem> iterator = mSelectedItems.iterator();
        while (iterator.hasNext()) {
            FileItem next = iterator.next();
            String path = new File(fileItem.getPath()).getPath();
            if (TextUtils.equals(path, new File(next.getPath()).getPath())) {
                mSelectedPaths.remove(path);
                iterator.remove();
            }
        }
    }

    /**
     * Does not check for duplicates itself; toggleCheck calls it only after isFileChecked returned
     * false.
     */
    private void addFile(FileItem fileItem) {
        if (fileItem == null || TextUtils.isEmpty(fileItem.getPath())) {
            return;
        }
        mSelectedItems.add(fileItem);
        mSelectedPaths.add(new File(fileItem.getPath()).getPath());
    }

    @Override
    public void onFinish() {
        if (mSelectedItems.size() > 0) {
            unSelectAll();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Clears both selection lists and the send bar, then has the search adapter and every fragment
     * drop their checked state; each fragment is cast to BaseFragment.
     */
    private void unSelectAll() {
        mSelectedItems.clear();
        mSelectedPaths.clear();
        setSelectedCount();
        if (mSearchAdapter != null) {
            mSearchAdapter.deselectAll();
        }
        for (Fragment fragment : mPagerAdapter.getList()) {
            ((BaseFragment) fragment).deselectAll();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Refresh goes only to the fragment of the page currently shown.
        if (item.getItemId() == R.id.action_refresh) {
            sendRefreshSignal(mViewPager.getCurrentItem());
            return true;
        } else if (item.getItemId() == R.id.action_search) {
            openSearchView();
            return true;
        }
        return false;
    }

    /**
     * The flag is cleared before setText("") so the text watcher ignores the reset; the running
     * search is cancelled and the pager becomes visible again.
     */
    private void closeSearchView() {
        mInSearchProcess = false;
        if (mSearchTask != null) {
            mSearchTask.cancel(true);
            mSearchTask = null;
        }
        AppUtils.hideSoftKey(this);
        mRevealView.setVisibility(View.INVISIBLE);
        mSearchViewContainer.setVisibility(View.INVISIBLE);
        mPagerContainer.setVisibility(View.VISIBLE);
        mSearchClear.setVisibility(View.INVISIBLE);
        mSearchAdapter.clearList();
        mSearchEdit.setText("");
    }

    /**
     * Hides the pager, empties old results and reveals the search bar with a 200 ms circular
     * animation before focusing the box and showing the keyboard.
     */
    private void openSearchView() {
        mInSearchProcess = true;
        mPagerContainer.setVisibility(View.INVISIBLE);
        mSearchProgress.setVisibility(View.INVISIBLE);
        mSearchViewContainer.setVisibility(View.VISIBLE);
        if (mSearchAdapter != null) {
            mSearchAdapter.clearList();
        }
        mNoSearchItems.setVisibility(View.INVISIBLE);
        // Reveal centre is (left + right, top); for a bar at left 0, width 1080 and top 0 that is
        // (1080, 0), and the radius max(width, height) is 1080.
        int coordX = mRevealView.getLeft() + mRevealView.getRight();
        int coordY = mRevealView.getTop();
        int maxRadius = Math.max(mRevealView.getWidth(), mRevealView.getHeight());
        SupportAnimator animator = ViewAnimationUtils.createCircularReveal(mRevealView, coordX, coordY, 0.0f, maxRadius);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(200);
        mRevealView.setVisibility(View.VISIBLE);
        animator.start();
        mSearchEdit.requestFocus();
        AppUtils.showSoftInput(this);
    }


    private void sendRefreshSignal(int position) {
        try {
            // A page that is not a BaseFragment, or a missing page, throws here; the exception is
            // only logged.
            BaseFragment fragment = (BaseFragment) mPagerAdapter.getItem(position);
            fragment.onRefresh();
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Calls onReselect only when the tapped tab is already the current page; a tap on another tab
     * does nothing here.
     */
    private class OnTabSelected implements View.OnClickListener {
        int selectedTab;

        OnTabSelected(int position) {
            selectedTab = position;
        }

        @Override
        public void onClick(View v) {
            if (selectedTab == mViewPager.getCurrentItem()) {
                ((BaseFragment) mPagerAdapter.getItem(selectedTab)).onReselect();
            }
        }
    }

    /**
     * Shows or hides the send bar by selection size; the photo and audio tabs are notified only on
     * the transitions, bar visible to count zero and bar gone to count positive.
     */
    public void setSelectedCount() {
        int selectedFiles = mSelectedItems.size();
        if (selectedFiles <= 0) {
            if (mSendBar.getVisibility() == View.VISIBLE) {
                AppUtils.slideToBottom(mSendBar);
                // Guards against an empty adapter, because before storage permission is granted no
                // fragment has been added yet.
                if (mPagerAdapter.getCount() > 0) {
                    ((PhotosFragment) mPagerAdapter.getItem(PHOTOS_TAB_INDEX)).notifyChange(mSelectedItems.size());
                    ((AudioFragment) mPagerAdapter.getItem(MUSIC_TAB_INDEX)).notifyChange(mSelectedItems.size());
                }
            }
            mSendBar.setBackgroundResource(R.drawable.send_btn_bg_disabled);
            mSelectedFileCount.setText("");
            mSendBar.setEnabled(false);
            return;
        }
        if (mSendBar.getVisibility() == View.GONE) {
            AppUtils.slideToTop(mSendBar);
            if (mPagerAdapter.getCount() > 0) {
                ((PhotosFragment) mPagerAdapter.getItem(PHOTOS_TAB_INDEX)).notifyChange(mSelectedItems.size());
                ((AudioFragment) mPagerAdapter.getItem(MUSIC_TAB_INDEX)).notifyChange(mSelectedItems.size());
            }
            mSendBar.setVisibility(View.VISIBLE);
        }
        mSendBar.setBackgroundResource(R.drawable.send_btn_bg_active);
        // Locale.US keeps the digits Western regardless of device locale, e.g. 3 selected gives
        // "(3)".
        mSelectedFileCount.setText(String.format(Locale.US, "(%d)", selectedFiles));
        mSendBar.setEnabled(true);
    }

    @Override
    public void onClick(View v) {
        // Disables the clicked view until the posted runnable re-enables it, so a quick double tap
        // is not handled twice.
        v.setEnabled(false);
        v.post(new Runnable() {
            public void run() {
                v.setEnabled(true);
            }
        });
        switch (v.getId()) {
            case R.id.btn_cancel:
                unSelectAll();
                return;
            case R.id.search_btn_back:
                closeSearchView();
                return;
            case R.id.search_clear:
                if (mSearchTask != null) {
                    mSearchTask.cancel(true);
                    mSearchTask = null;
                }
                mSearchAdapter.clearList();
                // setText(null) also fires the text watcher, which cancels again and hides the
                // clear button while the overlay is open.
                mSearchEdit.setText(null);
                mSearchEdit.requestFocus();
                AppUtils.showSoftInput(this);
                return;
            case R.id.send_btn:
                AppUtils.hideSoftKey(this);
                // The keyboard is hidden first so it does not stay over the progress dialog and
                // share sheet.
                showIntentDialog();
                return;
            default:
                return;
        }
    }

    /**
     * Builds the share intent from the current selection; IntentDialog resolves its handlers off
     * the main thread.
     */
    private void showIntentDialog() {
        Intent intent = AppUtils.getShareIntent(this, mSelectedItems);
        new IntentDialog(this, intent).execute();
    }

    /**
     * Builds an unchecked FileItem from a File's length, name, modification time and absolute
     * path, with size and date also formatted for display.
     */
    private FileItem getFileItem(File file) {
        FileItem fileItem = new FileItem();
        fileItem.setSize(AppUtils.getReadableFileSize(file.length()));
        fileItem.setSizeValue(file.length());
        fileItem.setName(file.getName());
        fileItem.setLastModifiedValue(file.lastModified());
        fileItem.setLastModified(AppUtils.formatDate(file.lastModified()));
        fileItem.setFileType(AppUtils.getFileType(file.getAbsolutePath()));
        fileItem.setPath(file.getAbsolutePath());
        fileItem.setChecked(false);
        return fileItem;
    }

    /**
     * Appends matches to filteredList grouped as photos, then videos, then audio, after the apps
     * SearchTask already added; a null cursor adds nothing.
     */
    private void parseSearchCursor(Cursor cursor, List<FileItem> filteredList, String query) {
        List<FileItem> resultList;
        if (filteredList == null) {
            resultList = new ArrayList<>();
        } else {
            resultList = filteredList;
        }
        if (cursor == null) {
            return;
        }
        // The groups only collect items so that output order is by type; their labels are not used
        // here.
        SearchGroup photoGroup = new SearchGroup("Photos", IMAGE_MEDIA_TYPE, new ArrayList<>());
        SearchGroup videoGroup = new SearchGroup("Videos", VIDEO_MEDIA_TYPE, new ArrayList<>());
        SearchGroup musicGroup = new SearchGroup("Audio", AUDIO_MEDIA_TYPE, new ArrayList<>());
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                String title = cursor.getString(COL_TITLE_INDEX);
                String name = cursor.getString(COL_DISPLAY_NAME_INDEX);
                long size = cursor.getLong(COL_SIZE_INDEX);
                String path = cursor.getString(COL_DATA_INDEX);
                long lastModified = cursor.getLong(COL_DATE_MODIFIED_INDEX);
                int type = cursor.getInt(COL_MEDIA_TYPE);
                // A title match is shown under its title; otherwise the display name must match
                if (!TextUtils.isEmpty(title) && title.toLowerCase().contains(query.toLowerCase())) {
                    name = title;
                } else if (TextUtils.isEmpty(name) || !name.toLowerCase().contains(query.toLowerCase())) {
                    cursor.moveToNext();
                    continue;
                }
                FileItem fileItem;
                if (type == IMAGE_MEDIA_TYPE) {
                    fileItem = new PhotoItem();
                    ((PhotoItem) fileItem).setTitle(title);
                    fileItem.setFileType(IMAGE_MEDIA_TYPE);
                    photoGroup.getChilds().add(fileItem);
                } else if (type == VIDEO_MEDIA_TYPE) {
                    fileItem = new VideoItem();
                    ((VideoItem) fileItem).setTitle(title);
                    fileItem.setFileType(VIDEO_MEDIA_TYPE);
                    videoGroup.getChilds().add(fileItem);
                } else {
                    fileItem = new MusicItem();
                    ((MusicItem) fileItem).setTitle(title);
                    fileItem.setFileType(AUDIO_MEDIA_TYPE);
                    // The album id is looked up by file path; if the lookup fails, -1 stays and
                    // the art URI ends in "/-1".
                    long albumId = -1;
                    Uri albumArtUri = Uri.parse("content://media/external/audio/albumart");
                    Cursor albumCursor = null;
                    try {
                        albumCursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.Media.ALBUM_ID}, MediaStore.Audio.Media.DATA + "=?", new String[]{path}, null);
                        if (albumCursor != null) {
                            albumCursor.moveToFirst();
                            albumId = albumCursor.getInt(0);
                            albumCursor.close();
                        }
                    } catch (Exception ignored) {
                        if (albumCursor != null) {
                            albumCursor.close();
                        }
                    }
                    ((MusicItem) fileItem).setAlbumArtUri(ContentUris.withAppendedId(albumArtUri, albumId));
                    musicGroup.getChilds().add(fileItem);
                }
                // Fields shared by all three item kinds; every result starts unchecked until
                // SearchTask applies the current selection.
                fileItem.setSize(AppUtils.getReadableFileSize(size));
                fileItem.setSizeValue(size);
                fileItem.setName(name);
                fileItem.setLastModifiedValue(lastModified);
                fileItem.setLastModified(AppUtils.formatDate(lastModified));
                fileItem.setPath(path);
                fileItem.setChecked(false);
                cursor.moveToNext();
            }
        }
        // Appending group by group keeps photos before videos before audio regardless of cursor
        // order.
        if (photoGroup.getChilds().size() > 0) {
            resultList.addAll(photoGroup.getChilds());
        }
        if (videoGroup.getChilds().size() > 0) {
            resultList.addAll(videoGroup.getChilds());
        }
        if (musicGroup.getChilds().size() > 0) {
            resultList.addAll(musicGroup.getChilds());
        }
    }

    /**
     * Shows a non-cancelable progress dialog, resolves the share targets for the intent in the
     * background, then replaces the dialog with a bottom sheet of those targets.
     */
    private class IntentDialog extends AsyncTask<Void, Void, ArrayList<AppItem>> {
        Activity activity;
        Intent intent;
        private ProgressDialog progressDialog;

        IntentDialog(Activity activity, Intent intent) {
            this.activity = activity;
            this.intent = intent;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(this.activity);
            progressDialog.setMessage(this.activity.getString(R.string.pre_send_progress_loading));
            progressDialog.setCancelable(false);
            // Skips showing the dialog when the activity is already finishing.
            if (!isFinishing()) {
                progressDialog.show();
            }
        }

        @Override
        protected ArrayList<AppItem> doInBackground(Void... voids) {
            return AppUtils.getQueryIntentActivities(this.activity, this.intent);
        }

        @Override
        protected void onPostExecute(ArrayList<AppItem> result) {
            super.onPostExecute(result);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            Activity activity = this.activity;
            ShareBottomSheetDialog.show((AppCompatActivity) activity, activity.getString(R.string.share_with), result,
                    (dialog, which, shareItem) -> {
                        dialog.dismiss();
                        String packageName = shareItem.getPackageName();
                        if (!AppUtils.isAppInstalled(activity, packageName)) {
                            Toast.makeText(getApplicationContext(), activity.getString(R.string.app_not_installed), Toast.LENGTH_LONG).show();
                            return;
                        }
                        if (packageName.equals(getPackageName())) {
                            WifiShareFilesHelper filesHelper = new WifiShareFilesHelper(activity);
                            filesHelper.sendFilesWithNewTask(mSelectedItems);
                        } else {
                            intent.setPackage(packageName);
                            startActivity(intent);
                        }
                        mClearSelection = true;
                    });
        }
    }

    /**
     * One search for a fixed, already normalized query; every stage checks that the overlay is
     * open, the task is not cancelled and, except onPreExecute, that the box still holds the same
     * query.
     */
    private class SearchTask extends AsyncTask<Void, Void, List<FileItem>> {
        /**
         * A null query becomes an empty string so the later TextUtils.equals comparisons have a
         * value to compare.
         */
        private String mQuery = "";

        private SearchTask(String query) {
            mQuery = query;
            if (mQuery == null) {
                mQuery = "";
            }
        }

        @Override
        protected void onPreExecute() {
            // Shows the spinner only while the search is still wanted.
            if (mInSearchProcess && !isCancelled()) {
                mSearchAdapter.clearList();
                mSearchProgress.setVisibility(View.VISIBLE);
                mNoSearchItems.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        protected List<FileItem> doInBackground(Void... params) {
            ArrayList<FileItem> filteredList = new ArrayList<>();
            // Returns an empty list at once when the overlay closed, the task was cancelled or the
            // box text changed since the task was created.
            if (!mInSearchProcess || isCancelled() || !TextUtils.equals(mQuery, mSearchEdit.getText().toString().toLowerCase().trim())) {
                return filteredList;
            }
            for (AppItem app : ((AppsFragment) mPagerAdapter.getItem(APPS_TAB_INDEX)).getAppList()) {
                // Matches on the app name plus ".apk", so "Maps" becomes "maps.apk" and matches
                // "map" as well as "s.apk".
                if (app != null && !TextUtils.isEmpty(app.getName()) && app.getName().concat(".apk").toLowerCase().contains(mQuery)) {
                    filteredList.add(app);
                }
            }
            // The cursor is read by parseSearchCursor and then closed quietly here.
            Cursor cursor = AppUtils.searchAll(TabsContainer.this, mQuery, SEARCH_COLUMNS);
            parseSearchCursor(cursor, filteredList, mQuery);
            FileUtils.closeQuietly(cursor);
            return filteredList;
        }

        @Override
        protected void onPostExecute(List<FileItem> result) {
            // Checks again on the UI thread and drops the results when the query changed while the
            // background work ran.
            if (mInSearchProcess && !isCancelled() && TextUtils.equals(mQuery, mSearchEdit.getText().toString().toLowerCase().trim())) {
                mSearchProgress.setVisibility(View.INVISIBLE);
                if (result.isEmpty()) {
                    mNoSearchItems.setVisibility(View.VISIBLE);
                }
                // Marks each result checked when its path is already in the selection, so the list
                // shows the current selection.
                for (FileItem item : result) {
                    item.setChecked(mSelectedPaths.contains(item.getPath()));
                }
                mSearchAdapter.changeList(result);
            }
        }
    }
}
