/*
 * Attaches the seven view fields of a FilesAdapter.ViewHolder to the views with matching ids in a
 * file row, and detaches them in unbind. Each lookup fails if its view is missing, and all but one
 * also fail on the wrong type. The layout therefore needs every id used here.
 */
package com.galvolix.sendo.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galvolix.sendo.R;

public class FilesAdapter$ViewHolder_ViewBinding implements Unbinder {
  private FilesAdapter.ViewHolder target;

  public FilesAdapter$ViewHolder_ViewBinding(FilesAdapter.ViewHolder target, View source) {
    this.target = target;

    target.mIcon = Utils.findRequiredViewAsType(source, R.id.file_icon, "field 'mIcon'", ImageView.class);
    target.mFolderContainer = Utils.findRequiredViewAsType(source, R.id.folder_container, "field 'mFolderContainer'", RelativeLayout.class);
    target.mFileContainer = Utils.findRequiredViewAsType(source, R.id.file_container, "field 'mFileContainer'", RelativeLayout.class);
    // Looked up as a plain View with no type check, matching the View type of the field.
    target.mActive = Utils.findRequiredView(source, R.id.active, "field 'mActive'");
    target.mFolderName = Utils.findRequiredViewAsType(source, R.id.tv_folder_name, "field 'mFolderName'", TextView.class);
    target.mFileName = Utils.findRequiredViewAsType(source, R.id.tv_file_name, "field 'mFileName'", TextView.class);
    target.mFileSize = Utils.findRequiredViewAsType(source, R.id.tv_file_size, "field 'mFileSize'", TextView.class);
  }

  @Override
  public void unbind() {
    FilesAdapter.ViewHolder target = this.target;
    // Calling unbind twice throws. After the first call all seven fields are null, so the holder
    // must not bind again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIcon = null;
    target.mFolderContainer = null;
    target.mFileContainer = null;
    target.mActive = null;
    target.mFolderName = null;
    target.mFileName = null;
    target.mFileSize = null;
  }
}
