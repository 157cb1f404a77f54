/*
 * Looks up each bound view in the fragment's root view, stores it in the fragment's matching
 * field, and clears those fields again on unbind.
 */
package com.galvolix.sendo.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galvolix.sendo.R;
import com.galvolix.sendo.view.stickygridheaders.StickyGridHeadersGridView;

public class PhotosFragment_ViewBinding implements Unbinder {
  private PhotosFragment target;

  /**
   * findRequiredViewAsType fails with an error that names the quoted field if an ID is missing or
   * its view has a different type.
   */
  public PhotosFragment_ViewBinding(PhotosFragment target, View source) {
    this.target = target;

    target.mStickyGridHeadersGridView = Utils.findRequiredViewAsType(source, R.id.sticky_grid_view, "field 'mStickyGridHeadersGridView'", StickyGridHeadersGridView.class);
    target.mStickyGridHeaderCategoryExpanding = Utils.findRequiredViewAsType(source, R.id.sticky_grid_category_expanding, "field 'mStickyGridHeaderCategoryExpanding'", StickyGridHeadersGridView.class);
    target.mCategoryList = Utils.findRequiredViewAsType(source, R.id.category_list, "field 'mCategoryList'", ListView.class);
    target.mLoadingContainer = Utils.findRequiredViewAsType(source, R.id.loading_container, "field 'mLoadingContainer'", RelativeLayout.class);
    target.mNoPhotos = Utils.findRequiredViewAsType(source, R.id.tv_no_photos, "field 'mNoPhotos'", TextView.class);
    target.mTabs = Utils.findRequiredViewAsType(source, R.id.simple_tabs_container, "field 'mTabs'", LinearLayout.class);
    target.mAllTab = Utils.findRequiredViewAsType(source, R.id.all_tab, "field 'mAllTab'", FrameLayout.class);
    target.mCategoryTab = Utils.findRequiredViewAsType(source, R.id.category_tab, "field 'mCategoryTab'", FrameLayout.class);
    target.mAllTextView = Utils.findRequiredViewAsType(source, R.id.all_text_view, "field 'mAllTextView'", TextView.class);
    target.mCategoryTextView = Utils.findRequiredViewAsType(source, R.id.category_text_view, "field 'mCategoryTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    PhotosFragment target = this.target;
    // Unbinding twice throws, because the first call drops the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields leaves the fragment holding no references to the old view tree.
    target.mStickyGridHeadersGridView = null;
    target.mStickyGridHeaderCategoryExpanding = null;
    target.mCategoryList = null;
    target.mLoadingContainer = null;
    target.mNoPhotos = null;
    target.mTabs = null;
    target.mAllTab = null;
    target.mCategoryTab = null;
    target.mAllTextView = null;
    target.mCategoryTextView = null;
  }
}
