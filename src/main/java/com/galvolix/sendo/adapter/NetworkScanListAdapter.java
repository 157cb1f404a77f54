/*
 * Lists devices found in a network scan, each row with the device name and a phone icon. Rows are
 * reused through a ViewHolder kept in the row's tag. The backing list can be replaced or cleared
 * with changeList, which then redraws the list.
 */
package com.galvolix.sendo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvolix.sendo.R;
import com.galvolix.sendo.model.NetworkModel;

import java.util.ArrayList;
import java.util.List;

public class NetworkScanListAdapter extends BaseAdapter {

    private Context mContext;
    private List<NetworkModel> mNetworkList;

    /**
     * A null list becomes an empty one so that getCount and getItem always work. A non-null list
     * is kept as is, not copied.
     */
    public NetworkScanListAdapter(Context context, List<NetworkModel> list) {
        this.mContext = context;
        if (list != null)
            mNetworkList = list;
        else
            mNetworkList = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return mNetworkList.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions outside 0..size-1 give null, and getView then leaves the row unchanged.
        if (position >= 0 && position < mNetworkList.size())
            return mNetworkList.get(position);

        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.network_scan_item, viewGroup, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else
            holder = (ViewHolder) view.getTag();

        final NetworkModel networkModel = (NetworkModel) getItem(position);

        if (networkModel != null) {
            holder.deviceName.setText(networkModel.getDeviceName());
            // Every device gets the same phone icon, whatever its NetworkModel holds.
            holder.deviceTypeIcon.setImageResource(R.drawable.ic_phone);
        }

        return view;
    }

    /**
     * A null argument empties the list now held, in place, and that list may be one passed in
     * earlier by a caller. A non-null argument replaces the reference.
     */
    public void changeList(List<NetworkModel> networkList) {
        if (networkList == null) {
            mNetworkList.clear();
        } else
            mNetworkList = networkList;

        notifyDataSetChanged();
    }

    /**
     * Holds the two row views, found by id once when the row is inflated, so later binds skip the
     * lookups.
     */
    private class ViewHolder {
        ImageView deviceTypeIcon;
        TextView deviceName;

        ViewHolder(View view) {
            deviceTypeIcon = view.findViewById(R.id.device_type_icon);
            deviceName = view.findViewById(R.id.device_name);
        }
    }
}
