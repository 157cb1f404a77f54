/*
 * Fills SentReceivedTasksActivity's list, progress bar, empty-state text and toolbar from its view
 * tree, and sets them back to null on unbind; ButterKnife.bind calls it from that activity's
 * onCreate.
 */
package com.galvolix.sendo.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galvolix.sendo.R;

public class SentReceivedTasksActivity_ViewBinding implements Unbinder {
  private SentReceivedTasksActivity target;

  @UiThread
  public SentReceivedTasksActivity_ViewBinding(SentReceivedTasksActivity target) {
    // The one-argument form searches from the window's decor view, so setContentView must have run
    // first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SentReceivedTasksActivity_ViewBinding(SentReceivedTasksActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view has a different type. The quoted field
    // name is only for that error, so every id listed must exist in the layout.
    target.mTasksList = Utils.findRequiredViewAsType(source, R.id.tasks_list, "field 'mTasksList'", ListView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
    target.mNoSentTasks = Utils.findRequiredViewAsType(source, R.id.no_sent_tasks, "field 'mNoSentTasks'", TextView.class);
    target.mToolBar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolBar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    SentReceivedTasksActivity target = this.target;
    // A second unbind throws, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTasksList = null;
    target.mProgressBar = null;
    target.mNoSentTasks = null;
    // The fields are set back to null after unbinding, so later code in the activity must not use
    // these views.
    target.mToolBar = null;
  }
}
