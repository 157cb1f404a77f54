/*
 * Fills VideosFragment's three view fields from a root view and clears them again in unbind. The
 * constructor looks up each view by id and type. unbind works once, and a second call throws.
 */
package com.galvolix.sendo.fragment;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galvolix.sendo.R;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class VideosFragment_ViewBinding implements Unbinder {
    private VideosFragment target;

    public VideosFragment_ViewBinding(VideosFragment target, View source) {
        this.target = target;

        // Throws if the id is missing or the view has the wrong type; the quoted field name goes
        // into the message.
        target.mStickyListHeadersListView = Utils.findRequiredViewAsType(source, R.id.sticky_list_view, "field 'mStickyListHeadersListView'", StickyListHeadersListView.class);
        target.mLoadingContainer = Utils.findRequiredViewAsType(source, R.id.loading_container, "field 'mLoadingContainer'", RelativeLayout.class);
        target.mNoVideos = Utils.findRequiredViewAsType(source, R.id.tv_no_videos, "field 'mNoVideos'", TextView.class);
    }

    @Override
    public void unbind() {
        VideosFragment target = this.target;
        // target is nulled right after this check, which is how a repeated unbind is detected.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mStickyListHeadersListView = null;
        target.mLoadingContainer = null;
        target.mNoVideos = null;
    }
}
