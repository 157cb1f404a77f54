/*
 * Home screen that sends taps on category tiles, send/receive buttons, statistics panels and the
 * share button to other activities. onCreate finishes at once when started with a true "Exit"
 * extra; otherwise it clears the stored app list, scales the header padding to the screen, sets up
 * the toolbar and attaches click listeners. Most taps go through onClick, which disables the
 * tapped view for 500 ms before dispatching by id. Back needs two presses within three seconds,
 * and the second press restores the Wi-Fi state before leaving. Sharing builds a plain-text intent
 * and lists the apps that can handle it in a bottom sheet.
 */
package com.galvolix.sendo.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ShareCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galvolix.sendo.R;
import com.galvolix.sendo.dialog.ShareBottomSheetDialog;
import com.galvolix.sendo.model.AppItem;
import com.galvolix.sendo.utils.AppUtils;
import com.galvolix.sendo.utils.DebouncingOnClickListener;
import com.galvolix.sendo.utils.PrefManager;
import com.galvolix.sendo.utils.WifiHotspotUtils;
import com.galvolix.sendo.view.ConstrainedScrollView;
import com.galvolix.sendo.view.SquareLinearLayout;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    private static final int MIN_SPACE_REQUIRED_IN_BYTES = 100 * 1024 * 1000;//100mb
    /**
     * Window in milliseconds within which a second back press exits.
     */
    private final int EXIT_TIME_OUT = 3000;//3 seconds

    @BindView(R.id.scrollView)
    ConstrainedScrollView scrollView;
    @BindView(R.id.db_stat_circle)
    FrameLayout db_stat_circle;
    @BindView(R.id.db_stat_icon)
    ImageView db_stat_icon;
    @BindView(R.id.apps_btn)
    SquareLinearLayout apps_btn;
    @BindView(R.id.imgs_btn)
    SquareLinearLayout imgs_btn;
    @BindView(R.id.vids_btn)
    SquareLinearLayout vids_btn;
    @BindView(R.id.music_btn)
    SquareLinearLayout music_btn;
    @BindView(R.id.files_btn)
    SquareLinearLayout files_btn;
    @BindView(R.id.backup_btn)
    SquareLinearLayout backup_btn;

    @BindView(R.id.header)
    LinearLayout mHeader;
    @BindView(R.id.receive_btn)
    LinearLayout mReceiveBtn;
    @BindView(R.id.send_btn)
    LinearLayout mSendBtn;
    @BindView(R.id.app_bar_layout)
    AppBarLayout mAppBarLayout;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.sent_task_statistics)
    LinearLayout mSentTaskStatistics;
    @BindView(R.id.received_task_statistics)
    LinearLayout mReceived_task_statistics;
    @BindView(R.id.sent_stat_circle)
    FrameLayout mSentStatCircle;
    @BindView(R.id.sent_stat_icon)
    ImageView mSentStatIcon;
    @BindView(R.id.received_stat_circle)
    FrameLayout mReceivedStatCircle;
    @BindView(R.id.received_stat_icon)
    ImageView mReceivedStatIcon;
    @BindView(R.id.statistics)
    LinearLayout mStatistics;

    /**
     * Starts at 0, so the first back press is always far outside the window and only shows the
     * hint.
     */
    private long lastBackTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With the "Exit" extra the activity finishes before any layout is set or views bound; the
        // return keeps the rest of onCreate from running on unbound fields.
        if (getIntent().getBooleanExtra("Exit", false)) {
            finish();
            return;
        }

        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        // The saved app list is cleared each time this screen is created.
        PrefManager.getInstance(MainActivity.this).clearAppList();

        resizeHeader();

        setCustomActionBar();

        initViews();
    }

    /**
     * Scales the header's top and bottom padding by (screenWidth / 1080) times (420 / densityDpi);
     * at 1080 px wide and 420 dpi the factor is 1. Example: 720 px at 320 dpi gives 0.667 × 1.3125
     * = 0.875, so 40 px of padding becomes 35.
     */
    private void resizeHeader() {
        int screenWidth = AppUtils.getScreenWidth(this);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        double density = metrics.densityDpi;
        double screenScale = screenWidth / 1080.0;
        double scale = 420.0 / density;
        double paddingTop = mHeader.getPaddingTop() * screenScale * scale;

        double sectionPadBottom = mHeader.getPaddingBottom() * screenScale * scale;

        mHeader.setPadding(-1, (int) paddingTop, -1, (int) sectionPadBottom);
    }

    private void initViews() {
        apps_btn.setOnClickListener(this);
        imgs_btn.setOnClickListener(this);
        vids_btn.setOnClickListener(this);
        music_btn.setOnClickListener(this);
        files_btn.setOnClickListener(this);
        backup_btn.setOnClickListener(this);
        mReceiveBtn.setOnClickListener(this);
        mSendBtn.setOnClickListener(this);

        mSentTaskStatistics.setOnClickListener(this);
        mReceived_task_statistics.setOnClickListener(this);
        mStatistics.setOnClickListener(this);

        // The share button uses DebouncingOnClickListener instead of this activity's onClick, so
        // it skips the 500 ms disabling done there.
        findViewById(R.id.share_me).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                shareApp();
            }
        });
    }

    /**
     * SentReceivedTasksActivity receives the chosen direction under the "direction" key.
     */
    private void goToSentReceivedTasks(int direction) {
        Intent intent = new Intent(this, SentReceivedTasksActivity.class);
        intent.putExtra("direction", direction);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        long currentTime = System.currentTimeMillis();

        // Example: a press at time t shows the toast; another at t+2000 ms exits, while one at
        // t+4000 ms shows the toast again and restarts the window.
        if ((currentTime - lastBackTime) < EXIT_TIME_OUT) {
            // The Wi-Fi state is restored before the activity is actually closed.
            WifiHotspotUtils.getInstance(this).restoreWifiState();
            super.onBackPressed();
        } else {

            Toast.makeText(getApplicationContext(), getString(R.string.press_again_to_exit), Toast.LENGTH_LONG).show();
            lastBackTime = currentTime;
        }
    }

    private void setCustomActionBar() {
        // The title is cleared on both the toolbar and the action bar, so no title text shows.
        mToolbar.setTitle(null);
        setSupportActionBar(mToolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(null);
        }
    }

    @Override
    public void onClick(final View v) {
        int id = v.getId();

        // Disabling the tapped view for 500 ms makes a quick second tap on it do nothing, so one
        // tap cannot open the same screen twice.
        v.setEnabled(false);

        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                v.setEnabled(true);
            }
        }, 500);

        // Tiles map to tab indices 0 to 4 in TabsContainer; the send button opens tab 0, the same
        // as the apps tile.
        switch (id) {
            case R.id.apps_btn:
                goToTabsScreen(0);
                break;
            case R.id.imgs_btn:
                goToTabsScreen(1);
                break;
            case R.id.vids_btn:
                goToTabsScreen(2);
                break;
            case R.id.music_btn:
                goToTabsScreen(3);
                break;
            case R.id.files_btn:
                goToTabsScreen(4);
                break;
            case R.id.backup_btn:
                startActivity(new Intent(MainActivity.this, BackupActivity.class));
                break;
            case R.id.receive_btn:
                startActivity(new Intent(MainActivity.this, ScanQRCodeActivity.class));
                break;
            case R.id.send_btn:
                goToTabsScreen(0);
                break;
            case R.id.sent_task_statistics:
                goToSentReceivedTasks(HistoryActivity.SEND_DIRECTION);
                break;
            case R.id.received_task_statistics:
                // HistoryActivity counts any direction other than SEND_DIRECTION as received.
                goToSentReceivedTasks(SentReceivedTasksActivity.RECEIVED_DIRECTION);
                break;
            // The overall statistics panel opens the full history screen.
            case R.id.statistics:
                startActivity(new Intent(MainActivity.this, HistoryActivity.class));
                break;
        }
    }

    private void goToTabsScreen(int category) {
        Intent intent = new Intent(MainActivity.this, TabsContainer.class);
        intent.putExtra("tab", category);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.privacy_policy_menu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the policy item is handled here; every other item goes to the default handling.
        if (item.getItemId() == R.id.policy) {
            AppUtils.openUrl(this, "http://www.app-maker.example/privacy-policy");
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void shareApp() {
        // Store listing link placed into the share text.
        String link = "https://play.google.com/store/apps/details?id=com.galvolix.sendo";
        final Intent intent = ShareCompat.IntentBuilder.from(this)
                .setSubject(getString(R.string.share_app_msg_subject))
                .setText(getString(R.string.share_app_msg_body, Uri.parse(link).toString()))
                .setType("text/plain").getIntent();

        // Apps that can handle the share intent, as found by AppUtils.
        ArrayList<AppItem> list = AppUtils.getQueryIntentActivities(this, intent);
        // the first entry is left out of the share sheet
        final ArrayList<AppItem> smallList = new ArrayList<>(list.subList(1, list.size()));

        ShareBottomSheetDialog.show(this, getString(R.string.share_using), smallList, new ShareBottomSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onItemClick(BottomSheetDialogFragment dialog, int which, AppItem item) {
                // The sheet is dismissed before the chosen app is checked or launched.
                dialog.dismiss();

                String packageName = item.getPackageName();
                // The chosen package is checked for installation first; when present, setPackage
                // limits the intent to that single app, so no system chooser appears.
                if (!AppUtils.isAppInstalled(MainActivity.this, packageName)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.app_not_installed), Toast.LENGTH_LONG).show();
                } else {
                    intent.setPackage(packageName);
                    startActivity(intent);
                }
            }
        });
    }
}
