/*
 * Shows audio items from an AudioLoader in two switchable views: a flat list sorted by album with
 * sticky headers, and an expandable list grouped by artist. The loader is started through the
 * activity's loader manager. Its result goes to onLoadingFinished, which marks each item checked
 * according to the host callback, rebuilds both adapters and reapplies the current tab. When the
 * host activity implements CallBack, it owns the selection: taps toggle the check there, and only
 * the tapped row's marker is updated here. mLoading is shared by the loader callbacks, selectTab
 * and onReselect, so tab changes and scroll-to-top are ignored while a load runs.
 */
package com.galvolix.sendo.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galvolix.sendo.R;
import com.galvolix.sendo.adapter.AudioExpandableListAdapter;
import com.galvolix.sendo.adapter.AudioListAdapter;
import com.galvolix.sendo.adapter.AudioStickyListAdapter;
import com.galvolix.sendo.data.loaders.AudioLoader;
import com.galvolix.sendo.model.FileItem;
import com.galvolix.sendo.model.MusicItem;
import com.galvolix.sendo.utils.AppUtils;
import com.galvolix.sendo.view.AnimatedExpandableListView;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AudioFragment extends BaseFragment implements View.OnClickListener{


    /**
     * Both initLoader and restartLoader use the same id, so a refresh replaces this fragment's
     * load rather than starting a second one.
     */
    private static final int Loader_ID = 4;
    /**
     * Tab indices; mCurrentTab holds one of them.
     */
    private static final int CATEGORY_TAB = 1;
    private static final int ALL_TAB = 0;

    @BindView(R.id.sticky_list_view)
    StickyListHeadersListView mStickyListView;

    @BindView(R.id.expandable_list)
    AnimatedExpandableListView mExpandableListView;

    @BindView(R.id.loading_container)
    RelativeLayout mLoadingContainer;

    @BindView(R.id.all_tab)
    FrameLayout mAllTab;

    @BindView(R.id.category_tab)
    FrameLayout mCategoryTab;

    @BindView(R.id.all_text_view)
    TextView mAllTextView;

    @BindView(R.id.category_text_view)
    TextView mCategoryTextView;

    @BindView(R.id.tv_no_audio)
    TextView mNoAudio;

    @BindView(R.id.simple_tabs_container)
    LinearLayout mTabsContainer;

    AudioExpandableListAdapter mAudioExpandableListAdapter;

    AudioStickyListAdapter mAudioStickyListAdapter;

    /**
     * True from onCreateLoader until onLoadFinished; while it is set, selectTab and onReselect
     * return without doing anything.
     */
    boolean mLoading;

    /**
     * Starts on ALL_TAB (0) and survives reloads, because onLoadingFinished passes it back to
     * selectTab.
     */
    int mCurrentTab = 0;

    /**
     * Set in onAttach only when the host implements CallBack, and cleared in onDetach; every use
     * checks it for null first.
     */
    CallBack mCallBack;

    /**
     * Callbacks that load the audio list and fill the adapters
     */
    private LoaderManager.LoaderCallbacks<List<MusicItem>> mLoadingCallback = new LoaderManager.LoaderCallbacks<List<MusicItem>>() {

        @Override
        public Loader<List<MusicItem>> onCreateLoader(int id, Bundle args) {
            // Set before the loader is returned, so a tab tap during the load is ignored by
            // selectTab.
            mLoading = true;
            return new AudioLoader(getActivity());
        }

        @Override
        public void onLoadFinished(Loader<List<MusicItem>> loader, List<MusicItem> data) {
            // Cleared before the isAdded check, so the flag does not stay set when a result
            // arrives after the fragment has left its activity.
            mLoading = false;
            if (!isAdded()) {
                return;
            }

            mLoadingContainer.setVisibility(View.INVISIBLE);
            onLoadingFinished(data);
        }

        @Override
        public void onLoaderReset(Loader<List<MusicItem>> loader) {
            if (!isAdded()) {
                return;
            }
            // Empties both adapters so they no longer show the reset loader's list.
            mAudioExpandableListAdapter.clear();
            mAudioStickyListAdapter.clear();
        }
    };

    /**
     * An item is checked only when a host exists and reports its path as checked; with no host,
     * every item is unchecked. The empty-list branch must run after selectTab, because selectTab
     * makes one list visible and would otherwise show it over the "no audio" text.
     */
    private void onLoadingFinished(List<MusicItem> data) {
        for(MusicItem musicItem: data){
            if (musicItem != null) {
                musicItem.setChecked(mCallBack != null && mCallBack.isFileChecked(musicItem.getPath()));
            }
        }
        // refreshSticky sorts data in place, so the artist grouping below receives the items in
        // album order.
        refreshSticky(data);

        refreshExpandableByArtist(data);

        selectTab(mCurrentTab);

        if(data.isEmpty()) {
            mNoAudio.setVisibility(View.VISIBLE);
            mStickyListView.setVisibility(View.INVISIBLE);
            mExpandableListView.setVisibility(View.INVISIBLE);
        } else {
            mNoAudio.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_audio, container, false);
        // Fills the @BindView fields; they are null until this runs.
        ButterKnife.bind(this, view);

        mStickyListView.setDrawingListUnderStickyHeader(false);
        mAllTab.setOnClickListener(this);
        mCategoryTab.setOnClickListener(this);
        // The second tab is labelled for artists, matching the grouping built in
        // refreshExpandableByArtist.
        mCategoryTextView.setText(getResources().getString(R.string.artist_tab));
        mNoAudio.setVisibility(View.INVISIBLE);

        // The spinner stays visible until onLoadFinished hides it.
        mLoadingContainer.setVisibility(View.VISIBLE);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initLoader reuses an existing loader with this id, so a recreated view gets the last
        // result again instead of starting a new load.
        if(getActivity() != null)
            getActivity().getSupportLoaderManager().initLoader(Loader_ID, null, mLoadingCallback);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // When the host does not implement CallBack, mCallBack stays null and taps change no
        // selection.
        if (context != null && context instanceof CallBack) {
            mCallBack = (CallBack) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallBack = null;
    }

    /**
     * lets the host finish when the user presses the back button
     */
    @Override
    public void onBackPressed() {
        if (mCallBack != null) mCallBack.onFinish();
    }

    @Override
    public void onRefresh() {
        if (!isAdded() || getActivity() == null) {
            return;
        }
        getActivity().getSupportLoaderManager().restartLoader(Loader_ID, null, mLoadingCallback);
    }

    @Override
    public void onReselect() {
        // Scrolls the visible list back to the top, but only when both lists are bound and no load
        // is in progress.
        if (!mLoading && mExpandableListView != null && mStickyListView != null) {
            // make sure we're not already loading
            if (mCurrentTab == CATEGORY_TAB) {
                // smoothScrollBy(0, 0) stops any running fling first. When the first visible
                // position is 12, which is at least 8, the list jumps straight to 0; at 5 it
                // scrolls there smoothly.
                mExpandableListView.smoothScrollBy(0, 0);
                if (mExpandableListView.getFirstVisiblePosition() >= 8) {
                    mExpandableListView.setSelection(0);
                } else {
                    mExpandableListView.smoothScrollToPosition(0);
                }
            } else {
                mStickyListView.smoothScrollBy(0, 0);
                if (mStickyListView.getFirstVisiblePosition() >= 8) {
                    mStickyListView.setSelection(0);
                } else {
                    mStickyListView.smoothScrollToPosition(0);
                }
            }
        }
    }

    @Override
    public void onMore() {
        //do nothing
    }


    @Override
    public void deselectAll() {
        // Only repaints; the check state itself comes from the items and the host.
        if (mAudioExpandableListAdapter != null) {
            mAudioExpandableListAdapter.notifyDataSetChanged();
            mAudioStickyListAdapter.notifyDataSetChanged();
        }
    }


    private void refreshSticky(List<MusicItem> list) {
        sortByAlbum(list);

        // The view has no adapter on the first load, nor when it was made anew (its fragment kept).
        if (mStickyListView.getAdapter() == null) {
            // Each adapter gets its own copy of the list, so later changes to data do not alter
            // what the adapter holds.
            mAudioStickyListAdapter = new AudioStickyListAdapter(getActivity(), new ArrayList<>(list));
            mStickyListView.setAdapter(mAudioStickyListAdapter);
        } else {
            mAudioStickyListAdapter.changeList(new ArrayList<>(list));
        }

        // The listener is set again after every refresh, whether the adapter is new or reused.
        mAudioStickyListAdapter.setOnItemClickListener(new OnItemClick() {
            @Override
            public void onClick(Object o, AudioListAdapter.ViewHolder viewHolder, int position) {
                if (o != null && getActivity() != null && mCallBack != null) {
                    // The host decides the new state, and only this row's marker is updated to
                    // match, without notifying the whole adapter.
                    boolean selected = mCallBack.toggleCheck((MusicItem) o);
                    viewHolder.mActive.setVisibility(selected? View.VISIBLE: View.GONE);
                }
            }

            @Override
            public void onLongClick(Object o, AudioListAdapter.ViewHolder viewHolder, int position) {

                // A long press opens the file in another app; when no activity can handle the
                // intent, the exception is caught and nothing happens.
                try {
                    startActivity(AppUtils.getPlayIntent(getActivity(), ((MusicItem) o).getPath()));
                } catch (ActivityNotFoundException e) {

                }
            }
        });
    }

    private void refreshExpandableByArtist(List<MusicItem> list) {
        // artists keeps first-seen order and map holds each artist's items. Given sorted items
        // with artists B, A, B, the groups are [B, A], with B holding the first and third items
        // and A the second.
        List<String> artists = new ArrayList<>();
        Map<String, List<MusicItem>> map = new HashMap<>();
        String artist;
        for (MusicItem musicItem : list) {
            artist = musicItem.getArtist();
            if (!artists.contains(artist)) {
                artists.add(artist);
                map.put(artist, new ArrayList<MusicItem>());
            }
            map.get(artist).add(musicItem);
        }

        // Same choice as in refreshSticky: create and set the adapter once, then swap its data on
        // later loads.
        if (mExpandableListView.getExpandableListAdapter() == null) {
            mAudioExpandableListAdapter = new AudioExpandableListAdapter(getActivity(), artists, map);
            mExpandableListView.setAdapter(mAudioExpandableListAdapter);
        } else {
            mAudioExpandableListAdapter.changeList(artists, map);
        }

        mAudioExpandableListAdapter.setChildItemClickListener(new OnChildItemClick() {
            @Override
            public void onChildClick(Object o, AudioExpandableListAdapter.ChildViewHolder viewHolder, int groupPosition, int childPosition) {
                // The item is looked up by its group and child positions rather than taken from o.
                MusicItem musicItem = mAudioExpandableListAdapter.getItem(groupPosition, childPosition);
                if (musicItem != null && getActivity() != null && mCallBack != null) {
                    boolean selected = mCallBack.toggleCheck(musicItem);

                    viewHolder.mActive.setVisibility(selected? View.VISIBLE: View.GONE);
                }
            }

            @Override
            public void onLongChildClick(Object o, AudioExpandableListAdapter.ChildViewHolder viewHolder, int groupPosition, int childPosition) {
                if (o == null) return;
                // A null item is ignored; otherwise a chooser titled "Open with" lets the user
                // pick the player.
                startActivity(Intent.createChooser(AppUtils.getPlayIntent(getActivity(),((MusicItem) o).getPath()), "Open with"));
            }
        });
    }

    @Override
    public void onSort(int sortType) {
        //do nothing
    }

    private void sortByAlbum(List<MusicItem> songs) {
        // Null and empty lists are left as they are.
        if (songs == null || songs.isEmpty()) return;

        Collections.sort(songs, new Comparator<MusicItem>() {
            @Override
            public int compare(MusicItem object1, MusicItem object2) {
                // String.compareTo is case-sensitive, so "Zed" sorts before "abc".
                // Collections.sort is stable, so songs on the same album keep their loader order.
                return object1.getAlbum().compareTo(object2.getAlbum());
            }
        });
    }

    @Override
    public int getSortType() {
        return 0; //not applicable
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
        // While loading or detached, the tap is dropped and mCurrentTab keeps its old value.
        if (mLoading || getActivity() == null) return;

        if (tab == CATEGORY_TAB) {
            //all tab unselected state
            mAllTextView.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.top_simple_tab_text_color));
            mAllTab.setBackgroundResource(R.drawable.left_radius_tab_bg);

            mCategoryTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.unselected_top_simple_tab));
            mCategoryTab.setBackgroundResource(R.drawable.right_radius_selected_tab);

            mStickyListView.setVisibility(View.INVISIBLE);
            mExpandableListView.setVisibility(View.VISIBLE);
            // Repaints the list being shown, so check changes made while it was hidden appear.
            mAudioExpandableListAdapter.notifyDataSetChanged();
        } else {

            //all tab selected state
            mAllTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.unselected_top_simple_tab));
            mAllTab.setBackgroundResource(R.drawable.left_radius_selected_tab);

            mCategoryTextView.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.top_simple_tab_text_color));
            mCategoryTab.setBackgroundResource(R.drawable.right_radius_tab_bg);

            mStickyListView.setVisibility(View.VISIBLE);
            mExpandableListView.setVisibility(View.INVISIBLE);
            mAudioStickyListAdapter.notifyDataSetChanged();
        }

        // Both tabs get the same alpha whichever one is selected.
        mAllTab.setAlpha(0.8f);
        mCategoryTab.setAlpha(0.8f);


        // Stored last, so a call ignored above leaves the previous tab to be reapplied after the
        // next load.
        mCurrentTab = tab;
    }

    /**
     * The adapters report taps to the fragment through these interfaces. Each method receives the
     * item and its row's view holder, so a single marker can be updated without a full refresh.
     */
    public interface OnChildItemClick {
        void onChildClick(Object o, AudioExpandableListAdapter.ChildViewHolder viewHolder, int groupPosition, int childPosition);
        void onLongChildClick(Object o, AudioExpandableListAdapter.ChildViewHolder viewHolder, int groupPosition, int childPosition);
    }

    public interface OnItemClick {
        void onClick(Object o, AudioListAdapter.ViewHolder viewHolder, int position);
        void onLongClick(Object o, AudioListAdapter.ViewHolder viewHolder, int position);
    }

    /**
     * Repaints only the adapter of the visible tab; the other list is repainted when selectTab
     * shows it.
     */
    public void checkItem(FileItem fileItem) {
        if(mCurrentTab == CATEGORY_TAB)
            mAudioExpandableListAdapter.notifyDataSetChanged();
        else
            mAudioStickyListAdapter.notifyDataSetChanged();
    }

    /**
     * Each call shifts the tabs container by one bottom-bar height, up when selectedCount > 0 and
     * down otherwise. With a 56 px bar and a margin of 0, a call with 3 gives 56 and a later call
     * with 0 gives 0 again. Because the margin is changed rather than set, calls are expected once
     * when the selection becomes non-empty and once when it empties. The layout params must be
     * FrameLayout.LayoutParams, or the cast fails.
     */
    public void notifyChange(int selectedCount) {
        if(!isAdded()) {
            return;
        }

        if(selectedCount > 0) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mTabsContainer.getLayoutParams();
            lp.bottomMargin += getResources().getDimensionPixelOffset(R.dimen.bottom_bar_height);
            mTabsContainer.setLayoutParams(lp);
        } else {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mTabsContainer.getLayoutParams();
            lp.bottomMargin -= getResources().getDimensionPixelOffset(R.dimen.bottom_bar_height);
            mTabsContainer.setLayoutParams(lp);
        }
    }
}
