/*
 * Shows the files of a transfer as a list of rows, each with a name, a readable size, a progress
 * bar, a status icon and a picture chosen by file type. The list is redrawn as status and progress
 * change. getView resets every status-dependent part of a recycled row before applying the current
 * status, and setImageByType either loads a real preview with Glide or sets a fixed icon for the
 * type. notifyDataSetChanged may be called from any thread because it moves to the main thread
 * when needed. A finished row opens its file on a background thread when tapped.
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
import com.galvolix.sendo.model.SRFileItem;
import com.galvolix.sendo.model.ShareItem;
import com.galvolix.sendo.utils.AppUtils;
import com.galvolix.sendo.utils.DebouncingOnClickListener;

import java.util.List;

public class ReceiveListAdapter extends BaseAdapter {

    /**
     * Held by reference; getList hands out this same list, and changes made through it appear
     * after notifyDataSetChanged.
     */
    private List<SRFileItem> list;
    private Context mContext;
    /**
     * Bound to the main looper, so refreshes requested from other threads run on the thread that
     * owns the list views.
     */
    private Handler mUiHandler = new Handler(Looper.getMainLooper());

    public ReceiveListAdapter(Context context, List<SRFileItem> list) {
        mContext = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        if (position < 0 || position >= list.size()) {
            return null;
        }
        return list.get(position);
    }

    @Override
    public void notifyDataSetChanged() {
        // On the main thread the refresh runs at once; elsewhere it is queued and runs later,
        // after any refreshes already posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.notifyDataSetChanged();
        } else {
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Calls the BaseAdapter version directly, since the anonymous Runnable has no
                    // super of its own for this method.
                    ReceiveListAdapter.super.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        final ItemViewHolder holder;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            view = inflater.inflate(R.layout.file_send_receive_item, parent, false);
            holder = new ItemViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ItemViewHolder) view.getTag();
        }
        final SRFileItem srFileItem = (SRFileItem) getItem(position);
        // A position that no longer exists leaves the recycled row as it was.
        if (srFileItem == null) {
            return view;
        }
        ShareItem shareItem = srFileItem.getShareItem();
        // These resets undo whatever the previous status of a recycled row left visible.
        holder.mPhoto.setVisibility(View.VISIBLE);
        holder.mOpenFile.setVisibility(View.GONE);
        holder.mImgStatus.setVisibility(View.VISIBLE);

        holder.mOpenFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts a new thread, so opening the file does not run on the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        AppUtils.openFile(mContext, srFileItem.getPath());
                    }
                }).start();
            }
        });
        // Cleared so that a recycled row bound earlier to a finished file does not keep opening
        // that file; only the status 0 branch sets a listener again.
        view.setOnClickListener(null);
        holder.mProgressBar.setVisibility(View.VISIBLE);
        // Reset to the normal drawable, since a row reused from a failed item would otherwise keep
        // the failure drawable.
        holder.mProgressBar.setProgressDrawable(ContextCompat.getDrawable(mContext, R.drawable.send_receive_item_progressbar));

        // 1: failed transfer
        if (srFileItem.getStatusCode() == 1) {
            holder.mProgressBar.setProgressDrawable(ContextCompat.getDrawable(mContext, R.drawable.fail_progress_bar));
            holder.mImgStatus.setImageResource(R.drawable.ic_failed);
            setImageByType(srFileItem.getPath(), holder.mPhoto, false);

        // 0: finished transfer, the item opens the file
        } else if (srFileItem.getStatusCode() == 0) {
            // The whole row forwards taps to the hidden open button; callOnClick runs that
            // button's listener directly even though the button stays GONE.
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    holder.mOpenFile.callOnClick();
                }
            });
            holder.mPhoto.setVisibility(View.VISIBLE);
            // Only this branch passes isImageReady as true, so only finished files get a preview
            // decoded from the file itself.
            setImageByType(srFileItem.getPath(), holder.mPhoto, true);

            holder.mImgStatus.setImageResource(R.drawable.ic_success);
            holder.mImgStatus.setVisibility(View.VISIBLE);
            // INVISIBLE still reserves the bar's space in the layout, unlike GONE.
            holder.mProgressBar.setVisibility(View.INVISIBLE);

        } else if (srFileItem.getStatusCode() == 2) {
            // Status 2 shows no status icon and keeps the normal progress drawable.
            holder.mImgStatus.setImageDrawable(null);
            setImageByType(srFileItem.getPath(), holder.mPhoto, false);

        } else {
            // Any status code other than 0, 1 and 2 is shown as waiting.
            holder.mImgStatus.setImageResource(R.drawable.ic_waiting);
            setImageByType(srFileItem.getPath(), holder.mPhoto, false);
        }

        holder.mTitle.setText(shareItem.getFileName());
        holder.mSize.setText(AppUtils.getReadableFileSize(shareItem.getFileSize()));
        // The small type icon always gets the fixed icon for the type, never a loaded preview,
        // because isImageReady is false here.
        setImageByType(srFileItem.getPath(), holder.mTypeIcon, false);
        holder.mProgressBar.setProgress(srFileItem.getProgress());

        return view;
    }

    /**
     * Picks the picture from the file type that AppUtils derives from the path. With isImageReady
     * false it sets a fixed icon. With true, images and videos load from the path, while audio and
     * app files go through PassthroughModelLoader and a decoder that produces a Drawable; none of
     * these loads uses the disk cache. For example, a finished video loads from its path with
     * video_icon as placeholder and error image, while a waiting one just shows video_icon.
     */
    private void setImageByType(String path, ImageView view, boolean isImageReady) {
        int type = AppUtils.getFileType(path);
        if (!isImageReady) {
            // Cancels any Glide load still aimed at this recycled view, so it cannot later
            // overwrite the icon set below.
            Glide.clear(view);
        }
        switch (type) {
            case TabsContainer.IMAGE_MEDIA_TYPE:
                if (isImageReady) {
                    Glide.with(mContext)
                            .load(path)
                            .placeholder(R.drawable.img_icon)
                            .error(R.drawable.img_icon)
                            .dontAnimate()
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(view);
                } else {
                    view.setImageResource(R.drawable.img_icon);
                }
                break;
            case TabsContainer.VIDEO_MEDIA_TYPE:
                if (isImageReady) {
                    Glide.with(mContext)
                            .load(path)
                            .placeholder(R.drawable.video_icon)
                            .error(R.drawable.video_icon)
                            .dontAnimate()
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(view);
                } else {
                    view.setImageResource(R.drawable.video_icon);
                }
                break;
            case TabsContainer.AUDIO_MEDIA_TYPE:
                if (isImageReady) {
                    Glide.with(mContext)
                            .using(new PassthroughModelLoader(), String.class)
                            .from(String.class)
                            .as(Drawable.class)
                            .animate(R.anim.fade_in)
                            .error(R.drawable.audio_icon)
                            .placeholder(R.drawable.audio_icon)
                            .decoder(new AudioArtIconPathDecoder(mContext))
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .load(path)
                            .into(view);
                } else {
                    view.setImageResource(R.drawable.audio_icon);
                }
                break;
            case TabsContainer.APP_TYPE:
                if (isImageReady) {
                    Glide.with(mContext)
                            .using(new PassthroughModelLoader(), String.class)
                            .from(String.class)
                            .as(Drawable.class)
                            .animate(R.anim.fade_in)
                            .error(R.drawable.app_icon)
                            .placeholder(R.drawable.app_icon)
                            .decoder(new ApplicationIconPathDecoder(mContext))
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .load(path)
                            .into(view);
                } else {
                    view.setImageResource(R.drawable.app_icon);
                }
                break;
            default:
                // Also when the image is ready: nothing is loaded for this type.
                Glide.clear(view);
                view.setImageResource(R.drawable.unknowfile_icon);
                break;
        }
    }

    public List<SRFileItem> getList() {
        return list;
    }

    public class ItemViewHolder {
        ImageView mPhoto;
        TextView mTitle;
        TextView mSize;
        ProgressBar mProgressBar;
        ImageView mImgStatus;
        ImageView mTypeIcon;
        FrameLayout mOpenFile;

        ItemViewHolder(View view) {
            mPhoto = view.findViewById(R.id.photo);
            mTitle = view.findViewById(R.id.title);
            mSize = view.findViewById(R.id.size);
            mProgressBar = view.findViewById(R.id.file_progress_bar);
            mImgStatus = view.findViewById(R.id.img_status);
            mTypeIcon = view.findViewById(R.id.type_icon);
            mOpenFile = view.findViewById(R.id.open);
        }
    }
}
