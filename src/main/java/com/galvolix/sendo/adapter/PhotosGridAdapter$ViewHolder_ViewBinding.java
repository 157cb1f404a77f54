/*
 * Fills the photo and selection-overlay fields of a grid view holder by looking up required views
 * by id in the given row, and unbind releases them again.
 */
package com.galvolix.sendo.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galvolix.sendo.R;

public class PhotosGridAdapter$ViewHolder_ViewBinding implements Unbinder {
  private PhotosGridAdapter.ViewHolder target;

  public PhotosGridAdapter$ViewHolder_ViewBinding(PhotosGridAdapter.ViewHolder target, View source) {
    this.target = target;

    target.mPhoto = Utils.findRequiredViewAsType(source, R.id.photo, "field 'mPhoto'", ImageView.class);
    target.mActive = Utils.findRequiredViewAsType(source, R.id.active, "field 'mActive'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    PhotosGridAdapter.ViewHolder target = this.target;
    // A second unbind fails at once because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPhoto = null;
    target.mActive = null;
  }
}
