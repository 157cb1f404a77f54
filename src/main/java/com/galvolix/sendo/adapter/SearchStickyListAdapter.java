/*
 * Feeds a sticky-header list of search results, where each row is a FileItem and each header
 * groups rows by file type. getHeaderId returns the type as the group key, and getHeaderView turns
 * that key into a localized type name plus the number of rows sharing it. ItemViewHolder fills a
 * row with its thumbnail, title, size, type icon and a checked marker. The checked state is read
 * from the Context on every bind, so redrawing the list is enough to show selection changes.
 */
package com.galvolix.sendo.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.galvolix.sendo.R;
import com.galvolix.sendo.activity.TabsContainer;
import com.galvolix.sendo.fragment.BaseFragment;
import com.galvolix.sendo.glide.ApplicationIconDecoder;
import com.galvolix.sendo.glide.PassthroughModelLoader;
import com.galvolix.sendo.model.AppItem;
import com.galvolix.sendo.model.FileItem;
import com.galvolix.sendo.model.MusicItem;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SearchStickyListAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    private Context mContext;
    /**
     * Held by reference: changeList swaps it, while clearList empties this same object in place,
     * so a caller holding the list sees it emptied too.
     */
    private List<FileItem> mFileItems;
    private LayoutInflater mInflater;

    public SearchStickyListAdapter(Context context, List<FileItem> list) {
        mContext = context;
        mFileItems = list;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mFileItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions give null; bind then returns early, getHeaderId returns -1 and
        // getHeaderView leaves the title unset.
        if (position < 0 || position >= mFileItems.size()) {
            return null;
        }
        return mFileItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        // A row is inflated only when there is no recycled view, and its holder rides on the
        // view's tag so later reuses skip the id lookups.
        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.search_item, parent, false);
            holder = new ItemViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }

        holder.bind((FileItem) getItem(position));

        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        // A fresh header view is inflated on every call; convertView is not reused.
        View view = mInflater.inflate(R.layout.photo_sticky_group, parent, false);
        holder = new HeaderViewHolder(view);
        FileItem fileItem = (FileItem) getItem(position);
        if (fileItem != null) {
            String sectionTitle = null;
            // Any other type leaves sectionTitle null, and the %s in the format below then prints
            // "null".
            if (fileItem.getFileType() == TabsContainer.AUDIO_MEDIA_TYPE) {
                sectionTitle = mContext.getString(R.string.audio);
            } else if (fileItem.getFileType() == TabsContainer.IMAGE_MEDIA_TYPE) {
                sectionTitle = mContext.getString(R.string.image);
            } else if (fileItem.getFileType() == TabsContainer.VIDEO_MEDIA_TYPE) {
                sectionTitle = mContext.getString(R.string.videos);
            } else if (fileItem.getFileType() == TabsContainer.APP_TYPE) {
                sectionTitle = mContext.getString(R.string.apps);
            }
            // The count comes from a scan of the whole list for rows with the same type, e.g.
            // three audio rows and two images give 3 in the audio header and 2 in the image
            // header.
            holder.mHeaderTitle.setText(String.format(Locale.getDefault(), "%s (%d)", sectionTitle, getHeaderItemsCount(getHeaderId(position))));
        }
        return view;
    }

    @Override
    public long getHeaderId(int position) {
        FileItem fileItem = (FileItem) getItem(position);
        // -1 marks a position outside the list. Real rows use their file type as the key, and the
        // sticky-header list starts a new header wherever adjacent ids differ, so rows of one type
        // must be adjacent to share one header.
        if (fileItem == null) {
            return -1;
        }
        return fileItem.getFileType();
    }

    /**
     * Makes one linear pass over all rows and counts those whose key equals headerId, so each
     * header draw costs a full scan of the list.
     */
    private int getHeaderItemsCount(long headerId) {
        int count = 0;
        for (int i = 0; i < mFileItems.size(); i++) {
            if (getHeaderId(i) == headerId) {
                count++;
            }
        }
        return count;
    }

    public void changeList(List<FileItem> list) {
        mFileItems = list;
        // A null list becomes an empty one, so getCount and getItem can always call size().
        if (mFileItems == null) {
            mFileItems = new ArrayList<>();
        }
        notifyDataSetChanged();
    }

    public void clearList() {
        mFileItems.clear();
        notifyDataSetChanged();
    }

    /**
     * This method only redraws the list. Each bind asks the Context again whether a path is
     * checked, so the markers follow whatever selection the Context reports after this refresh.
     */
    public void deselectAll() {
        notifyDataSetChanged();
    }

    /**
     * ButterKnife.bind fills these package-visible fields from the annotated ids through the
     * companion binding class.
     */
    class ItemViewHolder {
        @BindView(R.id.photo)
        ImageView mPhoto;
        @BindView(R.id.title)
        TextView mTitle;
        @BindView(R.id.type_icon)
        ImageView mTypeIcon;
        @BindView(R.id.size)
        TextView mSize;
        @BindView(R.id.active)
        View mActive;

        ItemViewHolder(View itemView) {
            ButterKnife.bind(this, itemView);
        }

        /**
         * Each of the four known types sets a title, a small type icon and a thumbnail load. Any
         * other type leaves title and icon null, so the row shows no title text and no type icon.
         */
        public void bind(final FileItem fileItem) {
            if (fileItem == null) return;

            Drawable icon = null;
            String title = null;

            if (fileItem.getFileType() == TabsContainer.AUDIO_MEDIA_TYPE) {
                title = fileItem.getName();
                icon = ContextCompat.getDrawable(mContext, R.drawable.audio_icon);

                // Audio rows must be MusicItem instances. Their album art URI is loaded with the
                // audio icon as placeholder and on error, and DiskCacheStrategy.NONE keeps the
                // result out of Glide's disk cache.
                Glide.with(mContext)
                        .load(((MusicItem) fileItem).getAlbumArtUri())
                        .crossFade()
                        .error(R.drawable.audio_icon)
                        .placeholder(R.drawable.audio_icon)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(mPhoto);
            } else if (fileItem.getFileType() == TabsContainer.IMAGE_MEDIA_TYPE) {
                title = fileItem.getName();
                icon = ContextCompat.getDrawable(mContext, R.drawable.img_icon);
                // Images and videos load from the file path itself, with their own type icon shown
                // while loading or after a failure.
                Glide.with(mContext).load(fileItem.getPath()).crossFade()
                        .error(R.drawable.img_icon)
                        .placeholder(R.drawable.img_icon)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(mPhoto);
            } else if (fileItem.getFileType() == TabsContainer.VIDEO_MEDIA_TYPE) {
                title = fileItem.getName();
                icon = ContextCompat.getDrawable(mContext, R.drawable.video_icon);
                Glide.with(mContext).load(fileItem.getPath()).crossFade()
                        .error(R.drawable.video_icon)
                        .placeholder(R.drawable.video_icon)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(mPhoto);
            } else if (fileItem.getFileType() == TabsContainer.APP_TYPE) {
                // App rows must be AppItem instances. The title is the app name plus everything
                // from the last dot of its path, e.g. name "Notes" with path "/x/base.apk" gives
                // "Notes.apk".
                AppItem appItem = (AppItem) fileItem;
                String path = appItem.getPath();
                String ext = path.substring(path.lastIndexOf("."));
                title = appItem.getName() + ext;
                icon = ContextCompat.getDrawable(mContext, R.drawable.app_icon);
                // The ApplicationInfo itself is the Glide model: it goes through the given loader
                // to ApplicationIconDecoder, which yields the Drawable that is shown. Nothing is
                // disk cached.
                Glide.with(mContext)
                        .using(new PassthroughModelLoader(), ApplicationInfo.class)
                        .from(ApplicationInfo.class)
                        .as(Drawable.class)
                        .animate(R.anim.fade_in)
                        .error(R.drawable.app_icon)
                        .placeholder(R.drawable.app_icon)
                        .decoder(new ApplicationIconDecoder(mContext))
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .load(appItem.getInfo())
                        .into(mPhoto);

            }

            // Spaces are stripped from the size text, e.g. "2.5 MB" becomes "2.5MB".
            mSize.setText(fileItem.getSize().replace(" ", ""));
            mTitle.setText(title);

            mTypeIcon.setImageDrawable(icon);
            // The Context must implement BaseFragment.CallBack, or this cast throws. An unchecked
            // row's marker is INVISIBLE rather than GONE, so it keeps its space in the row.
            boolean isItemChecked = ((BaseFragment.CallBack) mContext).isFileChecked(fileItem.getPath());
            mActive.setVisibility(isItemChecked ? View.VISIBLE : View.INVISIBLE);
        }

    }

    private class HeaderViewHolder {
        TextView mHeaderTitle;

        HeaderViewHolder(View view) {
            mHeaderTitle = view.findViewById(R.id.header_title);
        }
    }

}
