/*
 * Adds sticky section headers to the video list. Rows are grouped by bucket display name, and each
 * group's header shows that name. The header id is the hash code of the name, so neighbouring
 * items with equal names share one header, and a position with no item gets -1.
 */
package com.galvolix.sendo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvolix.sendo.R;
import com.galvolix.sendo.model.VideoItem;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

import java.util.ArrayList;

public class VideosStickyListAdapter extends VideosListAdapter implements StickyListHeadersAdapter {

    public VideosStickyListAdapter(Context context, ArrayList<VideoItem> items) {
        super(context, items);
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.photo_sticky_group, parent, false);
            holder = new HeaderViewHolder(convertView);
            convertView.setTag(holder);

        } else {
            // A recycled header view already carries its holder in the tag.
            holder = (HeaderViewHolder) convertView.getTag();
        }

        VideoItem item = (VideoItem) getItem(position);
        // A position with no item leaves the recycled header's old title in place.
        if (item != null) {
            holder.mHeaderTitle.setText(item.getBucketDisplayName());
        }

        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        VideoItem item = (VideoItem) getItem(position);
        if (item == null) {
            return -1;
        }
        // getBucketDisplayName must not return null here, or hashCode throws.
        return item.getBucketDisplayName().hashCode();
    }

    private class HeaderViewHolder {
        TextView mHeaderTitle;

        HeaderViewHolder(View view) {
            mHeaderTitle = view.findViewById(R.id.header_title);
        }
    }
}
