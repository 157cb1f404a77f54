/*
 * Shows the device's photos in two tabs: a grid of all photos, and a list of buckets where tapping
 * one opens a second grid scrolled to that bucket. A loader on the activity's LoaderManager
 * delivers the photos to onLoadingFinished. That method marks each photo as checked through the
 * host CallBack, puts the "camera" bucket first and the rest in bucket-name order, and feeds the
 * category adapter and one sticky adapter that both grids share. selectTab switches which of the
 * three views is visible. Taps toggle a photo's selection through CallBack, and long presses open
 * the photo in another app.
 */
package com.galvolix.sendo.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galvolix.sendo.R;
import com.galvolix.sendo.adapter.PhotosCategoryAdapter;
import com.galvolix.sendo.adapter.PhotosStickyGridAdapter;
import com.galvolix.sendo.constant.AppConstants;
import com.galvolix.sendo.data.loaders.PhotosLoader;
import com.galvolix.sendo.model.FileItem;
import com.galvolix.sendo.model.PhotoItem;
import com.galvolix.sendo.utils.AppUtils;
import com.galvolix.sendo.view.stickygridheaders.StickyGridHeadersGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Requires ButterKnife binding in onCreateView before any bound view is used; the host activity
 * should implement CallBack for selection and back navigation to work.
 */
public class PhotosFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

    /**
     * The loader is registered on the activity's LoaderManager, so this ID must not collide with
     * other loaders in that activity.
     */
    private static final int Loader_ID = 2;
    // Two tabs
    private static final int ALL_TAB = 0;
    private static final int CATEGORY_TAB = 1;

    @BindView(R.id.sticky_grid_view)
    StickyGridHeadersGridView mStickyGridHeadersGridView;
    @BindView(R.id.sticky_grid_category_expanding)
    StickyGridHeadersGridView mStickyGridHeaderCategoryExpanding;
    @BindView(R.id.category_list)
    ListView mCategoryList;
    @BindView(R.id.loading_container)
    RelativeLayout mLoadingContainer;
    @BindView(R.id.tv_no_photos)
    TextView mNoPhotos;
    // top tabs
    @BindView(R.id.simple_tabs_container)
    LinearLayout mTabs;
    // top tabs outside selectable containers
    @BindView(R.id.all_tab)
    FrameLayout mAllTab;
    @BindView(R.id.category_tab)
    FrameLayout mCategoryTab;
    // top tabs text views
    @BindView(R.id.all_text_view)
    TextView mAllTextView;
    @BindView(R.id.category_text_view)
    TextView mCategoryTextView;
    /**
     * A single instance is set on both grids by refreshSticky, so check-mark redraws reach both.
     */
    PhotosStickyGridAdapter mStickyAdapter;
    PhotosCategoryAdapter mCategoryAdapter;
    CallBack mCallBack;
    /**
     * Holds ALL_TAB or CATEGORY_TAB; it lives on the fragment, so it outlasts a recreated view and
     * is reapplied after each load.
     */
    int mCurrentTab = 0;

    // Whether it is currently refreshing the list
    private boolean mLoading;
    private boolean mGridInitiated = false;

    /**
     * Loader results may arrive after the view is gone; each callback checks isAdded before
     * touching views.
     */
    private LoaderManager.LoaderCallbacks<List<PhotoItem>> mLoadingCallback
            = new LoaderManager.LoaderCallbacks<List<PhotoItem>>() {
        @Override
        public Loader<List<PhotoItem>> onCreateLoader(int id, Bundle args) {
            // Set while a load runs so selectTab and onReselect ignore input until the lists are
            // rebuilt.
            mLoading = true;
            return new PhotosLoader(getActivity());
        }

        @Override
        public void onLoadFinished(Loader<List<PhotoItem>> loader, List<PhotoItem> photoItems) {
            // Cleared before the isAdded check so a result that arrives while detached still
            // unblocks later tab switches.
            mLoading = false;
            if (!isAdded()) {
                return;
            }

            mLoadingContainer.setVisibility(View.INVISIBLE);
            onLoadingFinished(photoItems);
        }

        @Override
        public void onLoaderReset(Loader<List<PhotoItem>> loader) {
            if (!isAdded()){
                return;
            }

            mStickyAdapter.clear();
            mCategoryAdapter.clear();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_photos, container, false);
        ButterKnife.bind(this, rootView);

        // Both tab containers share onClick, which picks the tab by view ID.
        mAllTab.setOnClickListener(this);
        mCategoryTab.setOnClickListener(this);

        mStickyGridHeadersGridView.setOnItemClickListener(this);
        mStickyGridHeaderCategoryExpanding.setOnItemClickListener(this);
        mStickyGridHeaderCategoryExpanding.setOnItemLongClickListener(this);
        mStickyGridHeadersGridView.setOnItemLongClickListener(this);

        mLoadingContainer.setVisibility(View.VISIBLE);
        mNoPhotos.setVisibility(View.GONE);
        // Each new view gets the grid setup on its first load.
        mGridInitiated = false;
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getActivity() != null) {
            // initLoader reuses an existing loader with this ID and redelivers its last result, so
            // a recreated view is refilled without querying again.
            getActivity().getSupportLoaderManager().initLoader(Loader_ID, null, mLoadingCallback);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A host that does not implement CallBack leaves mCallBack null, and selection and back
        // handling are then skipped.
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
    public void onMore() {
    }

    @Override
    public void onSort(int sort) {
    }

    @Override
    public int getSortType() {
        return 0;
    }

    @Override
    public void onBackPressed() {
        // True only while a bucket is open in the expanded grid under the category tab.
        boolean showCategoryList =
                (mCurrentTab == CATEGORY_TAB && mStickyGridHeaderCategoryExpanding.getVisibility()
                        == View.VISIBLE);

        // An expanded category goes back to the category list
        if (showCategoryList) {
            // Reapplying the category tab hides the expanded grid and shows the bucket list again.
            selectTab(mCurrentTab);
        } else {
            if (mCallBack != null) {
                mCallBack.onFinish();
            }
        }
    }

    private void InitializeGridLayout() {
        if (getActivity() == null){
            return;
        }
        // Four dp in pixels, used for padding, gaps and the column width sum.
        float spacing = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                getResources().getDisplayMetrics());
        int horizontalSpacing = (int) spacing;
        int numColumns = AppConstants.PHOTO_STICKY_GRID_NUM_OF_COLUMNS;
        // Splits the screen width, less four gaps, into three equal columns; for example, at a
        // 2.75 density the gap is 11 px, so a 1080 px screen gives (1080 - 44) / 3 = 345 px per
        // column.
        int width =
                (int) ((AppUtils.getScreenWidth(getActivity()) - (4 * spacing))
                        / 3);
        mStickyGridHeadersGridView.setNumColumns(numColumns);
        mStickyGridHeaderCategoryExpanding.setNumColumns(numColumns);
        mStickyGridHeadersGridView.setColumnWidth(width);
        mStickyGridHeaderCategoryExpanding.setColumnWidth(width);
        mStickyGridHeadersGridView.setStretchMode(GridView.NO_STRETCH);
        mStickyGridHeaderCategoryExpanding.setStretchMode(GridView.NO_STRETCH);

        // The bottom padding equals the footer height so the last row can scroll clear of the
        // footer.
        mStickyGridHeadersGridView.setPadding(horizontalSpacing, horizontalSpacing,
                horizontalSpacing, (int) getResources().getDimension(R.dimen.footer_height));
        mStickyGridHeaderCategoryExpanding.setPadding(horizontalSpacing, horizontalSpacing,
                horizontalSpacing, (int) getResources().getDimension(R.dimen.footer_height));

        mStickyGridHeadersGridView.setHorizontalSpacing(horizontalSpacing);
        mStickyGridHeaderCategoryExpanding.setHorizontalSpacing(horizontalSpacing);

        mStickyGridHeadersGridView.setVerticalSpacing(horizontalSpacing);
        mStickyGridHeaderCategoryExpanding.setVerticalSpacing(horizontalSpacing);

        mCategoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Finds the bucket's first grid position by giving each earlier bucket its photo
                // count rounded up to whole rows of three, plus three slots per earlier bucket.
                // For example, with buckets of 5 and 2 photos, tapping the third gives 6 + 3 + 3 *
                // 2 = 15.
                int selectFirstPosition = 0;
                for (int i = 0; i < position; i++) {
                    selectFirstPosition +=
                            (int) Math.ceil(mCategoryAdapter.getList(i).size() / 3.0) * 3;
                }

                mStickyGridHeaderCategoryExpanding.setSelection(selectFirstPosition + 3 * position);
                mStickyGridHeaderCategoryExpanding.setVisibility(View.VISIBLE);
                mCategoryList.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public void onRefresh() {
        if (isAdded() && getActivity() != null) {
            // restartLoader drops the current loader and queries again; onLoadFinished then
            // rebuilds both adapters.
            getActivity().getSupportLoaderManager()
                    .restartLoader(Loader_ID, null, mLoadingCallback);
        }
    }

    @Override
    public void onReselect() {
        if (mLoading) {
            return;
        }

        // Picks whichever list is showing now: the bucket list, the expanded grid, or the
        // all-photos grid.
        AbsListView listView;
        if (mCurrentTab == CATEGORY_TAB) {
            if (mCategoryList != null && mCategoryList.getVisibility() == View.VISIBLE) {
                listView = mCategoryList;
            } else {
                listView = mStickyGridHeaderCategoryExpanding;
            }
        } else {
            listView = mStickyGridHeadersGridView;
        }

        if (listView == null) {
            return;
        }

        listView.smoothScrollBy(0, 0); // stop current movement
        // Past the eighth item it jumps straight to the top instead of animating a long scroll.
        if (listView.getFirstVisiblePosition() >= 8){
            listView.setSelection(0);
        } else {
            listView.smoothScrollToPosition(0);
        }
    }

    @Override
    public void deselectAll() {
        if (mStickyAdapter != null) {
            // Redraws the grid cells so their check marks follow the current checked state.
            mStickyAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.all_tab:
                selectTab(ALL_TAB);
                break;

            case R.id.category_tab:
                selectTab(CATEGORY_TAB);
                break;
        }

    }

    private void selectTab(int tab) {
        // No-op while loading, so the views are not switched before adapters are refilled.
        if (mLoading || getActivity() == null) {
            return;
        }

        // selected category tab
        if (tab == CATEGORY_TAB) {
            // For the category tab, the "all" label gets its state-list color and the category
            // label a fixed color; the all-tab branch swaps them.
            mAllTextView.setTextColor(ContextCompat
                    .getColorStateList(getActivity(), R.color.top_simple_tab_text_color));
            mAllTab.setBackgroundResource(R.drawable.left_radius_tab_bg);
            mCategoryTextView
                    .setTextColor(ContextCompat.getColor(getActivity(), R.color.unselected_top_simple_tab));
            mCategoryTab.setBackgroundResource(R.drawable.right_radius_selected_tab);
            mStickyGridHeadersGridView.setVisibility(View.INVISIBLE);
            mCategoryList.setVisibility(View.VISIBLE);
            mStickyGridHeaderCategoryExpanding.setVisibility(View.INVISIBLE);
        } else {
            // fallback to default tab
            mAllTextView
                    .setTextColor(ContextCompat.getColor(getActivity(), R.color.unselected_top_simple_tab));
            mAllTab.setBackgroundResource(R.drawable.left_radius_selected_tab);
            mCategoryTextView.setTextColor(ContextCompat
                    .getColorStateList(getActivity(), R.color.top_simple_tab_text_color));
            mCategoryTab.setBackgroundResource(R.drawable.right_radius_tab_bg);
            mStickyGridHeadersGridView.setVisibility(View.VISIBLE);
            mCategoryList.setVisibility(View.INVISIBLE);
            mStickyGridHeaderCategoryExpanding.setVisibility(View.INVISIBLE);
        }

        mAllTab.setAlpha(0.8f);
        mCategoryTab.setAlpha(0.8f);

        // Rebinds the shared grid so cells reflect any checked changes made while hidden.
        mStickyAdapter.notifyDataSetChanged();
        // Updated last, so callers can read the previous tab before the switch.
        mCurrentTab = tab;
    }

    private void onLoadingFinished(List<PhotoItem> list) {
        // Grid layout and the category click listener are set up once per view, on its first load,
        // not on every refresh.
        if (!mGridInitiated) {
            mGridInitiated = true;
            mStickyGridHeadersGridView.setAreHeadersSticky(false);
            mStickyGridHeaderCategoryExpanding.setAreHeadersSticky(false);

            InitializeGridLayout();
        }

        // Initialize checked files
        for (PhotoItem photoItem : list) {
            if (photoItem == null) {
                continue;
            }

            // The checked state comes from the host on each load, so selections survive a refresh;
            // without a CallBack every photo starts unchecked.
            boolean isChecked = mCallBack != null && mCallBack.isFileChecked(photoItem.getPath());
            photoItem.setChecked(isChecked);
        }

        // Camera photos first, the rest sorted by bucket name
        ArrayList<PhotoItem> sortedList = new ArrayList<>();
        ArrayList<PhotoItem> cameraList = new ArrayList<>();
        for (PhotoItem photoItem : list) {
            // The match ignores case, so "Camera" also counts; camera photos keep the loader's
            // order.
            if ("camera".equalsIgnoreCase(photoItem.getBucketDisplayName())) {
                cameraList.add(photoItem);
            } else {
                sortedList.add(photoItem);
            }
        }

        sortByBucketName(sortedList);
        if (!cameraList.isEmpty()) {
            // Camera photos go in front of the sorted rest, so the camera bucket also heads the
            // category list.
            sortedList.addAll(0, cameraList);
        }

        // Categories are built before the grid, and both read the same ordered list, so bucket
        // order matches between them.
        refreshCategories(sortedList);
        refreshSticky(sortedList);

        // Read before selectTab, which hides the expanded grid, so an open bucket can be shown
        // again afterward.
        boolean showCategoryList =
                (mCurrentTab == CATEGORY_TAB && mStickyGridHeaderCategoryExpanding.getVisibility()
                        == View.VISIBLE);

        // re-select current tab
        selectTab(mCurrentTab);

        // restore previous state
        if (showCategoryList) {
            mCategoryList.setVisibility(View.INVISIBLE);
            mStickyGridHeaderCategoryExpanding.setVisibility(View.VISIBLE);
        }

        // An empty result hides all three lists, so the message is the only content shown.
        if (list.isEmpty()) {
            mNoPhotos.setVisibility(View.VISIBLE);
            mStickyGridHeaderCategoryExpanding.setVisibility(View.INVISIBLE);
            mStickyGridHeadersGridView.setVisibility(View.INVISIBLE);
            mCategoryList.setVisibility(View.INVISIBLE);
        } else {
            mNoPhotos.setVisibility(View.INVISIBLE);
        }
    }

    private void refreshSticky(ArrayList<PhotoItem> list) {
        // The grid has no adapter on the first load, nor when it was made anew (its fragment kept).
        if (mStickyGridHeadersGridView.getAdapter() == null) {
            mStickyAdapter = new PhotosStickyGridAdapter(getActivity(), list);
            mStickyGridHeadersGridView.setAdapter(mStickyAdapter);
            mStickyGridHeaderCategoryExpanding.setAdapter(mStickyAdapter);
        } else {
            // Reuses the adapter the grids already hold and swaps in the new photos.
            mStickyAdapter.changeList(list);
        }
    }

    private void refreshCategories(ArrayList<PhotoItem> list) {
        // Bucket names in first-seen order, which follows the input list, so names appear in the
        // same order as the photo list.
        ArrayList<String> categoryName = new ArrayList<>();
        Map<String, ArrayList<PhotoItem>> subItemMap = new HashMap<>();
        for (PhotoItem photoItem : list) {
            String bucketName = photoItem.getBucketDisplayName();
            // ArrayList.contains scans the whole list, so each new photo costs one pass over the
            // names seen so far.
            if (!categoryName.contains(bucketName)) {
                categoryName.add(bucketName);
                subItemMap.put(bucketName, new ArrayList<PhotoItem>());
            }

            ArrayList<PhotoItem> photoItems = subItemMap.get(bucketName);
            photoItems.add(photoItem);
        }

        if (mCategoryList.getAdapter() == null) {
            mCategoryAdapter =
                    new PhotosCategoryAdapter(getActivity(), categoryName, subItemMap);
            mCategoryList.setAdapter(mCategoryAdapter);
        } else {
            mCategoryAdapter.changeList(categoryName, subItemMap);
        }
    }

    /*
     * sort by bucket_display_name ASC
     * */
    private void sortByBucketName(ArrayList<PhotoItem> list) {
        if (list == null || list.size() < 2) {
            return;
        }

        Collections.sort(list, new Comparator<PhotoItem>() {
            @Override
            public int compare(PhotoItem o1, PhotoItem o2) {
                // Null items and null or empty names compare as "", so they sort first; compareTo
                // is case-sensitive, so capitalized names come before lowercase ones.
                String s1 = o1 != null ? o1.getBucketDisplayName() : "";
                String s2 = o2 != null ? o2.getBucketDisplayName() : "";
                s1 = TextUtils.isEmpty(s1) ? "" : s1;
                s2 = TextUtils.isEmpty(s2) ? "" : s2;
                return s1.compareTo(s2);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Both grids use mStickyAdapter, so the position resolves the same way whichever grid was
        // tapped.
        FileItem fileItem = (FileItem) mStickyAdapter.getItem(position);
        if (fileItem == null) {
            return;
        }

        LinearLayout active = view.findViewById(R.id.active);
        if (mCallBack != null) {
            // The host decides the new state; the overlay in the tapped cell is updated at once,
            // without redrawing the grid.
            boolean isChecked = mCallBack.toggleCheck(fileItem);
            active.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        }
    }

    public void notifyChange(int selectedCount) {
        if (!isAdded()) {
            return;
        }

        // A positive count raises the tab bar by the bottom bar height, and zero lowers it; each
        // call changes the current margin by that amount.
        if (selectedCount > 0) {
            FrameLayout.LayoutParams layoutParams =
                    (FrameLayout.LayoutParams) mTabs.getLayoutParams();
            layoutParams.bottomMargin += getResources().getDimensionPixelOffset(R.dimen.bottom_bar_height);
            mTabs.setLayoutParams(layoutParams);
        } else {
            FrameLayout.LayoutParams layoutParams =
                    (FrameLayout.LayoutParams) mTabs.getLayoutParams();
            layoutParams.bottomMargin -= getResources().getDimensionPixelOffset(R.dimen.bottom_bar_height);
            mTabs.setLayoutParams(layoutParams);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        FileItem fileItem = (FileItem) mStickyAdapter.getItem(position);
        if (fileItem != null) {
            Intent intent = AppUtils.getPlayIntent(getActivity(), fileItem.getPath());
            startActivity(Intent.createChooser(intent, "Open with"));
        }
        // Returning true consumes the long press so no normal item click follows.
        return true;
    }

    public void checkItem(FileItem photoItem) {
        // Redraws both grids through the shared adapter so check marks match the host's state.
        mStickyAdapter.notifyDataSetChanged();
    }
}
