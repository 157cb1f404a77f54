/*
 * Shows the history of sent and received files. Each row has a title, a compact size, a type icon
 * and a preview image, plus an open button that opens the file's path. The type icon always comes
 * from the file name as a fixed icon. The preview is loaded through Glide only when a path is
 * available, and for status 0 only when that file still exists. Otherwise the preview is a fixed
 * icon for the type. setImageByType picks the icon and the Glide request from
 * AppUtils.getFileType.
 */
package com.galvolix.sendo.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.galvolix.sendo.R;
import com.galvolix.sendo.activity.TabsContainer;
import com.galvolix.sendo.data.model.HistoryFile;
import com.galvolix.sendo.glide.ApplicationIconPathDecoder;
import com.galvolix.sendo.glide.AudioArtIconPathDecoder;
import com.galvolix.sendo.glide.PassthroughModelLoader;
import com.galvolix.sendo.utils.AppUtils;

import java.io.File;
import java.util.List;

public class HistoryFilesAdapter extends BaseAdapter {

    protected Context context;
    private List<HistoryFile> historyFileList;

    /**
     * Uses the given list directly. changeList(null) later clears that same list in place.
     */
    public HistoryFilesAdapter(Context context, List<HistoryFile> historyFileList) {
        this.context = context;
        this.historyFileList = historyFileList;
    }

    @Override
    public int getCount() {
        return historyFileList.size();
    }

    @Override
    public Object getItem(int position) {
        if (position >= 0 && position < getCount())
            return historyFileList.get(position);

        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ItemViewHolder holder;

        if (convertView == null) {
            // Rows are inflated from the stored context. A recycled row carries its ItemViewHolder
            // in the tag.
            convertView = LayoutInflater.from(context).inflate(R.layout.history_file_sent_received_item, viewGroup, false);
            holder = new ItemViewHolder(convertView);
            convertView.setTag(holder);
        } else
            holder = (ItemViewHolder) convertView.getTag();

        final HistoryFile historyFile = (HistoryFile) getItem(position);

        if (historyFile != null) {
            // Set again on every bind, so a recycled row opens the path of the item it shows now.
            holder.mOpenFile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.openFile(context, historyFile.getPath());
                }
            });

            // Any space in the readable size is removed to keep the text compact.
            holder.mSize.setText(AppUtils.getReadableFileSize(historyFile.getSize()).replace(" ", ""));
            holder.mTitle.setText(historyFile.getName());

            // The type icon is always a fixed icon, taken from the name, since load is false.
            setImageByType(historyFile.getName(), holder.mTypeIcon, false);
            // With status 0, the open button and a real preview appear only when the path is
            // non-empty and exists on disk. Otherwise the button is hidden. The preview falls back
            // to the type icon, judged by the path, or by the name if the path is empty.
            if (historyFile.getStatus() == 0) {
                String path = historyFile.getPath();

                if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                    holder.mOpenFile.setVisibility(View.VISIBLE);
                    setImageByType(historyFile.getPath(), holder.mPhoto, true);
                } else {
                    holder.mOpenFile.setVisibility(View.GONE);
                    setImageByType(TextUtils.isEmpty(path) ? historyFile.getName() : historyFile.getPath(), holder.mPhoto, false);
                }
            } else {
                // With any other status there is no open button. The preview is still loaded from
                // the path whenever one is set, without checking that the file exists.
                holder.mOpenFile.setVisibility(View.GONE);

                if (TextUtils.isEmpty(historyFile.getPath())) {
                    setImageByType(historyFile.getName(), holder.mPhoto, false);
                } else
                    setImageByType(historyFile.getPath(), holder.mPhoto, true);
            }
        }

        return convertView;
    }

    /**
     * Picks the view's image from the file type of `pathOrName`. With load set, `pathOrName`
     * must be a path that Glide can read. Without it, only a fixed icon is set.
     */
    void setImageByType(String pathOrName, ImageView view, boolean load) {
        // The type is judged from the string alone, so a name or a path works the same when only
        // an icon is needed.
        int type = AppUtils.getFileType(pathOrName);
        // Clearing first cancels any Glide request still pending on a recycled view. Without this,
        // an earlier load could later overwrite the fixed icon set below.
        if (!load)
            Glide.clear(view);

        switch (type) {
            case TabsContainer.IMAGE_MEDIA_TYPE:
                if (load) {
                    // Setting the icon before loading makes the recycled view show it at once,
                    // rather than an old picture. Caching to disk is turned off, so each preview
                    // is read from the file again.
                    view.setImageResource(R.drawable.img_icon);
                    Glide.with(context)
                            .load(pathOrName)
                            .placeholder(R.drawable.img_icon)
                            .error(R.drawable.img_icon)
                            .dontAnimate()
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(view);
                } else {
                    view.setImageResource(R.drawable.img_icon);
                }
                break;
            case TabsContainer.AUDIO_MEDIA_TYPE:
                if (load) {
                    view.setImageResource(R.drawable.audio_icon);
                    // The path string goes unchanged through PassthroughModelLoader to
                    // AudioArtIconPathDecoder, which turns it into a Drawable for the view. The
                    // audio icon stays in place while loading and if decoding fails.
                    Glide.with(context)
                            .using(new PassthroughModelLoader(), String.class)
                            .from(String.class)
                            .as(Drawable.class)
                            .load(pathOrName)
                            .dontAnimate()
                            .error(R.drawable.audio_icon)
                            .placeholder(R.drawable.audio_icon)
                            .decoder(new AudioArtIconPathDecoder(context))
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(view);
                } else {
                    view.setImageResource(R.drawable.audio_icon);
                }
                break;
            case TabsContainer.VIDEO_MEDIA_TYPE:
                if (load) {
                    view.setImageResource(R.drawable.video_icon);
                    Glide.with(context)
                            .load(pathOrName)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .placeholder(R.drawable.video_icon)
                            .error(R.drawable.video_icon)
                            .dontAnimate()
                            .into(view);
                } else {
                    view.setImageResource(R.drawable.video_icon);
                }
                break;
            case TabsContainer.APP_TYPE:
                if (load) {
                    view.setImageResource(R.drawable.app_icon);
                    // Same chain as the audio case, except that ApplicationIconPathDecoder
                    // produces the Drawable and the app icon stands in while loading and on error.
                    Glide.with(context)
                            .using(new PassthroughModelLoader(), String.class)
                            .from(String.class)
                            .as(Drawable.class)
                            .load(pathOrName)
                            .dontAnimate()
                            .error(R.drawable.app_icon)
                            .placeholder(R.drawable.app_icon)
                            .decoder(new ApplicationIconPathDecoder(context))
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(view);
                } else {
                    view.setImageResource(R.drawable.app_icon);
                }
                break;
            default:
                // Also with load set: nothing is loaded for this type.
                Glide.clear(view);
                view.setImageResource(R.drawable.unknowfile_icon);
        }
    }

    /**
     * A null argument clears the current list in place, which is also the list first passed in.
     * Any other argument replaces the reference without copying.
     */
    public void changeList(List<HistoryFile> items) {
        if (items == null) {
            historyFileList.clear();
        } else
            historyFileList = items;

        notifyDataSetChanged();
    }

    public List<HistoryFile> getList() {
        return historyFileList;
    }

    class ItemViewHolder {
        ImageView mPhoto;
        TextView mTitle;
        TextView mSize;
        ImageView mTypeIcon;
        FrameLayout mOpenFile;
        ImageView mImgStatus;

        ItemViewHolder(View view) {
            mPhoto = view.findViewById(R.id.photo);
            mTitle = view.findViewById(R.id.title);
            mSize = view.findViewById(R.id.size);
            mTypeIcon = view.findViewById(R.id.type_icon);
            mOpenFile = view.findViewById(R.id.open);
            mImgStatus = view.findViewById(R.id.img_status);
        }
    }
}
