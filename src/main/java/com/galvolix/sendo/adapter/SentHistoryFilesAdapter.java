/*
 * Renders one row of the sent-files history. It adds the sent-row layout and status logic on top
 * of HistoryFilesAdapter, which supplies context, getItem and setImageByType. Status 0 counts as
 * sent, -1 as waiting and any other value as failed. The status decides the status icon, whether
 * the open-file button shows, and whether the thumbnail comes from the path or from the name.
 */
package com.galvolix.sendo.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galvolix.sendo.R;
import com.galvolix.sendo.data.model.HistoryFile;
import com.galvolix.sendo.utils.AppUtils;

import java.io.File;
import java.util.List;

public class SentHistoryFilesAdapter extends HistoryFilesAdapter {

    public SentHistoryFilesAdapter(Context context, List<HistoryFile> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.history_file_sent_received_item, parent, false);
            holder = new ItemViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }

        final HistoryFile historyFile = (HistoryFile) getItem(position);
        if (historyFile != null) {
            // The listener is replaced on each bind, so a reused row opens its current file.
            holder.mOpenFile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.openFile(context, historyFile.getPath());
                }
            });

            // Spaces are stripped from the readable size, e.g. "1.2 MB" becomes "1.2MB".
            holder.mSize.setText(AppUtils.getReadableFileSize(historyFile.getSize()).replace(" ", ""));
            holder.mTitle.setText(historyFile.getName());
            setImageByType(historyFile.getName(), holder.mTypeIcon, false);

            if (historyFile.getStatus() == 0) {
                String filePath = historyFile.getPath();
                holder.mImgStatus.setVisibility(View.GONE);
                // The open button shows only when a path is recorded and the file still exists on
                // disk. Otherwise the thumbnail falls back to the path or, with no path, to the
                // name, passed with false.
                if (!TextUtils.isEmpty(filePath) && (new File(filePath).exists())) {
                    holder.mOpenFile.setVisibility(View.VISIBLE);
                    holder.mPhoto.setVisibility(View.VISIBLE);
                    setImageByType(historyFile.getPath(), holder.mPhoto, true);
                } else {
                    holder.mPhoto.setVisibility(View.VISIBLE);
                    holder.mOpenFile.setVisibility(View.GONE);

                    setImageByType(TextUtils.isEmpty(filePath) ? historyFile.getName() : historyFile.getPath(), holder.mPhoto, false);
                }
            } else if (historyFile.getStatus() == -1) {
                // Each branch sets the open button and status image visibility itself, because
                // rows are reused.
                holder.mOpenFile.setVisibility(View.GONE);
                holder.mImgStatus.setImageResource(R.drawable.ic_waiting);
                holder.mImgStatus.setVisibility(View.VISIBLE);

                holder.mPhoto.setVisibility(View.VISIBLE);
                setImageByType(historyFile.getPath(), holder.mPhoto, true);
            } else {
                holder.mOpenFile.setVisibility(View.GONE);
                holder.mImgStatus.setImageResource(R.drawable.ic_failed);
                holder.mImgStatus.setVisibility(View.VISIBLE);
                // For failed rows an empty path picks the name with false, while a recorded path
                // picks the path with true.
                if (TextUtils.isEmpty(historyFile.getPath())) {
                    holder.mPhoto.setVisibility(View.VISIBLE);
                    setImageByType(historyFile.getName(), holder.mPhoto, false);
                } else {
                    holder.mPhoto.setVisibility(View.VISIBLE);
                    setImageByType(historyFile.getPath(), holder.mPhoto, true);
                }
            }
        }

        return convertView;
    }

}
