/*
 * Adds album headers to the audio list, for use with a sticky-header list view. Rows that share a
 * header id fall under one header. The header id and the header title both come from the album of
 * the item at each position.
 */
package com.galvolix.sendo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galvolix.sendo.R;
import com.galvolix.sendo.model.MusicItem;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

import java.util.ArrayList;

public class AudioStickyListAdapter extends AudioListAdapter implements StickyListHeadersAdapter {
    /**
     * Kept separately because the superclass's inflater is private.
     */
    private LayoutInflater mInflater;

    public AudioStickyListAdapter(Context context, ArrayList<MusicItem> list) {
        super(context, list);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getHeaderView(int position, View view, ViewGroup parent) {
        HeaderViewHolder holder;
        if (view == null) {
            view = mInflater.inflate(R.layout.photo_sticky_group, parent, false);
            holder = new HeaderViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (HeaderViewHolder) view.getTag();
        }

        // For an out-of-range position, the recycled header keeps its old title.
        MusicItem item = (MusicItem)getItem(position);
        if (item != null)
            holder.mHeaderTitle.setText(item.getAlbum());

        return view;
    }

    @Override
    public long getHeaderId(int position) {
        MusicItem item = (MusicItem)getItem(position);
        if(item == null)
            return -1;
        return item.getAlbum().hashCode();
    }

    private class HeaderViewHolder {
        TextView mHeaderTitle;
        FrameLayout mGroup;

        HeaderViewHolder(View view) {
            mHeaderTitle = view.findViewById(R.id.header_title);
            mGroup = view.findViewById(R.id.group);
        }
    }
}
