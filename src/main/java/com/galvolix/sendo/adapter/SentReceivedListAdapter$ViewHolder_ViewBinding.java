/*
 * Fills the four view fields of a history-task row holder by id on construction and nulls them
 * again on unbind.
 */
package com.galvolix.sendo.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galvolix.sendo.R;

public class SentReceivedListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private SentReceivedListAdapter.ViewHolder target;

  /**
   * Throws, naming the field, if any id is missing from source or finds a view of another type.
   */
  public SentReceivedListAdapter$ViewHolder_ViewBinding(SentReceivedListAdapter.ViewHolder target, View source) {
    this.target = target;

    target.imgDirection = Utils.findRequiredViewAsType(source, R.id.img_direction, "field 'imgDirection'", ImageView.class);
    target.textNumFiles = Utils.findRequiredViewAsType(source, R.id.text_num_files, "field 'textNumFiles'", TextView.class);
    target.textDate = Utils.findRequiredViewAsType(source, R.id.text_date, "field 'textDate'", TextView.class);
    target.imgStatus = Utils.findRequiredViewAsType(source, R.id.img_task_status, "field 'imgStatus'", ImageView.class);
  }

  @Override
  public void unbind() {
    SentReceivedListAdapter.ViewHolder target = this.target;
    // Unbinding twice throws, because the first call drops target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgDirection = null;
    target.textNumFiles = null;
    target.textDate = null;
    target.imgStatus = null;
  }
}
