/*
 * Walks every entry on the home screen and checks that each starts the expected screen with the
 * expected extras, and that the screen resolves. It then covers the privacy policy link, the
 * share-the-app sheet and the double back press that exits. All steps run on one MainActivity, so
 * started intents and toasts build up on its shadow and are read in turn.
 */
package com.galvolix.sendo.activity;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.galvolix.sendo.R;
import com.galvolix.sendo.dialog.ShareBottomSheetDialog;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void entriesOpenTheirScreensShareTheAppAndBackTwiceExits() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Two packages are installed, and the share sheet later lists exactly two items.
        ShareApps.install("com.example.mail", "com.example.chat");
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher intent for the app's own package must resolve to the home screen.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        ShadowActivity screen = shadowOf(activity);

        int[] tiles = {R.id.apps_btn, R.id.imgs_btn, R.id.vids_btn, R.id.music_btn, R.id.files_btn, R.id.send_btn};
        for (int i = 0; i < tiles.length; i++) {
            Intent next = click(activity, tiles[i], TabsContainer.class);
            // The tab index is the tile's position modulo 5. The first five tiles map to 0 to 4,
            // and the sixth, send, wraps to 0, the same tab as apps.
            assertEquals(i % 5, next.getIntExtra(TabsContainer.TAB_KEY, -1));
        }
        click(activity, R.id.receive_btn, ScanQRCodeActivity.class);
        click(activity, R.id.backup_btn, BackupActivity.class);
        click(activity, R.id.statistics, HistoryActivity.class);
        // Sent and received statistics open the same screen and differ only by the direction
        // extra.
        assertEquals(HistoryActivity.SEND_DIRECTION, click(activity, R.id.sent_task_statistics, SentReceivedTasksActivity.class).getIntExtra("direction", -1));
        assertEquals(1, click(activity, R.id.received_task_statistics, SentReceivedTasksActivity.class).getIntExtra("direction", -1));

        activity.<Toolbar>findViewById(R.id.toolbar).getMenu().performIdentifierAction(R.id.policy, 0);
        Intent policy = screen.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertTrue(policy.getDataString().endsWith("/privacy-policy"));

        // The sheet is shown as a fragment, looked up below by its tag.
        activity.findViewById(R.id.share_me).performClick();
        // past the debounce, whose flag is static and would outlive this test
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ShareBottomSheetDialog sheet = (ShareBottomSheetDialog) activity.getSupportFragmentManager().findFragmentByTag("ShareBottomSheetDialog");
        RecyclerView apps = sheet.requireView().findViewById(R.id.rv_sheet_items);
        assertEquals(2, apps.getAdapter().getItemCount());
        // Position 1 is the second of the two installed apps.
        View chat = apps.getLayoutManager().findViewByPosition(1);
        chat.performClick();
        Intent shared = screen.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        // The row's title shows the package name, and the send intent targets exactly that
        // package.
        assertEquals(((TextView) chat.findViewById(R.id.tv_sheet_item_title)).getText().toString(), shared.getPackage());
        // The shared text carries the app's own package as an id= parameter.
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.galvolix.sendo"));

        activity.onBackPressed();
        assertEquals(activity.getString(R.string.press_again_to_exit), ShadowToast.getTextOfLatestToast());
        // The first back press only warns; the second, right after it, finishes.
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /**
     * Clicks the entry, takes the intent it fired and checks the target class. resolveActivity
     * then proves the screen is declared in the manifest, which a class-name check alone would
     * miss.
     */
    private static Intent click(MainActivity activity, int entry, Class<?> screen) {
        activity.findViewById(entry).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertNotNull(activity.getPackageManager().resolveActivity(next, 0));
        return next;
    }
}
