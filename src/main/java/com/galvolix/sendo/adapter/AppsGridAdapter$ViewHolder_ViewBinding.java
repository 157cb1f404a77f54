/*
 * Binds the views of one apps-grid cell to the fields of an AppsGridAdapter.ViewHolder by resource
 * id, and releases them again. The constructor fills all six fields from the inflated cell, and
 * unbind sets them back to null. The target is held only until unbind runs, so unbind must be
 * called at most once.
 */
package com.galvolix.sendo.adapter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galvolix.sendo.R;

public class AppsGridAdapter$ViewHolder_ViewBinding implements Unbinder {
  private AppsGridAdapter.ViewHolder target;

  public AppsGridAdapter$ViewHolder_ViewBinding(AppsGridAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup fails at once if the id is missing from the cell layout or the view there has
    // another type, so a layout change breaks binding here rather than later at use.
    target.mSysIcon = Utils.findRequiredViewAsType(source, R.id.systemIcon, "field 'mSysIcon'", ImageView.class);
    target.mAppIcon = Utils.findRequiredViewAsType(source, R.id.iv_app_photo, "field 'mAppIcon'", ImageView.class);
    target.mAppName = Utils.findRequiredViewAsType(source, R.id.tv_app_name, "field 'mAppName'", TextView.class);
    target.mAppSize = Utils.findRequiredViewAsType(source, R.id.tv_app_size, "field 'mAppSize'", TextView.class);
    target.mActive = Utils.findRequiredViewAsType(source, R.id.active, "field 'mActive'", LinearLayout.class);
    target.mOverflowIcon = Utils.findRequiredViewAsType(source, R.id.overflow, "field 'mOverflowIcon'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    AppsGridAdapter.ViewHolder target = this.target;
    // A second unbind call finds the target already cleared and throws instead of quietly doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSysIcon = null;
    target.mAppIcon = null;
    target.mAppName = null;
    target.mAppSize = null;
    target.mActive = null;
    target.mOverflowIcon = null;
  }
}
