/*
 * Looks up the activity's list, close and cancel views by id under a root view and assigns them to
 * its fields, failing if one is missing or of another type; unbind clears them again.
 */
package com.galvolix.sendo.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galvolix.sendo.R;

public class FilesReceiveActivity_ViewBinding implements Unbinder {
  private FilesReceiveActivity target;

  public FilesReceiveActivity_ViewBinding(FilesReceiveActivity target) {
    // Uses the window's decor view as the root to search.
    this(target, target.getWindow().getDecorView());
  }

  public FilesReceiveActivity_ViewBinding(FilesReceiveActivity target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'mListView'", ListView.class);
    target.mBtnClose = Utils.findRequiredViewAsType(source, R.id.btn_close, "field 'mBtnClose'", FrameLayout.class);
    target.mCancel = Utils.findRequiredViewAsType(source, R.id.btn_cancel, "field 'mCancel'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    FilesReceiveActivity target = this.target;
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
    target.mBtnClose = null;
    target.mCancel = null;
  }
}
