/*
 * Backs a list of music items, with one row layout per item. getView reuses rows by keeping a
 * ViewHolder in the row's tag. The holder reads its item through the adapter's getItem and fills
 * the album art, title and selection marker. It asks the host Context, cast to
 * BaseFragment.CallBack, whether the item's path is checked. Clicks go to the
 * AudioFragment.OnItemClick listener, if one is set, along with the item, the holder and the
 * position.
 */
package com.galvolix.sendo.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.galvolix.sendo.R;
import com.galvolix.sendo.fragment.AudioFragment;
import com.galvolix.sendo.fragment.BaseFragment;
import com.galvolix.sendo.model.MusicItem;

import java.util.ArrayList;

public class AudioListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private ArrayList<MusicItem> mItems;
    private Context mContext;
    private AudioFragment.OnItemClick mItemClickListener;

    /**
     * Keeps the caller's list itself rather than a copy, so clear() also empties the caller's
     * list. A null list becomes an empty one, so getCount never fails.
     */
    AudioListAdapter(Context context, ArrayList<MusicItem> list) {
        mContext = context;
        mItems = list;
        if(mItems == null)
            mItems = new ArrayList<>();
        mInflater = LayoutInflater.from(mContext);
    }

    @Override

    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Any position outside 0..size-1 yields null, and ViewHolder.bind then leaves the row
        // unchanged.
        if(position >= 0 && position < mItems.size())
            return mItems.get(position);
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;

        // A row is inflated only when no recycled view is offered. A recycled row already holds
        // its ViewHolder in the tag, so this adapter must only receive rows it made itself.
        if(view == null) {
            view = mInflater.inflate(R.layout.audio_item, viewGroup, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else
            holder = (ViewHolder) view.getTag();

        holder.bind(position);

        return view;
    }

    /**
     * Replaces the reference instead of copying, and maps null to an empty list, before telling
     * the list view to redraw.
     */
    public void changeList(ArrayList<MusicItem> items) {
        mItems = items;
        if(mItems == null)
            mItems = new ArrayList<>();
        notifyDataSetChanged();
    }

    public ArrayList<MusicItem> getList() {
        return mItems;
    }

    /**
     * Empties the shared list in place. This also empties the list that was passed in or returned
     * by getList.
     */
    public void clear() {
        mItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Only redraws the rows, for example after the checked state in the host changes. The data is
     * left as it is.
     */
    public void resetItems() {
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(AudioFragment.OnItemClick listener) {
        mItemClickListener = listener;
    }


    public class ViewHolder {
        @BindView(R.id.photo) ImageView mAlbumArt;
        @BindView(R.id.tv_audio_title) TextView mTitle;
        @BindView(R.id.active) public LinearLayout mActive;
        View mView;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
            mView = view;
        }

        public void bind(final int position) {
            // The position is looked up again on each bind, so a recycled holder always shows the
            // item now at that position.
            final MusicItem item = (MusicItem) getItem(position);
            if(item == null)
                return;

            Glide.with(mContext)
                    .load(item.getAlbumArtUri())
                    .placeholder(R.drawable.audio_icon)
                    .error(R.drawable.audio_icon)
                    .into(mAlbumArt);
            // Shows the name and falls back to the title when the name is null or empty.
            mTitle.setText(!TextUtils.isEmpty(item.getName()) ? item.getName() : item.getTitle());

            // The adapter's Context must implement BaseFragment.CallBack, or this cast throws a
            // ClassCastException.
            boolean active = ((BaseFragment.CallBack)mContext).isFileChecked(item.getPath());
            mActive.setVisibility(active ? View.VISIBLE : View.GONE);

            // Both listeners are set on every bind, so a recycled row reports its current item and
            // position rather than those of the row it last showed.
            mView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if(mItemClickListener != null) {
                        mItemClickListener.onLongClick(item, AudioListAdapter.ViewHolder.this, position);
                        // Returning true consumes the long press. With no listener, false lets the
                        // press pass through.
                        return true;
                    }
                    return false;
                }
            });

            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mItemClickListener != null)
                        mItemClickListener.onClick(item, AudioListAdapter.ViewHolder.this, position);
                }
            });
        }
    }
}
