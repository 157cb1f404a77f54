/*
 * Drives the backup screen under Robolectric: each test grants the storage permissions, installs
 * fake apps whose APKs are built by aapt, and reaches the backup screen from the main screen. The
 * screen's ViewPager holds the installed apps at position 0 and the saved backups at position 1,
 * which page() returns. check() chooses an app by clicking its tile. The tests wait through
 * waitFor for toasts, grid counts and visibility changes.
 */
package com.galvolix.sendo.activity;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.galvolix.sendo.R;
import com.galvolix.sendo.adapter.AppsGridAdapter;
import com.galvolix.sendo.adapter.ViewPagerAdapter;
import com.galvolix.sendo.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import static com.galvolix.sendo.activity.ScreenSteps.tap;
import static com.galvolix.sendo.activity.ScreenSteps.text;
import static com.galvolix.sendo.activity.ScreenSteps.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Backing up installed apps' APKs, then installing and deleting the backups. */
@RunWith(RobolectricTestRunner.class)
public class BackupActivityTest {

    @Test
    public void backsUpChosenAppsThenInstallsAndDeletesTheBackups() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PermissionsRequestActivity.PERMISSION_STORAGE_GROUP);
        // Two apps with different labels, so that each backup file (label plus .apk) and each tile
        // can be told apart.
        File notes = install("org.example.notes", "Notes");
        File maps = install("org.example.maps", "Maps");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The paused executor is set before the tap, so the AsyncTask that reads the backup folder
        // is queued but not run and the backups page stays in its loading state for the asserts
        // below.
        PausedExecutorService listing = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(listing);
        BackupActivity backup = tap(main, R.id.backup_btn, BackupActivity.class);
        View history = page(backup, 1);
        // while the backup folder is read, the spinner shows and no "nothing found"
        assertEquals(View.VISIBLE, history.findViewById(R.id.loading_container).getVisibility());
        assertEquals(View.INVISIBLE, history.findViewById(R.id.tv_no_backup_apps).getVisibility());
        // Later tasks no longer go to the paused executor; runAll then runs the folder listing
        // that was queued on it.
        ShadowPausedAsyncTask.overrideExecutor(null);
        listing.runAll();
        View apps = page(backup, 0);
        GridView appsGrid = apps.findViewById(R.id.grid_apps);
        // The apps grid must be shown before its tiles can be chosen.
        waitFor(() -> appsGrid.getVisibility() == View.VISIBLE);
        // nothing chosen yet: no backup button to press
        View backupButton = apps.findViewById(R.id.backup_btn);
        assertFalse(backupButton.isEnabled());
        check(appsGrid, "Notes");
        check(appsGrid, "Maps");
        // With two apps chosen the count label reads "(2)", and only now is the button enabled.
        assertEquals("(2)", text(apps.findViewById(R.id.selected_file_count)));
        assertTrue(backupButton.isEnabled());
        tap(backupButton);
        // The "finished" toast marks the end of the backup; only then are the copies compared byte
        // for byte with the installed APKs.
        waitFor(() -> app.getString(R.string.finished).equals(ShadowToast.getTextOfLatestToast()));
        File notesBackup = new File(AppUtils.BACKUP_PATH, "Notes.apk");
        assertArrayEquals(Files.readAllBytes(notes.toPath()), Files.readAllBytes(notesBackup.toPath()));
        assertArrayEquals(Files.readAllBytes(maps.toPath()), Files.readAllBytes(new File(AppUtils.BACKUP_PATH, "Maps.apk").toPath()));

        // the backup list reloads when the backup is done
        GridView historyGrid = history.findViewById(R.id.grid_apps);
        // Two backups were written, so the reloaded backups grid must list two entries.
        waitFor(() -> historyGrid.getCount() == 2);
        check(historyGrid, "Notes");
        // With only Notes chosen, install starts a view intent with the APK MIME type; its content
        // URI must open a file as large as the Notes APK.
        tap(history.findViewById(R.id.install_btn));
        Intent installer = shadowOf(backup).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals(notes.length(), app.getContentResolver().openFileDescriptor(installer.getData(), "r").getStatSize());

        // Choosing Maps as well makes two chosen backups; delete asks for confirmation, and after
        // the positive button the empty label shows and the backup folder holds no files.
        check(historyGrid, "Maps");
        assertEquals("(2)", text(history.findViewById(R.id.selected_file_count2)));
        tap(history.findViewById(R.id.delete_btn));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> history.findViewById(R.id.tv_no_backup_apps).getVisibility() == View.VISIBLE);
        assertFalse(notesBackup.exists());
        assertEquals(0, new File(AppUtils.BACKUP_PATH).list().length);
    }

    @Test
    public void leavingDuringABackupClosesItsDialog() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionsRequestActivity.PERMISSION_STORAGE_GROUP);
        install("org.example.notes", "Notes");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main.findViewById(R.id.backup_btn));
        // Built from the intent MainActivity started, through an ActivityController, so that the
        // test can take the activity to destroy while the backup is running.
        ActivityController<BackupActivity> backup = Robolectric.buildActivity(BackupActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        View apps = page(backup.get(), 0);
        GridView appsGrid = apps.findViewById(R.id.grid_apps);
        waitFor(() -> appsGrid.getVisibility() == View.VISIBLE);
        check(appsGrid, "Notes");
        apps.findViewById(R.id.backup_btn).performClick();
        // The latest dialog is the backup's progress dialog; destroying the activity must close
        // it.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        backup.pause().stop().destroy();
        assertFalse(progress.isShowing());
        // lets the backup button's debounce run out for the next test
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    /** Installs an app as the phone holds it: a real APK file where its ApplicationInfo points. */
    private static File install(String packageName, String label) throws Exception {
        // A manifest with only the package and label is packaged by aapt against the framework
        // resources, and exit code 0 means the APK was built.
        File dir = RuntimeEnvironment.getTempDirectory().createIfNotExists(packageName).toFile();
        File manifest = new File(dir, "AndroidManifest.xml");
        Files.write(manifest.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\""
                + packageName + "\"><application android:label=\"" + label + "\"/></manifest>").getBytes("UTF-8"));
        File apk = new File(dir, "base.apk");
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(),
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath()).inheritIO().start();
        assertEquals(0, aapt.waitFor());
        return ShareApps.install(packageName, label, apk);
    }

    private static View page(BackupActivity backup, int position) {
        ViewPager pager = backup.findViewById(R.id.viewpager);
        // The page is the view of the fragment the pager's adapter holds at that position.
        return ((ViewPagerAdapter) pager.getAdapter()).getItem(position).getView();
    }

    /** Taps the app's tile to choose it. */
    private static void check(GridView grid, String name) {
        AppsGridAdapter adapter = (AppsGridAdapter) grid.getAdapter();
        // The tile is found by name in the adapter's list; performItemClick gets no view and the
        // list index as both position and id.
        for (int i = 0; i < adapter.getList().size(); i++) {
            if (name.equals(adapter.getItem(i).getName())) {
                grid.performItemClick(null, i, i);
                return;
            }
        }
        // A name that is not listed fails the test.
        throw new AssertionError(name + " not listed");
    }
}
