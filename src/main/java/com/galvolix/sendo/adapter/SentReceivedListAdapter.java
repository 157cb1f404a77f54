/*
 * Lists past send and receive tasks, one row per HistoryTask, showing its direction, file count,
 * date and success or failure. getView reuses rows through a ViewHolder kept in the view's tag,
 * and the holder's bind fills the views from the task. changeList replaces the task list, turning
 * null into an empty list.
 */
package com.galvolix.sendo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galvolix.sendo.R;
import com.galvolix.sendo.activity.SentReceivedTasksActivity;
import com.galvolix.sendo.data.model.HistoryTask;
import com.galvolix.sendo.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class SentReceivedListAdapter extends BaseAdapter {

    private Context mContext;
    private List<HistoryTask> mTaskList;
    private LayoutInflater mInflater;

    public SentReceivedListAdapter(Context context, List<HistoryTask> taskList) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mTaskList = taskList;
        // Null becomes empty, so getCount and getItem never dereference null.
        if (mTaskList == null) {
            mTaskList = new ArrayList<>();
        }
    }

    @Override
    public int getCount() {
        return mTaskList.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions outside the list yield null, which bind ignores.
        if (position < 0 || position >= mTaskList.size()) {
            return null;
        }
        return mTaskList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.sent_received_task_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.bind((HistoryTask) getItem(position));

        return convertView;
    }

    public void changeList(List<HistoryTask> taskList) {
        mTaskList = taskList;
        if (mTaskList == null) {
            mTaskList = new ArrayList<>();
        }
        notifyDataSetChanged();
    }

    /**
     * ButterKnife fills these fields from the annotated ids through the companion binding class.
     */
    class ViewHolder {
        @BindView(R.id.img_direction)
        ImageView imgDirection;
        @BindView(R.id.text_num_files)
        TextView textNumFiles;
        @BindView(R.id.text_date)
        TextView textDate;
        @BindView(R.id.img_task_status)
        ImageView imgStatus;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

        public void bind(HistoryTask historyTask) {
            if (historyTask == null) return;

            // Any direction other than SEND_DIRECTION is drawn as received.
            if (historyTask.getDirection() == SentReceivedTasksActivity.SEND_DIRECTION) {
                imgDirection.setImageResource(R.drawable.ic_sent_statistics_blue_20);
            } else {
                imgDirection.setImageResource(R.drawable.ic_received_statistics_green_20);
            }

            // The task's file count is the argument of the num_files format string.
            textNumFiles.setText(mContext.getString(R.string.num_files, historyTask.getNumFiles()));
            textDate.setText(AppUtils.DateConversion.getDate(historyTask.getDate()));

            // Only status 0 counts as success; any other value, e.g. -1, shows the failed icon.
            if (historyTask.getStatus() == 0) {
                imgStatus.setImageResource(R.drawable.ic_success);
            } else {
                imgStatus.setImageResource(R.drawable.ic_failed);
            }
        }
    }
}
