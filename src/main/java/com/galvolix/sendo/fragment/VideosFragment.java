/*
 * Shows the device's videos in a list with sticky headers, loading them in the background through
 * a loader. When the loader delivers, the items get their checked state back from the host, are
 * sorted by bucket name and are handed to the adapter as a copy. The host activity is captured as
 * a BaseFragment.CallBack in onAttach and released in onDetach. Taps toggle selection through that
 * host, and long presses open a chooser to play the video. The loader starts in onActivityCreated,
 * and onRefresh restarts it.
 */
package com.galvolix.sendo.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galvolix.sendo.R;
import com.galvolix.sendo.adapter.VideosStickyListAdapter;
import com.galvolix.sendo.data.loaders.VideosLoader;
import com.galvolix.sendo.model.FileItem;
import com.galvolix.sendo.model.VideoItem;
import com.galvolix.sendo.utils.AppUtils;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class VideosFragment extends BaseFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Both initLoader and restartLoader use this ID on the activity's loader manager, so no other
     * loader on that manager may use the same ID.
     */
    private static final int Loader_ID = 3;
    @BindView(R.id.sticky_list_view)
    StickyListHeadersListView mStickyListHeadersListView;
    @BindView(R.id.loading_container)
    RelativeLayout mLoadingContainer;
    @BindView(R.id.tv_no_videos)
    TextView mNoVideos;
    CallBack mCallBack;
    VideosStickyListAdapter mAdapter;
    /**
     * True from loader creation until results arrive; onReselect does nothing while it is set.
     */
    boolean mLoading;

    private LoaderManager.LoaderCallbacks<List<VideoItem>> mLoadingCallback = new LoaderManager.LoaderCallbacks<List<VideoItem>>() {
        @Override
        public Loader<List<VideoItem>> onCreateLoader(int id, Bundle args) {
            mLoading = true;
            return new VideosLoader(getActivity());
        }

        @Override
        public void onLoadFinished(Loader<List<VideoItem>> loader, List<VideoItem> data) {
            mLoading = false;
            // Results can arrive after the fragment has left its activity, and then the views and
            // host must not be touched; the flag above is still cleared first.
            if (!isAdded()) {
                return;
            }
            mLoadingContainer.setVisibility(View.INVISIBLE);
            onLoadingFinished(data);
        }

        @Override
        public void onLoaderReset(Loader<List<VideoItem>> loader) {
            if (!isAdded()) {
                return;
            }
            mAdapter.clear();
        }
    };

    private void onLoadingFinished(List<VideoItem> data) {
        if (!isAdded()) {
            return;
        }

        // Restore the checked state of items already selected by the host
        for (VideoItem item : data) {
            if (item != null) {
                // With no host attached, every item ends up unchecked.
                item.setChecked(mCallBack != null && mCallBack.isFileChecked(item.getPath()));
            }
        }

        // Sorts the loader's list in place before it is copied, so items with equal bucket names
        // sit next to each other: buckets Camera, Download, Camera become Camera, Camera,
        // Download.
        sortByBucketName(data);
        refreshSticky(data);

        // An empty result shows the "no videos" text; the list's own visibility is left as it was.
        if (data.size() > 0) {
            mStickyListHeadersListView.setVisibility(View.VISIBLE);
            mNoVideos.setVisibility(View.INVISIBLE);
        } else {
            mNoVideos.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_videos, container, false);
        // Fills the three @BindView fields, so it must run before any of them is used below.
        ButterKnife.bind(this, view);


        mStickyListHeadersListView.setAreHeadersSticky(true);
        mStickyListHeadersListView.setDrawingListUnderStickyHeader(false);
        mStickyListHeadersListView.setOnItemClickListener(this);
        mStickyListHeadersListView.setOnItemLongClickListener(this);

        // The loading panel stays up until onLoadFinished hides it.
        mLoadingContainer.setVisibility(View.VISIBLE);
        mNoVideos.setVisibility(View.INVISIBLE);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() != null) {
            // initLoader reuses a loader that already exists under this ID, so after a
            // configuration change its last result is delivered again instead of being reloaded.
            getActivity().getSupportLoaderManager().initLoader(Loader_ID, null, mLoadingCallback);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context != null) {
            // Only a host that implements CallBack gets selection; otherwise mCallBack stays null
            // and taps change nothing.
            if (context instanceof BaseFragment.CallBack) {
                mCallBack = (BaseFragment.CallBack) context;
            }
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

    @Override
    public void onRefresh() {
        if (isAdded() && getActivity() != null) {
            // restartLoader replaces the loader, so onCreateLoader runs again and sets mLoading
            // until the new results arrive.
            getActivity().getSupportLoaderManager().restartLoader(Loader_ID, null, mLoadingCallback);
        }
    }

    @Override
    public void onReselect() {
        if (!mLoading) {
            if (mStickyListHeadersListView != null) {
                // Stops any fling still in progress before the jump below.
                mStickyListHeadersListView.smoothScrollBy(0, 0);
                // When 8 or more rows down, it jumps straight to the top; nearer than that, it
                // animates the scroll.
                if (mStickyListHeadersListView.getFirstVisiblePosition() >= 8) {
                    mStickyListHeadersListView.setSelection(0);
                } else {
                    mStickyListHeadersListView.smoothScrollToPosition(0);
                }
            }
        }
    }

    @Override
    public void onSort(int sortType) {

    }

    @Override
    public void deselectAll() {
        // No item flags are changed here; the adapter is only asked to redraw.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public int getSortType() {
        return 0;
    }

    @Override
    public void onMore() {

    }

    private void refreshSticky(List<VideoItem> videos) {
        // The first result creates the adapter, and later ones swap its list. A copy is passed in
        // each case, so later sorting of the loader's list does not reach it.
        if (mStickyListHeadersListView.getAdapter() == null) {
            mAdapter = new VideosStickyListAdapter(getActivity(), new ArrayList<>(videos));
            mStickyListHeadersListView.setAdapter(mAdapter);
        } else {
            mAdapter.changeList(new ArrayList<>(videos));
        }
    }

    private void sortByBucketName(List<VideoItem> data) {
        Collections.sort(data, new Comparator<VideoItem>() {
            @Override
            public int compare(VideoItem o1, VideoItem o2) {
                // Plain String order is case-sensitive: "Zoo" sorts before "alpha".
                return o1.getBucketDisplayName().compareTo(o2.getBucketDisplayName());
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FileItem item = (FileItem) mAdapter.getItem(position);
        if (item == null)
            return;

        if (mCallBack != null) {
            // toggleCheck returns the new state, and only the tapped row's overlay is updated
            // instead of redrawing the whole list.
            boolean checked = mCallBack.toggleCheck(item);
            LinearLayout active = view.findViewById(R.id.active);
            active.setVisibility(checked ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        FileItem item = (FileItem) mAdapter.getItem(position);
        if (item == null)
            return false;

        // Returning true consumes the long press, so no tap follows it.
        startActivity(Intent.createChooser(AppUtils.getPlayIntent(getActivity(), item.getPath()), "Open with"));
        return true;
    }

    public void checkItem(FileItem item) {
        mAdapter.notifyDataSetChanged();
    }
}
