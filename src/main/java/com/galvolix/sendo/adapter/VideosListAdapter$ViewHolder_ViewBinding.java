/*
 * Connects the VideosListAdapter ViewHolder fields to the views in one inflated row. Each view is
 * looked up by id in the source view and checked for type, and a missing view fails with a message
 * that names the field. unbind() drops the holder and sets all five fields back to null.
 */
package com.galvolix.sendo.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galvolix.sendo.R;

public class VideosListAdapter$ViewHolder_ViewBinding implements Unbinder {
    private VideosListAdapter.ViewHolder target;

    public VideosListAdapter$ViewHolder_ViewBinding(VideosListAdapter.ViewHolder target, View source) {
        this.target = target;

        target.mSize = Utils.findRequiredViewAsType(source, R.id.video_size, "field 'mSize'", TextView.class);
        target.mDuration = Utils.findRequiredViewAsType(source, R.id.video_duration, "field 'mDuration'", TextView.class);
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.video_title, "field 'mTitle'", TextView.class);
        target.mPhoto = Utils.findRequiredViewAsType(source, R.id.photo, "field 'mPhoto'", ImageView.class);
        target.mActive = Utils.findRequiredView(source, R.id.active, "field 'mActive'");
    }

    @Override
    public void unbind() {
        VideosListAdapter.ViewHolder target = this.target;
        // A second call to unbind throws, because the target was cleared on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mSize = null;
        target.mDuration = null;
        target.mTitle = null;
        target.mPhoto = null;
        target.mActive = null;
    }
}
