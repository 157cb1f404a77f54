/*
 * Backs a list of photo groups. Each row shows one group's title, its photo count and a preview of
 * its first photo. Rows follow the ordered title list, and each title is the key into the map of
 * photos, so the two must stay in step. changeList and clear swap or empty both collections and
 * then refresh the list.
 */
package com.galvolix.sendo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.galvolix.sendo.R;
import com.galvolix.sendo.model.PhotoItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class PhotosCategoryAdapter extends BaseAdapter {

    /**
     * Sets row order and count; each entry must be a key of mItems with at least one photo, since
     * getView reads the first one.
     */
    private ArrayList<String> mGroupsTitles;

    private Map<String, ArrayList<PhotoItem>> mItems;

    private Context mContext;

    public PhotosCategoryAdapter(Context context,ArrayList<String> groupsTitles, Map<String,ArrayList<PhotoItem>> items) {
        mContext = context;
        mGroupsTitles = groupsTitles;
        mItems = items;
    }

    @Override
    public int getCount() {
        return mGroupsTitles.size();
    }

    @Override
    public Object getItem(int position) {
        if (position < 0 || position >= mGroupsTitles.size()) {
            return null;
        }
        return mGroupsTitles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        GroupViewHolder holder;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            view = inflater.inflate(R.layout.photo_category, parent, false);
            holder = new GroupViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (GroupViewHolder) view.getTag();
        }

        // An out-of-range position gives null, and the recycled row is returned as it was.
        String title = (String) getItem(position);
        if (title != null) {
            PhotoItem item = mItems.get(title).get(0);

            // With title "Camera" and 12 photos this reads "Camera (12)"; Locale.US keeps the
            // digits in ASCII form whatever the device locale.
            holder.mGroupTitle.setText(String.format(Locale.US,"%s (%d)",title,mItems.get(title).size()));
            Glide.with(mContext)
                    .load(item.getPath())
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.mPreviewPhoto);
        }

        return view;
    }

    public void changeList(ArrayList<String> groupsTitles, Map<String,ArrayList<PhotoItem>> items) {
        mGroupsTitles = groupsTitles;
        mItems = items;
        // Null arguments become empty collections, so getCount and getView can use the fields
        // without further checks.
        if (mGroupsTitles == null) {
            mGroupsTitles = new ArrayList<>();
        }
        if (mItems == null) {
            mItems = new HashMap<>();
        }
        notifyDataSetChanged();
    }

    public void clear() {
        // Empties the very collections the caller handed in, since the constructor and changeList
        // store them by reference.
        mItems.clear();
        mGroupsTitles.clear();
        notifyDataSetChanged();
    }

    public ArrayList<PhotoItem> getList(int position) {
        // An out-of-range position makes getItem return null, which String.valueOf turns into the
        // key "null".
        return mItems.get(String.valueOf(getItem(position)));
    }

    private class GroupViewHolder {
        TextView mGroupTitle;
        ImageView mPreviewPhoto;

        GroupViewHolder(View view) {
            mGroupTitle = view.findViewById(R.id.category_title);
            mPreviewPhoto = view.findViewById(R.id.category_preview);
        }
    }
}
