/*
 * Shows the files of a send, one row per SRFileItem, with name, readable size, progress, a status
 * image, a type icon and a thumbnail chosen from the file's path. Tapping a row opens the file on
 * a new background thread. changeList and notifyDataSetChanged may be called from any thread; they
 * forward their work to the main looper through mUiHandler, so the list view only changes there.
 * The constructor also initializes ImageLoader with the Context, and getList hands out the live
 * list.
 */
package com.galvolix.sendo.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.galvolix.sendo.R;
import com.galvolix.sendo.activity.TabsContainer;
import com.galvolix.sendo.glide.ApplicationIconPathDecoder;
import com.galvolix.sendo.glide.AudioArtIconPathDecoder;
import com.galvolix.sendo.glide.PassthroughModelLoader;
import com.galvolix.sendo.imageloader.ImageLoader;
import com.galvolix.sendo.model.SRFileItem;
import com.galvolix.sendo.model.ShareItem;
import com.galvolix.sendo.utils.AppUtils;
import com.galvolix.sendo.utils.DebouncingOnClickListener;

import java.util.ArrayList;
import java.util.List;

public class SendListAdapter extends BaseAdapter {

    private Context mContext;
    private List<SRFileItem> list;
    /**
     * Bound to the main looper, so posted runnables run on the UI thread whichever thread posts
     * them.
     */
    private Handler mUiHandler = new Handler(Looper.getMainLooper());

    public SendListAdapter(Context context, List<SRFileItem> list) {
        mContext = context;
        this.list = list;

        // A null list becomes empty, so getCount and getItem can always call size().
        if (this.list == null) {
            this.list = new ArrayList<>();
        }

        ImageLoader.initialize(mContext);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        if (position < 0 || position >= list.size()) {
            return null;
        } else {
            return list.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext)
                    .inflate(R.layout.file_send_receive_item, parent, false);
            holder = new ItemViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }

        SRFileItem srFileItem = (SRFileItem) getItem(position);
        // A position outside the list returns the recycled view unchanged.
        if (srFileItem == null) return convertView;
        ShareItem shareItem = srFileItem.getShareItem();
        // Rows are recycled, so every visibility is reset here before the status branch below may
        // hide the progress bar again. The open-file frame is always hidden in this list.
        holder.mOpenFile.setVisibility(View.GONE);
        holder.mImgStatus.setVisibility(View.VISIBLE);
        holder.mProgressBar.setVisibility(View.VISIBLE);
        holder.mPhoto.setVisibility(View.VISIBLE);
        holder.mImgStatus.setVisibility(View.VISIBLE);
        // A new listener replaces the old one on each bind, so a reused row opens the file of its
        // current item. The open itself runs off the main thread.
        convertView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        AppUtils.openFile(mContext, srFileItem.getPath());
                    }
                }).start();

            }
        });
        // The normal progress drawable is set first, so a row reused from a failed item loses the
        // failure drawable.
        holder.mProgressBar.setProgressDrawable(ContextCompat.getDrawable(mContext, R.drawable.send_receive_item_progressbar));
        // Status codes: 1 fails (failure bar and icon), 0 succeeds (success icon, bar hidden) and
        // 2 shows no status image. Any other code waits, e.g. code 3 shows the waiting icon with
        // the normal bar.
        if (srFileItem.getStatusCode() == 1) {
            holder.mProgressBar.setProgressDrawable(ContextCompat.getDrawable(mContext, R.drawable.fail_progress_bar));
            holder.mImgStatus.setImageResource(R.drawable.ic_failed);
        } else if (srFileItem.getStatusCode() == 0) {
            holder.mImgStatus.setImageResource(R.drawable.ic_success);
            holder.mProgressBar.setVisibility(View.INVISIBLE);
        } else if (srFileItem.getStatusCode() == 2) {
            holder.mImgStatus.setImageDrawable(null);
        } else {
            holder.mImgStatus.setImageResource(R.drawable.ic_waiting);
        }
        holder.mTitle.setText(shareItem.getFileName());
        holder.mSize.setText(AppUtils.getReadableFileSize(shareItem.getFileSize()));
        holder.mProgressBar.setProgress(srFileItem.getProgress());
        // The type icon and the thumbnail are both chosen from the path via AppUtils.getFileType,
        // not from the share item.
        setImageByType(srFileItem.getPath(), holder.mTypeIcon);
        loadPhotoByType(srFileItem.getPath(), holder.mPhoto);

        return convertView;
    }

    /**
     * The switch compiles only because the TabsContainer type values are compile-time constants.
     */
    private void setImageByType(String filePath, ImageView imgType) {
        Drawable icon;
        // Any other type gets the unknown-file icon.
        switch (AppUtils.getFileType(filePath)) {
            case TabsContainer.IMAGE_MEDIA_TYPE:
                icon = ContextCompat.getDrawable(mContext, R.drawable.img_icon);
                break;
            case TabsContainer.AUDIO_MEDIA_TYPE:
                icon = ContextCompat.getDrawable(mContext, R.drawable.audio_icon);
                break;
            case TabsContainer.VIDEO_MEDIA_TYPE:
                icon = ContextCompat.getDrawable(mContext, R.drawable.video_icon);
                break;
            case TabsContainer.APP_TYPE:
                icon = ContextCompat.getDrawable(mContext, R.drawable.app_icon);
                break;
            default:
                icon = ContextCompat.getDrawable(mContext, R.drawable.unknowfile_icon);
        }
        imgType.setImageDrawable(icon);
    }

    // Adapter updates may come from worker threads; forward them to the main thread
    @Override
    public void notifyDataSetChanged() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.notifyDataSetChanged();
        } else {
            // Off the main thread the notice runs later, after the caller has returned.
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    SendListAdapter.super.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Starts an asynchronous thumbnail load into photo. Each type has its own placeholder and
     * error icon, with no disk caching, and dontAnimate swaps the image in without a transition.
     */
    private void loadPhotoByType(String filePath, ImageView photo) {
        switch (AppUtils.getFileType(filePath)) {
            case TabsContainer.IMAGE_MEDIA_TYPE:
                Glide.with(mContext).load(filePath)
                        .placeholder(R.drawable.img_icon)
                        .error(R.drawable.img_icon)
                        .dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(photo);
                break;
            case TabsContainer.AUDIO_MEDIA_TYPE:
                // For audio the path String itself is the model; it goes through the given loader
                // to AudioArtIconPathDecoder, which produces the Drawable.
                Glide.with(mContext)
                        .using(new PassthroughModelLoader(), String.class)
                        .from(String.class)
                        .as(Drawable.class)
                        .dontAnimate()
                        .error(R.drawable.audio_icon)
                        .placeholder(R.drawable.audio_icon)
                        .decoder(new AudioArtIconPathDecoder(mContext))
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .load(filePath)
                        .into(photo);

                break;
            case TabsContainer.VIDEO_MEDIA_TYPE:
                Glide.with(mContext).load(filePath)
                        .placeholder(R.drawable.video_icon)
                        .error(R.drawable.video_icon)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .dontAnimate()
                        .into(photo);
                break;
            case TabsContainer.APP_TYPE:
                // Apps work like audio, but ApplicationIconPathDecoder makes the Drawable from the
                // path.
                Glide.with(mContext)
                        .using(new PassthroughModelLoader(), String.class)
                        .from(String.class)
                        .as(Drawable.class)
                        .dontAnimate()
                        .error(R.drawable.app_icon)
                        .placeholder(R.drawable.app_icon)
                        .decoder(new ApplicationIconPathDecoder(mContext))
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .load(filePath)
                        .into(photo);
                break;
            default:
                // Cancels any load still pending for this recycled view, so it cannot later
                // replace the unknown-file icon set next.
                Glide.clear(photo);
                photo.setImageResource(R.drawable.unknowfile_icon);
        }
    }

    public void changeList(final List<SRFileItem> list) {
        // Off the main thread the list is swapped there with its notice, so the list view never
        // sees a count it was not told of.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Re-enters on the main thread, where the looper check passes and the swap and
                    // notice happen together.
                    changeList(list);
                }
            });
            return;
        }
        this.list = list;

        // Null becomes an empty list, as in the constructor.
        if (this.list == null) {
            this.list = new ArrayList<>();
        }

        notifyDataSetChanged();
    }

    /**
     * Returns the same object the adapter shows, so changes made to it appear only after
     * notifyDataSetChanged.
     */
    public List<SRFileItem> getList() {
        return list;
    }

    /**
     * Views are looked up by id once per inflated row and kept on the row's tag.
     */
    class ItemViewHolder {
        TextView mTitle;
        TextView mSize;
        ProgressBar mProgressBar;
        ImageView mImgStatus;
        ImageView mTypeIcon;
        ImageView mPhoto;
        FrameLayout mOpenFile;

        ItemViewHolder(View itemView) {
            mTitle = itemView.findViewById(R.id.title);
            mSize = itemView.findViewById(R.id.size);
            mProgressBar = itemView.findViewById(R.id.file_progress_bar);
            mImgStatus = itemView.findViewById(R.id.img_status);
            mTypeIcon = itemView.findViewById(R.id.type_icon);
            mOpenFile = itemView.findViewById(R.id.open);
            mPhoto = itemView.findViewById(R.id.photo);
        }
    }
}
