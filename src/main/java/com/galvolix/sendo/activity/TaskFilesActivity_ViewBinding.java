/*
 * Fills the six view fields of TaskFilesActivity from its layout and clears them again. Each view
 * is looked up by id under the given root; findRequiredViewAsType fails if a view is absent or of
 * the wrong type, and its message names the field. unbind sets every field to null and may run
 * only once.
 */
package com.galvolix.sendo.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galvolix.sendo.R;

public class TaskFilesActivity_ViewBinding implements Unbinder {
  private TaskFilesActivity target;

  @UiThread
  public TaskFilesActivity_ViewBinding(TaskFilesActivity target) {
    // Uses the window's decor view as the root, so views anywhere in the activity's layout are
    // found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TaskFilesActivity_ViewBinding(TaskFilesActivity target, View source) {
    this.target = target;

    target.mToolBar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolBar'", Toolbar.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'mListView'", ListView.class);
    target.mResendAll = Utils.findRequiredViewAsType(source, R.id.btn_resend_all, "field 'mResendAll'", FrameLayout.class);
    target.mBtnDone = Utils.findRequiredViewAsType(source, R.id.done, "field 'mBtnDone'", FrameLayout.class);
    target.mResendText = Utils.findRequiredViewAsType(source, R.id.resend_text, "field 'mResendText'", TextView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TaskFilesActivity target = this.target;
    // target is null only after an earlier unbind, so a second call throws instead of silently
    // doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolBar = null;
    target.mListView = null;
    target.mResendAll = null;
    target.mBtnDone = null;
    target.mResendText = null;
    target.mProgressBar = null;
  }
}
