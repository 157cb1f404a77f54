/*
 * Shows two tabs, a backup page and a backup history page, in an RtlViewPager, and builds them
 * only once storage permission is available. On create it binds the views and sets the toolbar. It
 * then either builds the pager at once, or asks PermissionsRequestActivity for permission and
 * waits for onActivityResult. That callback builds the pager on RESULT_OK and otherwise closes the
 * activity with a toast. Back presses and taps on the already selected tab go to the fragment at
 * the current index, so the tab constants must match the order setupViewPager adds fragments in.
 */
package com.galvolix.sendo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galvolix.sendo.R;
import com.galvolix.sendo.adapter.ViewPagerAdapter;
import com.galvolix.sendo.fragment.BackupAppFragment;
import com.galvolix.sendo.fragment.BackupHistoryFragment;
import com.galvolix.sendo.utils.AppUtils;
import com.galvolix.sendo.view.RtlViewPager;
import com.google.android.material.tabs.TabLayout;

public class BackupActivity extends AppCompatActivity {

    // Tabs
    private static final int BACKUP_TAB = 0;
    /**
     * Both tab constants are adapter positions, valid only while setupViewPager adds the backup
     * fragment first and the history fragment second; onBackPressed and OnTabSelected cast
     * fragments by these positions.
     */
    private static final int BACKUP_HISTORY_TAB = 1;
    // Request codes
    private static final int RC_GRANT_PERMISSION = 100;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.viewpager)
    RtlViewPager mViewPager;
    @BindView(R.id.tabs)
    TabLayout mTabLayout;
    /**
     * Stays null until setupViewPager runs, so it is null while the permission request is pending;
     * onBackPressed relies on its catch block in that case.
     */
    private ViewPagerAdapter mAdapter;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_backup);
        ButterKnife.bind(this);
        setCustomActionBar();
        // With permission already held the pager is built here; otherwise it is built later in
        // onActivityResult, so nothing else in onCreate may rely on mAdapter.
        if (PermissionsRequestActivity.hasStoragePermissions(this)) {
            setupViewPager(mViewPager);
        } else {
            // The result comes back through onActivityResult under RC_GRANT_PERMISSION, which
            // decides whether the tabs are ever built.
            PermissionsRequestActivity.requestStoragePermissions(this,
                    new String[]{getString(R.string.backup_permission_storage_relational),
                    getString(R.string.backup_permission_storage_perm_deny)}, RC_GRANT_PERMISSION);
        }
    }

    private void setupViewPager(ViewPager viewPager) {
        // With only two pages, a limit of 2 keeps both fragments alive, so switching tabs does not
        // recreate either one.
        viewPager.setOffscreenPageLimit(2);
        this.mAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        this.mAdapter.addFrag(new BackupAppFragment(), getResources().getString(R.string.backup));
        this.mAdapter.addFrag(new BackupHistoryFragment(), getResources().getString(R.string.history));
        viewPager.setAdapter(this.mAdapter);
        this.mTabLayout.setupWithViewPager(viewPager);
        // Reading the TabLayout's child views depends on its internal layout; the try block lets
        // the pager work without the reselect hooks if that cast or lookup fails.
        try {
            // The tab strip is the first child of the TabLayout; hook each tab to detect reselection
            LinearLayout linearLayout = (LinearLayout) this.mTabLayout.getChildAt(0);
            for (int i = 0; i < linearLayout.getChildCount(); i += 1) {
                // Each tab view gets its own index so OnTabSelected can tell which tab was tapped.
                linearLayout.getChildAt(i).setOnClickListener(new OnTabSelected(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppUtils.hideSoftKey(this);
    }

    private void setCustomActionBar() {
        this.mToolbar.setTitle(getString(R.string.app_name));
        setSupportActionBar(this.mToolbar);
    }

    @Override
    public void onBackPressed() {
        // Defaults to true so that an index other than the two known tabs simply closes the
        // activity.
        boolean isFinish = true;
        try {
            int currentItem = this.mViewPager.getCurrentItem();
            Fragment item = this.mAdapter.getItem(currentItem);
            if (currentItem == BACKUP_TAB) {
                // A false answer from the fragment keeps the activity open, leaving the press to
                // the fragment.
                isFinish = ((BackupAppFragment) item).isFinish();
            } else if (currentItem == BACKUP_HISTORY_TAB) {
                isFinish = ((BackupHistoryFragment) item).isFinish();
            }
            if (isFinish) {
                super.onBackPressed();
            }
        } catch (Exception e) {
            // Any failure, such as mAdapter still null before permission is granted or a fragment
            // of another type, falls back to normal back handling.
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_GRANT_PERMISSION) {
            // The tabs are built only after a successful permission result; a refusal ends the
            // activity, so the pages never show without storage access.
            if (resultCode == RESULT_OK) {
                setupViewPager(this.mViewPager);
            } else {
                Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.storage_permission_not_granted), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                finish();
            }
        }
    }

    /**
     * Acts only when the tapped tab is already current, calling onReselect on that tab's fragment;
     * taps on other tabs do nothing here.
     */
    private class OnTabSelected implements View.OnClickListener {
        int selectedTab;

        OnTabSelected(int selectedTab) {
            this.selectedTab = selectedTab;
        }

        @Override
        public void onClick(View view) {
            if (this.selectedTab == BackupActivity.this.mViewPager.getCurrentItem()) {
                if (this.selectedTab == BACKUP_TAB) {
                    ((BackupAppFragment) BackupActivity.this.mAdapter.getItem(this.selectedTab)).onReselect();
                } else if (this.selectedTab == BACKUP_HISTORY_TAB) {
                    ((BackupHistoryFragment) BackupActivity.this.mAdapter.getItem(this.selectedTab)).onReselect();
                }
            }
        }
    }
}
