/*
 * Connects the five AppsFragment view fields to views looked up by id in the inflated layout, and
 * clears them again. findRequiredViewAsType fails when a view is missing or has the wrong type.
 * unbind nulls the same fields and works once; a second call throws IllegalStateException.
 */
package com.galvolix.sendo.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galvolix.sendo.R;

public class AppsFragment_ViewBinding implements Unbinder {
  private AppsFragment target;

  public AppsFragment_ViewBinding(AppsFragment target, View source) {
    this.target = target;

    target.mGridApps = Utils.findRequiredViewAsType(source, R.id.grid_apps, "field 'mGridApps'", GridView.class);
    target.mLoadingContainer = Utils.findRequiredViewAsType(source, R.id.loading_container, "field 'mLoadingContainer'", RelativeLayout.class);
    target.mNoInstalledApps = Utils.findRequiredViewAsType(source, R.id.tv_no_installed_apps, "field 'mNoInstalledApps'", TextView.class);
    target.mEditSearch = Utils.findRequiredViewAsType(source, R.id.ed_search, "field 'mEditSearch'", EditText.class);
    target.mProgressSearch = Utils.findRequiredViewAsType(source, R.id.pb_search, "field 'mProgressSearch'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    AppsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so a repeated unbind is detected by the null check
    // above.
    this.target = null;

    target.mGridApps = null;
    target.mLoadingContainer = null;
    target.mNoInstalledApps = null;
    target.mEditSearch = null;
    target.mProgressSearch = null;
  }
}
