/*
 * Wires the fragment's five view fields to the inflated layout by id, and clears them again on
 * unbind. findRequiredViewAsType fails with an exception naming the field if a view is missing or
 * of the wrong type.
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

public class BackupAppFragment_ViewBinding implements Unbinder {
  private BackupAppFragment target;

  public BackupAppFragment_ViewBinding(BackupAppFragment target, View source) {
    this.target = target;

    target.mGridApps = Utils.findRequiredViewAsType(source, R.id.grid_apps, "field 'mGridApps'", GridView.class);
    target.mLoadingContainer = Utils.findRequiredViewAsType(source, R.id.loading_container, "field 'mLoadingContainer'", RelativeLayout.class);
    target.mNoInstalledApps = Utils.findRequiredViewAsType(source, R.id.tv_no_installed_apps, "field 'mNoInstalledApps'", TextView.class);
    target.mBackupBtn = Utils.findRequiredViewAsType(source, R.id.backup_btn, "field 'mBackupBtn'", LinearLayout.class);
    target.mSelectedCountText = Utils.findRequiredViewAsType(source, R.id.selected_file_count, "field 'mSelectedCountText'", TextView.class);
  }

  @Override
  public void unbind() {
    BackupAppFragment target = this.target;
    // target is nulled on the first unbind, so a second call throws rather than clearing the
    // fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mGridApps = null;
    target.mLoadingContainer = null;
    target.mNoInstalledApps = null;
    target.mBackupBtn = null;
    target.mSelectedCountText = null;
  }
}
