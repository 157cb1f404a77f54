/*
 * Lists files and folders, one shared row layout per entry. Each row shows either a file block
 * with name and readable size, or a folder block with only the name. The choice depends on whether
 * the path is a regular file on disk. The selection marker comes from the host Context, cast to
 * BaseFragment.CallBack. filter and deselectAll change the held list in place and then redraw the
 * rows.
 */
package com.galvolix.sendo.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galvolix.sendo.R;
import com.galvolix.sendo.fragment.BaseFragment;
import com.galvolix.sendo.model.FileItem;
import com.galvolix.sendo.utils.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class FilesAdapter extends BaseAdapter {

    private ArrayList<FileItem> mItems;
    private Context mContext;
    private LayoutInflater mInflater;

    /**
     * Holds the caller's list rather than a copy, so filter changes that list too. A null list
     * becomes an empty one.
     */
    public FilesAdapter(ArrayList<FileItem> items, Context context) {
        this.mItems = items;
        if(mItems == null)
            mItems = new ArrayList<>();
        this.mInflater = LayoutInflater.from(context);
        mContext = context;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public FileItem getItem(int position) {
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
        // The item is read before the row is set up. Out-of-range positions give null, and
        // ViewHolder.bind then leaves the row as it was.
        final FileItem item = getItem(position);
        ViewHolder holder;
        if(view == null) {
            view = mInflater.inflate(R.layout.file_item, viewGroup, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else
            holder = (ViewHolder) view.getTag();

        holder.bind(item);

        return view;
    }

    public void changeList(ArrayList<FileItem> items) {
        mItems = items;
        if(mItems == null)
            mItems = new ArrayList<>();
        notifyDataSetChanged();
    }

    public ArrayList<FileItem> getList() {
        return mItems;
    }

    /**
     * Drops items whose non-empty path no longer exists on disk. Items with an empty path are
     * kept. Removing through the iterator avoids a ConcurrentModificationException. Rows are
     * redrawn only when at least one item was removed.
     */
    public void filter() {
        Iterator<FileItem> iterator = mItems.iterator();
        boolean removed = false;
        while (iterator.hasNext()) {
            FileItem item = iterator.next();

            if(!TextUtils.isEmpty(item.getPath()) && !new File(item.getPath()).exists()) {
                removed = true;
                iterator.remove();
            }
        }

        if(removed)
            notifyDataSetChanged();
    }

    /**
     * Clears each item's checked flag. The row marker is read from the host's isFileChecked rather
     * than from this flag, so the host's selection is unchanged.
     */
    public void deselectAll() {
        for(FileItem item : mItems)
            item.setChecked(false);
        notifyDataSetChanged();
    }

    class ViewHolder {
        @BindView(R.id.file_icon) ImageView mIcon;
        @BindView(R.id.folder_container) RelativeLayout mFolderContainer;
        @BindView(R.id.file_container) RelativeLayout mFileContainer;
        @BindView(R.id.active) View mActive;

        @BindView(R.id.tv_folder_name) TextView mFolderName;
        @BindView(R.id.tv_file_name) TextView mFileName;
        @BindView(R.id.tv_file_size) TextView mFileSize;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

        public void bind(FileItem item) {
            if(item == null)
                return;

            // isFile is false both for directories and for paths that don't exist. For example, a
            // deleted file at /sdcard/a.txt is shown with the folder icon and no size.
            if(new File(item.getPath()).isFile()) {
                mFileContainer.setVisibility(View.VISIBLE);
                mFolderContainer.setVisibility(View.GONE);
                mIcon.setImageResource(R.drawable.unknowfile_icon);

                mFileName.setText(item.getName());
                mFileSize.setText(AppUtils.getReadableFileSize(item.getSizeValue()));
            } else {
                mFileContainer.setVisibility(View.GONE);
                mFolderContainer.setVisibility(View.VISIBLE);
                mIcon.setImageResource(R.drawable.folder_icon);

                mFolderName.setText(item.getName());
            }

            // The Context must implement BaseFragment.CallBack, or this cast throws a
            // ClassCastException.
            boolean active = ((BaseFragment.CallBack)mContext).isFileChecked(item.getPath());
            mActive.setVisibility(active ? View.VISIBLE : View.GONE);
        }
    }
}
