package com.galvolix.sendo.view.stickygridheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * Items for StickyGridHeadersGridView. Consecutive items with the same header id share one
 * header, whose view is made for the first of them.
 */
public interface StickyGridHeadersSimpleAdapter extends ListAdapter {

    long getHeaderId(int position);

    View getHeaderView(int position, View convertView, ViewGroup parent);
}
