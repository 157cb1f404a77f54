/*
 * Looks up the five views of one search-result row by id and stores them in the matching fields of
 * an ItemViewHolder. On unbind it clears those fields again, so the holder no longer references
 * the row's views.
 */
package com.galvolix.sendo.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galvolix.sendo.R;

public class SearchStickyListAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  private SearchStickyListAdapter.ItemViewHolder target;

  /**
   * Each lookup throws, naming the field, if the id is missing from source or the view found is of
   * another class.
   */
  public SearchStickyListAdapter$ItemViewHolder_ViewBinding(SearchStickyListAdapter.ItemViewHolder target,
      View source) {
    this.target = target;

    target.mPhoto = Utils.findRequiredViewAsType(source, R.id.photo, "field 'mPhoto'", ImageView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mTypeIcon = Utils.findRequiredViewAsType(source, R.id.type_icon, "field 'mTypeIcon'", ImageView.class);
    target.mSize = Utils.findRequiredViewAsType(source, R.id.size, "field 'mSize'", TextView.class);
    target.mActive = Utils.findRequiredView(source, R.id.active, "field 'mActive'");
  }

  @Override
  public void unbind() {
    SearchStickyListAdapter.ItemViewHolder target = this.target;
    // A second unbind call throws, because the first call drops target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPhoto = null;
    target.mTitle = null;
    target.mTypeIcon = null;
    target.mSize = null;
    target.mActive = null;
  }
}
