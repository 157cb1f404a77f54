/*
 * Shows a flat grid of photos, one cell per item, inflating each cell once and reusing it through
 * a view holder kept in the view's tag. Each bind loads the photo's path with Glide. It also shows
 * the selection overlay when the hosting context, which must implement BaseFragment.CallBack,
 * reports that path as checked.
 */
package com.galvolix.sendo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.galvolix.sendo.R;
import com.galvolix.sendo.fragment.BaseFragment;
import com.galvolix.sendo.model.PhotoItem;

import java.util.ArrayList;

class PhotosGridAdapter extends BaseAdapter {

    private ArrayList<PhotoItem> mList;
    private Context mContext;

    PhotosGridAdapter(Context context, ArrayList<PhotoItem> list) {
        mContext = context;
        mList = list;
        if (mList == null) {
            mList = new ArrayList<>();
        }
    }

    @Override
    public int getCount() {
        // The constructor and changeList replace null with an empty list, so in practice this
        // returns the list size.
        return mList == null ? -1 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        if (mList == null || mList.size() <= 0 || position < 0 || position >= mList.size()) {
            return null;
        }
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;

        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            view = inflater.inflate(R.layout.photo_item, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // getItem may return null for a stale position; bind then leaves the recycled cell
        // unchanged.
        holder.bind((PhotoItem) getItem(position));
        return view;
    }

    public void changeList(ArrayList<PhotoItem> list) {
        mList = list;
        if (mList == null) {
            mList = new ArrayList<>();
        }
        notifyDataSetChanged();
    }

    public void deselectAll() {
        // Clears each item's own checked flag and redraws; bind takes the overlay state from the
        // callback rather than from this flag.
        for (PhotoItem item : mList) {
            item.setChecked(false);
        }
        notifyDataSetChanged();
    }

    public ArrayList<PhotoItem> getList() {
        return mList;
    }

    public void clear() {
        mList.clear();
        notifyDataSetChanged();
    }

    class ViewHolder {
        @BindView(R.id.photo)
        ImageView mPhoto;

        @BindView(R.id.active)
        LinearLayout mActive;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

        void bind(final PhotoItem item) {
            if (item == null) {
                return;
            }

            // One drawable serves as both placeholder and error image, so a recycled cell shows
            // that icon instead of its previous photo while the new one loads.
            Glide.with(mContext)
                    .load(item.getPath())
                    .crossFade()
                    .error(R.drawable.img_icon2)
                    .placeholder(R.drawable.img_icon2)
                    .into(mPhoto);

            // Throws ClassCastException unless mContext implements BaseFragment.CallBack.
            boolean fileChecked = ((BaseFragment.CallBack) mContext).isFileChecked(item.getPath());
            mActive.setVisibility(fileChecked ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Lets the sticky-header subclass inflate its headers with the same context.
     */
    protected Context getContext() {
        return mContext;
    }

    protected void setContext(Context context) {
        mContext = context;
    }
}
