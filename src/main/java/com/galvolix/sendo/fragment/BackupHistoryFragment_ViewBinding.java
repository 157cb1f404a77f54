/*
 * Connects BackupHistoryFragment's view fields to the views of an inflated layout and later
 * disconnects them. The constructor looks up each id in the source view and assigns the cast
 * result to the matching package-private field. Utils.findRequiredViewAsType fails if a view is
 * missing or has another type, and its message string names the affected field. unbind nulls the
 * same fields and can succeed only once.
 */
package com.galvolix.sendo.fragment;

import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galvolix.sendo.R;

public class BackupHistoryFragment_ViewBinding implements Unbinder {
    private BackupHistoryFragment target;

    public BackupHistoryFragment_ViewBinding(BackupHistoryFragment target, View source) {
        this.target = target;

        target.mGridApps = Utils.findRequiredViewAsType(source, R.id.grid_apps, "field 'mGridApps'", GridView.class);
        target.mLoadingContainer = Utils.findRequiredViewAsType(source, R.id.loading_container, "field 'mLoadingContainer'", RelativeLayout.class);
        target.mNoBackupApps = Utils.findRequiredViewAsType(source, R.id.tv_no_backup_apps, "field 'mNoBackupApps'", TextView.class);
        target.mBottomActionsBar = Utils.findRequiredViewAsType(source, R.id.actions_bar, "field 'mBottomActionsBar'", LinearLayout.class);
        target.mInstallBtn = Utils.findRequiredViewAsType(source, R.id.install_btn, "field 'mInstallBtn'", LinearLayout.class);
        target.mSelectedCountText = Utils.findRequiredViewAsType(source, R.id.selected_file_count, "field 'mSelectedCountText'", TextView.class);
        target.mDeleteBtn = Utils.findRequiredViewAsType(source, R.id.delete_btn, "field 'mDeleteBtn'", LinearLayout.class);
        target.mSelectedCountText2 = Utils.findRequiredViewAsType(source, R.id.selected_file_count2, "field 'mSelectedCountText2'", TextView.class);
    }

    @Override
    public void unbind() {
        BackupHistoryFragment target = this.target;
        // The target is cleared on the first unbind, so a second call throws here instead of
        // touching a detached fragment.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mGridApps = null;
        target.mLoadingContainer = null;
        target.mNoBackupApps = null;
        target.mBottomActionsBar = null;
        target.mInstallBtn = null;
        target.mSelectedCountText = null;
        target.mDeleteBtn = null;
        target.mSelectedCountText2 = null;
    }
}
