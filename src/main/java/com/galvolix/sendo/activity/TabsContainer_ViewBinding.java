/*
 * Fills every @BindView field of TabsContainer from its view tree and sets each one back to null
 * on unbind. The views cover the search bar, the tabbed pager, the send bar and the search results
 * list. ButterKnife.bind on TabsContainer creates this object.
 */
package com.galvolix.sendo.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galvolix.sendo.R;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import com.google.android.material.tabs.TabLayout;

public class TabsContainer_ViewBinding implements Unbinder {
  private TabsContainer target;

  @UiThread
  public TabsContainer_ViewBinding(TabsContainer target) {
    // With no root view given, lookups start at the window's decor view, so the layout must
    // already be set as the content view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TabsContainer_ViewBinding(TabsContainer target, View source) {
    this.target = target;

    // These views make up the search bar; every lookup throws if the id is missing or the view has
    // another type, and the quoted name is used only in that error.
    target.mRevealView = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'mRevealView'", LinearLayout.class);
    target.mSearchBackBtn = Utils.findRequiredViewAsType(source, R.id.search_btn_back, "field 'mSearchBackBtn'", ImageView.class);
    target.mSearchEdit = Utils.findRequiredViewAsType(source, R.id.edit_query, "field 'mSearchEdit'", EditText.class);
    target.mSearchClear = Utils.findRequiredViewAsType(source, R.id.search_clear, "field 'mSearchClear'", ImageView.class);
    target.mSearchViewContainer = Utils.findRequiredViewAsType(source, R.id.search_view_container, "field 'mSearchViewContainer'", LinearLayout.class);
    // Pager area: the tab strip, the toolbar and the view pager that holds the tabs.
    target.mPagerContainer = Utils.findRequiredViewAsType(source, R.id.pager_container, "field 'mPagerContainer'", RelativeLayout.class);
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'mTabLayout'", TabLayout.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    // The view must be TabsContainer's nested MyViewPager class, not a plain ViewPager, or the
    // type check fails when binding.
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'mViewPager'", TabsContainer.MyViewPager.class);
    // Send bar: its container, the send and cancel buttons, and the text that shows the selected
    // file count.
    target.mSendBar = Utils.findRequiredViewAsType(source, R.id.send_bar, "field 'mSendBar'", FrameLayout.class);
    target.mSendBtn = Utils.findRequiredViewAsType(source, R.id.send_btn, "field 'mSendBtn'", LinearLayout.class);
    target.mCancelBtn = Utils.findRequiredViewAsType(source, R.id.btn_cancel, "field 'mCancelBtn'", FrameLayout.class);
    target.mSelectedFileCount = Utils.findRequiredViewAsType(source, R.id.selected_file_count, "field 'mSelectedFileCount'", TextView.class);
    // Search results: a progress bar, an empty-result text and a list with sticky headers.
    target.mSearchProgress = Utils.findRequiredViewAsType(source, R.id.search_progress, "field 'mSearchProgress'", ProgressBar.class);
    target.mNoSearchItems = Utils.findRequiredViewAsType(source, R.id.no_search_items, "field 'mNoSearchItems'", TextView.class);
    target.mStickySearchListView = Utils.findRequiredViewAsType(source, R.id.sticky_search_list_view, "field 'mStickySearchListView'", StickyListHeadersListView.class);
  }

  @Override
  public void unbind() {
    TabsContainer target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared first, so a second unbind throws instead of running again.
    this.target = null;

    target.mRevealView = null;
    target.mSearchBackBtn = null;
    target.mSearchEdit = null;
    target.mSearchClear = null;
    target.mSearchViewContainer = null;
    target.mPagerContainer = null;
    target.mTabLayout = null;
    target.mToolbar = null;
    target.mViewPager = null;
    target.mSendBar = null;
    target.mSendBtn = null;
    target.mCancelBtn = null;
    target.mSelectedFileCount = null;
    target.mSearchProgress = null;
    target.mNoSearchItems = null;
    target.mStickySearchListView = null;
  }
}
