/*
 * Assigns FilesFragment's four view fields from an inflated layout by id, using the required-view
 * lookup that fails when a view is missing or has the wrong type. unbind nulls the fields again
 * and throws if it is called a second time.
 */
package com.galvolix.sendo.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galvolix.sendo.R;

public class FilesFragment_ViewBinding implements Unbinder {
    private FilesFragment target;

    public FilesFragment_ViewBinding(FilesFragment target, View source) {
        this.target = target;

        target.mListView = Utils.findRequiredViewAsType(source, R.id.lv_files_explorer, "field 'mListView'", ListView.class);
        target.mNoFiles = Utils.findRequiredViewAsType(source, R.id.tv_no_files, "field 'mNoFiles'", TextView.class);
        target.mDetailsLabel = Utils.findRequiredViewAsType(source, R.id.detail_label, "field 'mDetailsLabel'", TextView.class);
        target.mBack = Utils.findRequiredViewAsType(source, R.id.back_btn, "field 'mBack'", ImageView.class);
    }

    @Override
    public void unbind() {
        FilesFragment target = this.target;
        // The target is cleared on the first unbind, so calling unbind again throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mListView = null;
        target.mNoFiles = null;
        target.mDetailsLabel = null;
        target.mBack = null;
    }
}
