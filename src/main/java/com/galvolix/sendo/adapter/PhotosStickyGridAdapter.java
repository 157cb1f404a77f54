/*
 * Adds sticky section headers to the photo grid. Each photo's bucket display name is the header
 * text, and through its hash code also the header id. Photos with equal bucket names therefore
 * share a header.
 */
package com.galvolix.sendo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvolix.sendo.R;
import com.galvolix.sendo.model.PhotoItem;
import com.galvolix.sendo.view.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.util.ArrayList;

public class PhotosStickyGridAdapter extends PhotosGridAdapter implements StickyGridHeadersSimpleAdapter {

    public PhotosStickyGridAdapter(Context context, ArrayList<PhotoItem> list) {
        super(context, list);
    }

    @Override
    public long getHeaderId(int position) {
        PhotoItem item = (PhotoItem) getItem(position);
        if (item == null) {
            // Out-of-range positions get -1 instead of a hash.
            return -1;
        }
        // String.hashCode depends only on the characters, so equal names from different PhotoItem
        // objects yield the same id.
        return item.getBucketDisplayName().hashCode();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        HeaderViewHolder holder;
        if (view == null) {
            // Uses the inherited getter because mContext is private to PhotosGridAdapter.
            LayoutInflater inflater = LayoutInflater.from(getContext());
            view = inflater.inflate(R.layout.photo_sticky_group, parent, false);
            holder = new HeaderViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (HeaderViewHolder) view.getTag();
        }

        PhotoItem item = (PhotoItem) getItem(position);
        if (item != null) {
            holder.mHeaderTitle.setText(item.getBucketDisplayName());
        }
        return view;
    }

    private class HeaderViewHolder {
        TextView mHeaderTitle;

        HeaderViewHolder(View view) {
            mHeaderTitle = view.findViewById(R.id.header_title);
        }
    }
}
