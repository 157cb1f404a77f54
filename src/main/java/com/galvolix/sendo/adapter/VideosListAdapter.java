/*
 * Supplies video rows to an AdapterView through BaseAdapter. Each row is inflated once, its
 * ViewHolder is stored in the view's tag, and the holder is reused when the view is recycled. bind
 * fills the thumbnail, size, duration, title and a checked marker. The adapter holds the list
 * reference directly, so changeList, clear and resetItems replace or change it and then tell
 * observers to redraw. The checked marker is read from the Context, which is cast to
 * BaseFragment.CallBack.
 */
package com.galvolix.sendo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.galvolix.sendo.R;
import com.galvolix.sendo.fragment.BaseFragment;
import com.galvolix.sendo.model.VideoItem;
import com.galvolix.sendo.utils.AppUtils;

import java.util.ArrayList;

public class VideosListAdapter extends BaseAdapter {

    private ArrayList<VideoItem> mItems;
    private Context mContext;

    /**
     * Package-private constructor. A null list is replaced by an empty one, so getCount and
     * getItem never see null.
     */
    VideosListAdapter(Context context, ArrayList<VideoItem> items) {
        this.mContext = context;
        this.mItems = items;

        if (mItems == null) {
            mItems = new ArrayList<>();
        }
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        // An out-of-range position gives null, and bind ignores null, so a recycled row would keep
        // its old content.
        if (position < 0 || position >= mItems.size()) {
            return null;
        }
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.video_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // A recycled row already carries its holder in the tag set when it was created.
            holder = (ViewHolder) convertView.getTag();
        }
        holder.bind((VideoItem) getItem(position));
        return convertView;
    }

    /**
     * Returns the live list rather than a copy; changes made through it show only after a notify
     * call.
     */
    public ArrayList<VideoItem> getList() {
        return mItems;
    }

    /**
     * Clears the flag on each item. The marker drawn in bind comes from the CallBack, not from
     * this flag.
     */
    public void resetItems() {
        for (VideoItem videoItem : getList()) {
            videoItem.setChecked(false);
        }
        notifyDataSetChanged();
    }

    /**
     * Like the constructor, this replaces a null list with an empty one.
     */
    public void changeList(ArrayList<VideoItem> videoItems) {
        this.mItems = videoItems;

        if (mItems == null) {
            mItems = new ArrayList<>();
        }
        notifyDataSetChanged();
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Empties the list object itself, which may be the same list the caller handed in.
     */
    public void clear() {
        mItems.clear();
        notifyDataSetChanged();
    }

    class ViewHolder {
        @BindView(R.id.video_size)
        TextView mSize;
        @BindView(R.id.video_duration)
        TextView mDuration;
        @BindView(R.id.video_title)
        TextView mTitle;
        @BindView(R.id.photo)
        ImageView mPhoto;
        @BindView(R.id.active)
        View mActive;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
            // Sets an alpha of 70 out of 255 on the duration background, once for each inflated
            // row.
            mDuration.getBackground().setAlpha(70);
        }

        void bind(VideoItem item) {
            if (item == null) {
                return;
            }
            Glide.with(mContext).load(item.getPath()).crossFade().into(mPhoto);
            // Throws ClassCastException if the Context does not implement BaseFragment.CallBack.
            boolean isVideoFileChecked = ((BaseFragment.CallBack) mContext).isFileChecked(item.getPath());
            mActive.setVisibility(isVideoFileChecked ? View.VISIBLE : View.INVISIBLE);

            mSize.setText(item.getSize());
            mDuration.setText(AppUtils.formatTime(item.getDuration()));
            mTitle.setText(item.getName());
        }
    }
}
