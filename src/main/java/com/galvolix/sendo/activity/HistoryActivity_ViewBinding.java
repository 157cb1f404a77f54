/*
 * Connects HistoryActivity's view fields to the views with matching ids and later clears them. The
 * one-argument constructor searches under the window's decor view, while the two-argument one
 * accepts any root view. Each lookup uses findRequiredViewAsType, which fails when a view is
 * missing or has the wrong type, naming the field in its message. unbind works only once, because
 * it nulls the stored target first.
 */
package com.galvolix.sendo.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galvolix.sendo.R;
import com.galvolix.sendo.view.ArcProgress;

public class HistoryActivity_ViewBinding implements Unbinder {
  private HistoryActivity target;

  public HistoryActivity_ViewBinding(HistoryActivity target) {
    // The decor view is the root of the whole window, so any id in the activity's layout can be
    // found under it.
    this(target, target.getWindow().getDecorView());
  }

  public HistoryActivity_ViewBinding(HistoryActivity target, View source) {
    this.target = target;

    // Every field is required: a layout without one of these ids makes binding fail here, not
    // later when the field is used.
    target.mTextReceivedSize = Utils.findRequiredViewAsType(source, R.id.received_size, "field 'mTextReceivedSize'", TextView.class);
    target.mTextSentSize = Utils.findRequiredViewAsType(source, R.id.sent_size, "field 'mTextSentSize'", TextView.class);
    target.mArcSpinner = Utils.findRequiredViewAsType(source, R.id.arc_spinner, "field 'mArcSpinner'", ArcProgress.class);
    target.mStatistics = Utils.findRequiredViewAsType(source, R.id.statistics, "field 'mStatistics'", LinearLayout.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.fetch_sizes_progress, "field 'mProgressBar'", ProgressBar.class);
    target.mTasksList = Utils.findRequiredViewAsType(source, R.id.tasks_list, "field 'mTasksList'", ListView.class);
    target.mNoTasks = Utils.findRequiredViewAsType(source, R.id.no_tasks, "field 'mNoTasks'", TextView.class);
    target.mToolBar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolBar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    HistoryActivity target = this.target;
    // A second unbind throws, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping the view references lets the views be collected even while this binding object is
    // still reachable.
    target.mTextReceivedSize = null;
    target.mTextSentSize = null;
    target.mArcSpinner = null;
    target.mStatistics = null;
    target.mProgressBar = null;
    target.mTasksList = null;
    target.mNoTasks = null;
    target.mToolBar = null;
  }
}
