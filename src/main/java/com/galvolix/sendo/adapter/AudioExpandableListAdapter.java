/*
 * Feeds an animated expandable list of audio tracks, grouped under title strings. Each group title
 * is a key into a map that holds that group's track list, so positions are turned into items by
 * first finding the title and then indexing into its list. Rows show the track name, album art and
 * a checked marker that depends on the context being a BaseFragment.CallBack. Clicks and long
 * clicks on a row go to the listener set by setChildItemClickListener, with the item and its
 * positions.
 */
package com.galvolix.sendo.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.galvolix.sendo.R;
import com.galvolix.sendo.fragment.AudioFragment;
import com.galvolix.sendo.fragment.BaseFragment;
import com.galvolix.sendo.model.MusicItem;
import com.galvolix.sendo.view.AnimatedExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AudioExpandableListAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<String> mGroupsTitles;
    private Map<String, List<MusicItem>> mItems;
    private AudioFragment.OnChildItemClick mChildItemClickListener;

    /**
     * Null inputs are replaced with empty collections, so later methods can use both fields
     * without null checks.
     */
    public AudioExpandableListAdapter(Context context, List<String> groupsTitles, Map<String, List<MusicItem>> items) {

        mContext = context;
        mInflater = LayoutInflater.from(context);
        mGroupsTitles = groupsTitles;
        mItems = items;

        if (mItems == null) {
            mItems = new HashMap<>();
        }

        if (mGroupsTitles == null) {
            mGroupsTitles = new ArrayList<>();
        }
    }

    /**
     * Row views are reused through the holder kept in the view's tag, and are filled from scratch
     * each time.
     */
    @Override
    public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {

        ChildViewHolder holder;

        if (view == null) {
            view = mInflater.inflate(R.layout.audio_item, parent, false);
            holder = new ChildViewHolder(view);
            view.setTag(holder);

        } else {
            holder = (ChildViewHolder) view.getTag();
        }

        holder.bind(groupPosition, childPosition);

        return view;
    }

    /**
     * The count comes from the list stored under the group's title; an out-of-range group gives 0.
     */
    @Override
    public int getRealChildrenCount(int groupPosition) {
        if (groupPosition >= 0 && groupPosition < mGroupsTitles.size()) {
            return mItems.get(mGroupsTitles.get(groupPosition)).size();
        }
        return 0;
    }

    @Override
    public int getGroupCount() {
        return mGroupsTitles.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        if (groupPosition >= 0 && groupPosition < mGroupsTitles.size()) {
            return mGroupsTitles.get(groupPosition);
        }
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Both positions are range-checked, and null comes back instead of an exception.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if (groupPosition >= 0 && groupPosition < mGroupsTitles.size()) {
            List<MusicItem> items = mItems.get(mGroupsTitles.get(groupPosition));
            if (childPosition >= 0 && childPosition < items.size()) {
                return mItems.get(mGroupsTitles.get(groupPosition)).get(childPosition);
            }
        }
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are positions inside their own group, so they repeat across groups.
        // hasStableIds reports false to match.
        return childPosition;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {

        GroupViewHolder holder;

        if (view == null) {
            view = mInflater.inflate(R.layout.audio_expandable_group_item, parent, false);
            holder = new GroupViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (GroupViewHolder) view.getTag();
        }

        holder.mGroupTitle.setText((String) getGroup(groupPosition));

        return view;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * The new collections are kept by reference, not copied, and nulls become empty collections as
     * in the constructor.
     */
    public void changeList(List<String> titles, Map<String, List<MusicItem>> items){
        mGroupsTitles = titles;
        mItems = items;

        if (mItems == null) {
            mItems = new HashMap<>();
        }

        if (mGroupsTitles == null) {
            mGroupsTitles = new ArrayList<>();
        }

        notifyDataSetChanged();
    }

    /**
     * Because the collections are held by reference, this also empties the ones the caller passed
     * in.
     */
    public void clear() {
        mItems.clear();
        mGroupsTitles.clear();
        notifyDataSetChanged();
    }

    public MusicItem getItem(int groupPosition, int childPosition) {
        return (MusicItem) getChild(groupPosition, childPosition);
    }

    public void setChildItemClickListener(AudioFragment.OnChildItemClick listener) {
        mChildItemClickListener = listener;
    }

    private class GroupViewHolder {

        TextView mGroupTitle;
        FrameLayout group;

        GroupViewHolder(View view) {
            mGroupTitle = view.findViewById(R.id.groupTitle);
            group = view.findViewById(R.id.group);
        }
    }

    public class ChildViewHolder {

        @BindView(R.id.active)
        public View mActive;
        @BindView(R.id.photo)
        ImageView mAlbumArt;
        @BindView(R.id.tv_audio_title)
        TextView mTitle;

        View mView;

        ChildViewHolder(View view) {
            ButterKnife.bind(this, view);
            mView = view;
        }

        /**
         * Rows whose positions do not resolve to an item are left unchanged.
         */
        public void bind(final int groupPosition, final int childPosition) {

            final MusicItem item = (MusicItem) getChild(groupPosition, childPosition);

            if (item == null) {
                return;
            }

            // Falls back to the track title when the name is null or empty.
            mTitle.setText(!TextUtils.isEmpty(item.getName()) ? item.getName() : item.getTitle());

            // The cast has no check, so the context must implement BaseFragment.CallBack or this
            // throws.
            boolean isChecked = ((BaseFragment.CallBack)mContext).isFileChecked(item.getPath());
            mActive.setVisibility(isChecked ? View.VISIBLE : View.GONE);

            Glide.with(mContext)
                    .load(item.getAlbumArtUri())
                    .placeholder(R.drawable.audio_icon)
                    .error(R.drawable.audio_icon)
                    .into(mAlbumArt);

            // The long click is reported as consumed only when a listener is set, so without one
            // it goes on to the list's own long-click handling.
            mView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (mChildItemClickListener != null) {
                        mChildItemClickListener.onLongChildClick(item, ChildViewHolder.this, groupPosition, childPosition);
                        return true;
                    }
                    return false;
                }
            });

            // Both listeners are set again on every bind so the captured item and positions match
            // the row's current content.
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mChildItemClickListener != null) {
                        mChildItemClickListener.onChildClick(item, ChildViewHolder.this, groupPosition, childPosition);
                    }
                }
            });
        }
    }
}
