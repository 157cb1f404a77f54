/*
 * Copies view references from an inflated layout into the matching fields of MainActivity and
 * later clears them. Construction does every lookup at once through ButterKnife's
 * Utils.findRequiredViewAsType. That call fails with an exception naming the quoted field if an id
 * is absent or its view has another type, so the layout must contain all these ids before the
 * binding is created. unbind reverses the work by nulling each field and can run only once per
 * binding.
 */
package com.galvolix.sendo.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galvolix.sendo.R;
import com.galvolix.sendo.view.ConstrainedScrollView;
import com.galvolix.sendo.view.SquareLinearLayout;
import com.google.android.material.appbar.AppBarLayout;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are filled. unbind sets it to null, which is how a second unbind call is
   * detected.
   */
  private MainActivity target;

  /**
   * Uses the window's decor view as the search root, so the activity's content view must already
   * be set when this runs.
   */
  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each lookup searches below source by id and casts to the given class; the quoted string only
   * goes into the error message. A failure on any line stops construction, leaving the fields
   * assigned on earlier lines in place.
   */
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mAppBarLayout = Utils.findRequiredViewAsType(source, R.id.app_bar_layout, "field 'mAppBarLayout'", AppBarLayout.class);
    target.mHeader = Utils.findRequiredViewAsType(source, R.id.header, "field 'mHeader'", LinearLayout.class);
    target.mSentTaskStatistics = Utils.findRequiredViewAsType(source, R.id.sent_task_statistics, "field 'mSentTaskStatistics'", LinearLayout.class);
    target.mSentStatIcon = Utils.findRequiredViewAsType(source, R.id.sent_stat_icon, "field 'mSentStatIcon'", ImageView.class);
    target.mSentStatCircle = Utils.findRequiredViewAsType(source, R.id.sent_stat_circle, "field 'mSentStatCircle'", FrameLayout.class);
    target.mReceived_task_statistics = Utils.findRequiredViewAsType(source, R.id.received_task_statistics, "field 'mReceived_task_statistics'", LinearLayout.class);
    target.mReceivedStatIcon = Utils.findRequiredViewAsType(source, R.id.received_stat_icon, "field 'mReceivedStatIcon'", ImageView.class);
    target.mReceivedStatCircle = Utils.findRequiredViewAsType(source, R.id.received_stat_circle, "field 'mReceivedStatCircle'", FrameLayout.class);
    target.mStatistics = Utils.findRequiredViewAsType(source, R.id.statistics, "field 'mStatistics'", LinearLayout.class);
    target.db_stat_icon = Utils.findRequiredViewAsType(source, R.id.db_stat_icon, "field 'db_stat_icon'", ImageView.class);
    target.db_stat_circle = Utils.findRequiredViewAsType(source, R.id.db_stat_circle, "field 'db_stat_circle'", FrameLayout.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ConstrainedScrollView.class);
    target.apps_btn = Utils.findRequiredViewAsType(source, R.id.apps_btn, "field 'apps_btn'", SquareLinearLayout.class);
    target.imgs_btn = Utils.findRequiredViewAsType(source, R.id.imgs_btn, "field 'imgs_btn'", SquareLinearLayout.class);
    target.vids_btn = Utils.findRequiredViewAsType(source, R.id.vids_btn, "field 'vids_btn'", SquareLinearLayout.class);
    target.music_btn = Utils.findRequiredViewAsType(source, R.id.music_btn, "field 'music_btn'", SquareLinearLayout.class);
    target.files_btn = Utils.findRequiredViewAsType(source, R.id.files_btn, "field 'files_btn'", SquareLinearLayout.class);
    target.backup_btn = Utils.findRequiredViewAsType(source, R.id.backup_btn, "field 'backup_btn'", SquareLinearLayout.class);
    target.mReceiveBtn = Utils.findRequiredViewAsType(source, R.id.receive_btn, "field 'mReceiveBtn'", LinearLayout.class);
    target.mSendBtn = Utils.findRequiredViewAsType(source, R.id.send_btn, "field 'mSendBtn'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    // Takes a local copy of target and clears the member before nulling the fields, so a repeated
    // call throws IllegalStateException instead of running again.
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the activity no longer holds any of the views found in the constructor.
    target.mToolbar = null;
    target.mAppBarLayout = null;
    target.mHeader = null;
    target.mSentTaskStatistics = null;
    target.mSentStatIcon = null;
    target.mSentStatCircle = null;
    target.mReceived_task_statistics = null;
    target.mReceivedStatIcon = null;
    target.mReceivedStatCircle = null;
    target.mStatistics = null;
    target.db_stat_icon = null;
    target.db_stat_circle = null;
    target.scrollView = null;
    target.apps_btn = null;
    target.imgs_btn = null;
    target.vids_btn = null;
    target.music_btn = null;
    target.files_btn = null;
    target.backup_btn = null;
    target.mReceiveBtn = null;
    target.mSendBtn = null;
  }
}
