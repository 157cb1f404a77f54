/*
 * Connects AudioFragment's view fields to the views with matching ids in the inflated layout, and
 * clears them again. The constructor looks up each id in source and assigns it with the field's
 * type. unbind nulls the same fields and drops the target, so it can run only once per binding.
 */
package com.galvolix.sendo.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galvolix.sendo.R;
import com.galvolix.sendo.view.AnimatedExpandableListView;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class AudioFragment_ViewBinding implements Unbinder {
  /**
   * Held until unbind; a null value marks the bindings as already cleared.
   */
  private AudioFragment target;

  public AudioFragment_ViewBinding(AudioFragment target, View source) {
    this.target = target;

    // A required lookup fails with an error naming the quoted field when the id is missing or the
    // view has another type.
    target.mStickyListView = Utils.findRequiredViewAsType(source, R.id.sticky_list_view, "field 'mStickyListView'", StickyListHeadersListView.class);
    target.mExpandableListView = Utils.findRequiredViewAsType(source, R.id.expandable_list, "field 'mExpandableListView'", AnimatedExpandableListView.class);
    target.mLoadingContainer = Utils.findRequiredViewAsType(source, R.id.loading_container, "field 'mLoadingContainer'", RelativeLayout.class);
    target.mAllTab = Utils.findRequiredViewAsType(source, R.id.all_tab, "field 'mAllTab'", FrameLayout.class);
    target.mCategoryTab = Utils.findRequiredViewAsType(source, R.id.category_tab, "field 'mCategoryTab'", FrameLayout.class);
    target.mAllTextView = Utils.findRequiredViewAsType(source, R.id.all_text_view, "field 'mAllTextView'", TextView.class);
    target.mCategoryTextView = Utils.findRequiredViewAsType(source, R.id.category_text_view, "field 'mCategoryTextView'", TextView.class);
    target.mNoAudio = Utils.findRequiredViewAsType(source, R.id.tv_no_audio, "field 'mNoAudio'", TextView.class);
    target.mTabsContainer = Utils.findRequiredViewAsType(source, R.id.simple_tabs_container, "field 'mTabsContainer'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    AudioFragment target = this.target;
    // A second unbind throws instead of silently clearing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the fragment outlive its destroyed view without keeping the old view
    // hierarchy.
    target.mStickyListView = null;
    target.mExpandableListView = null;
    target.mLoadingContainer = null;
    target.mAllTab = null;
    target.mCategoryTab = null;
    target.mAllTextView = null;
    target.mCategoryTextView = null;
    target.mNoAudio = null;
    target.mTabsContainer = null;
  }
}
