/*
 * Connects BackupActivity's three ButterKnife fields to views found either in the activity's decor
 * view or in a given root, and clears them again on unbind.
 */
package com.galvolix.sendo.activity;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galvolix.sendo.R;
import com.galvolix.sendo.view.RtlViewPager;
import com.google.android.material.tabs.TabLayout;

public class BackupActivity_ViewBinding implements Unbinder {
    private BackupActivity target;

    public BackupActivity_ViewBinding(BackupActivity backupActivity) {
        this(backupActivity, backupActivity.getWindow().getDecorView());
    }

    public BackupActivity_ViewBinding(BackupActivity backupActivity, View view) {
        this.target = backupActivity;
        // Each lookup throws if the id is missing or the view has another type, and the error
        // message names the field.
        backupActivity.mTabLayout = Utils.findRequiredViewAsType(view, R.id.tabs, "field 'mTabLayout'", TabLayout.class);
        backupActivity.mToolbar = Utils.findRequiredViewAsType(view, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        backupActivity.mViewPager = Utils.findRequiredViewAsType(view, R.id.viewpager, "field 'mViewPager'", RtlViewPager.class);
    }

    @Override
    public void unbind() {
        BackupActivity backupActivity = this.target;
        // Calling unbind a second time throws, because the first call sets target to null.
        if (backupActivity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        backupActivity.mTabLayout = null;
        backupActivity.mToolbar = null;
        backupActivity.mViewPager = null;
    }
}
