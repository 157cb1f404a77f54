/*
 * Follows the storage permission request that the backup screen starts for a result, through three
 * answers: granted, denied, and denied while the system stops showing its rationale. Each time, a
 * new PermissionsRequestActivity is built from the backup screen's request intent. Its explanation
 * dialog is checked, its grant button pressed, and onRequestPermissionsResult called by hand with
 * the chosen results. The application's shadow carries the permission state, and the package
 * manager's shadow carries the rationale flags between steps. A fake settings entry lets the app's
 * details page resolve.
 */
package com.galvolix.sendo.activity;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.galvolix.sendo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import static com.galvolix.sendo.activity.PermissionsRequestActivity.PERMISSION_STORAGE_GROUP;
import static com.galvolix.sendo.activity.ScreenSteps.tap;
import static com.galvolix.sendo.activity.ScreenSteps.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The storage request that the backup screen makes, granted, denied and denied for good. */
@RunWith(RobolectricTestRunner.class)
public class PermissionsRequestActivityTest {

    /**
     * One result per permission, passed alongside PERMISSION_STORAGE_GROUP, so these arrays must
     * have as many entries as that group.
     */
    private static final int[] DENIED = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
    private static final int[] GRANTED = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};

    @Test
    public void grantReturnsOkDenialExplainsAndPermanentDenialOffersSettings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the phone's settings app shows an app's details page
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ResolveInfo details = new ResolveInfo();
        details.activityInfo = new ActivityInfo();
        details.activityInfo.packageName = "com.android.settings";
        details.activityInfo.name = "com.android.settings.AppDetails";
        // Registers an activity for the exact details intent of this package, so the settings step
        // further down has something to start.
        pm.addResolveInfoForIntent(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:com.galvolix.sendo")), details);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // granted: the backup screen gets RESULT_OK and shows its tabs
        BackupActivity backup = tap(main, R.id.backup_btn, BackupActivity.class);
        Intent request = shadowOf(backup).getNextStartedActivityForResult().intent;
        PermissionsRequestActivity ask = explains(request, R.string.backup_permission_storage_relational);
        // The shadow's grant is set before the answer, so the permission state agrees with the
        // GRANTED results.
        shadowOf(app).grantPermissions(PERMISSION_STORAGE_GROUP);
        answer(ask, GRANTED);
        assertEquals(Activity.RESULT_OK, shadowOf(ask).getResultCode());
        shadowOf(backup).receiveResult(request, Activity.RESULT_OK, null);
        // Given RESULT_OK, the backup screen builds its two tabs.
        assertEquals(2, ((ViewPager) backup.findViewById(R.id.viewpager)).getAdapter().getCount());

        // denied: the backup screen says so and closes
        shadowOf(app).denyPermissions(PERMISSION_STORAGE_GROUP);
        // The permission was denied in the shadow just above, so this new backup screen starts
        // another request.
        backup = tap(main, R.id.backup_btn, BackupActivity.class);
        request = shadowOf(backup).getNextStartedActivityForResult().intent;
        ask = explains(request, R.string.backup_permission_storage_relational);
        answer(ask, DENIED);
        // A denial returns RESULT_CANCELED, which the backup screen turns into a toast and then
        // finishes.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(ask).getResultCode());
        shadowOf(backup).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertEquals(app.getString(R.string.storage_permission_not_granted), ShadowToast.getTextOfLatestToast());
        assertTrue(backup.isFinishing());

        // asked again, the system wants an explanation; then the user denies for good
        for (String permission : PERMISSION_STORAGE_GROUP) {
            pm.setShouldShowRequestPermissionRationale(permission, true);
        }
        ask = explains(request, R.string.backup_permission_storage_relational);
        for (String permission : PERMISSION_STORAGE_GROUP) {
            // A rationale that was true when the request was made and is false when the denial
            // arrives is how Android reports that the user chose never to be asked again.
            pm.setShouldShowRequestPermissionRationale(permission, false);
        }
        answer(ask, DENIED);

        // denied for good: only the app's settings page can grant it
        ask = Robolectric.buildActivity(PermissionsRequestActivity.class, request).setup().get();
        // A fresh request screen built from the same intent now shows the permanent-denial
        // message, not the explanation with its grant button.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.backup_permission_storage_perm_deny), text(dialog.findViewById(android.R.id.message)));
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        ShadowActivity.IntentForResult settings = shadowOf(ask).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        // Started for a result and pointed at this app's own details page.
        assertEquals("package:com.galvolix.sendo", settings.intent.getDataString());
        shadowOf(app).grantPermissions(PERMISSION_STORAGE_GROUP);
        // Settings returns RESULT_CANCELED, yet the request screen answers RESULT_OK because the
        // permission is granted by then. The code that settings returns is not what decides.
        shadowOf(ask).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals(Activity.RESULT_OK, shadowOf(ask).getResultCode());
        assertTrue(ask.isFinishing());
    }

    /** Starts the request screen and checks that it explains why, with the permission's name. */
    private static PermissionsRequestActivity explains(Intent request, int message) {
        PermissionsRequestActivity ask = Robolectric.buildActivity(PermissionsRequestActivity.class, request).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // First the message resource passed in, then the list of requested permissions, each line
        // prefixed with "- ".
        assertEquals(ask.getString(message), text(dialog.findViewById(R.id.permission_msg)));
        assertEquals("- " + ask.getString(R.string.permission_storage_title), text(dialog.findViewById(R.id.permission_list)));
        tap(dialog.findViewById(R.id.permission_grant));
        // Takes the system prompt off the started-for-result queue, so later reads see only the
        // screen's own intents.
        shadowOf(ask).getNextStartedActivityForResult(); // the system's prompt
        // The request covers the whole storage group, in its order.
        assertArrayEquals(PERMISSION_STORAGE_GROUP, shadowOf(ask).getLastRequestedPermission().requestedPermissions);
        return ask;
    }

    /** The system's permission prompt answers. */
    private static void answer(PermissionsRequestActivity ask, int[] results) {
        // The request code is taken from the last request, so the answer matches whatever code the
        // screen used.
        ask.onRequestPermissionsResult(shadowOf(ask).getLastRequestedPermission().requestCode, PERMISSION_STORAGE_GROUP, results);
        // The request screen closes after each answer given here.
        assertTrue(ask.isFinishing());
    }
}
