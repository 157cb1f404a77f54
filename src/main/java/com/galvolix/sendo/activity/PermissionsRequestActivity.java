/*
 * Runs a transparent screen that asks for a set of runtime permissions and reports the outcome to
 * the activity that started it. The launch intent carries the permission names and at least two
 * messages: the first fills a dialog listing the permission groups before the system prompt, and
 * the second fills a dialog offering the app settings. A per-permission "denied_" flag in
 * preferences, together with the system rationale flag, decides which dialog opens. Grants are
 * rechecked after the system prompt, after settings and in onResume, and the result is RESULT_OK,
 * RESULT_CANCELED or RESULT_USER_CANCEL_OPERATION.
 */
package com.galvolix.sendo.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import com.galvolix.sendo.R;
import com.galvolix.sendo.utils.DebouncingOnClickListener;

import java.util.ArrayList;
import java.util.List;

public class PermissionsRequestActivity extends AppCompatActivity {

    private static final String KEY_PERMISSIONS = "permissions";
    private static final String KEY_MESSAGES = "messages";

    /**
     * Permission names the rationale dialog can title. Any other name is still requested but gets
     * no line in the dialog's list.
     */
    public static final String WRITE_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    public static final String READ_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;
    public static final String CAMERA = Manifest.permission.CAMERA;
    public static final String FINE_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;
    public static final String COARSE_LOCATION = Manifest.permission.ACCESS_COARSE_LOCATION;
    public static final String WIFI = Manifest.permission.CHANGE_WIFI_STATE;
    public static final String BLUETOOTH = Manifest.permission.BLUETOOTH_ADMIN;

    public static final String[] PERMISSION_STORAGE_GROUP = {WRITE_STORAGE, READ_STORAGE};

    /**
     * Request codes for the system permission prompt and the settings screen.
     * RESULT_USER_CANCEL_OPERATION is a result code, returned when the rationale dialog is
     * cancelled.
     */
    private static final int RC_PERMISSIONS = 0x01;

    private static final int RC_SETTINGS = 0x02;

    public static final int RESULT_USER_CANCEL_OPERATION = 0x03;

    /**
     * Creates an intent, which can be used to launch this {@link AppCompatActivity}.
     */
    public static Intent getLaunchIntent(Activity parent, String[] permissions, String[] messages) {
        return new Intent(parent, PermissionsRequestActivity.class)
                .putExtra(KEY_PERMISSIONS, permissions)
                .putExtra(KEY_MESSAGES, messages);
    }

    /**
     * Does nothing for a null parent. Otherwise the outcome arrives in the parent's
     * onActivityResult under requestCode.
     */
    public static void requestPermissions(Activity parent, String[] permissions, String[] messages, int requestCode) {
        if (parent == null) {
            return;
        }
        parent.startActivityForResult(getLaunchIntent(parent, permissions, messages), requestCode);
    }

    public static void requestStoragePermissions(Activity parent, String[] messages, int requestCode) {
        requestPermissions(parent, new String[]{WRITE_STORAGE, READ_STORAGE}, messages, requestCode);
    }

    public static boolean hasStoragePermissions(Context context) {
        return hasPermissions(context, WRITE_STORAGE, READ_STORAGE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Default result, so every early finish below reports RESULT_CANCELED unless a later path
        // overrides it. This includes the cancel button of the settings dialog.
        setResult(Activity.RESULT_CANCELED);

        Intent intent = getIntent();
        String[] permissions = intent.getStringArrayExtra(KEY_PERMISSIONS);
        if (permissions == null) {
            finish();
            return;
        }

        if (hasPermissions(this, permissions)) {
            setResult(Activity.RESULT_OK);
            finish();
            return;
        }
        String[] messages = intent.getStringArrayExtra(KEY_MESSAGES);
        // Fewer than two messages cannot fill both dialogs, so the screen closes with the
        // cancelled result.
        if (messages == null || messages.length < 2) {
            finish();
            return;
        }

        // A stored refusal while the system still wants a rationale shows the rationale dialog
        // again. A stored refusal with no rationale is treated as a refusal the system will not
        // prompt for again, so the settings dialog opens. With no stored refusal the rationale
        // dialog opens whatever the system flag says. For example, a first launch shows
        // messages[0]; after the user refuses with "don't ask again", the next launch shows
        // messages[1].
        boolean showRationale = shouldShowRequestPermissionRationale(this, permissions);
        boolean userDeniedBefore = userDeniedPermissionsPreviously(permissions);
        if (userDeniedBefore) {
            if (showRationale) {
                showRationaleDialog(messages[0]);
                return;
            }
            onDeniedPermanently(messages[1]);
            return;
        }
        showRationaleDialog(messages[0]);
    }

    /**
     * Returns true only if every name is granted, and an empty list gives true. A RuntimeException
     * from the check counts as not granted rather than propagating.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            int permissionStatus;
            try {
                permissionStatus = PermissionChecker.checkSelfPermission(context, permission);
            } catch (RuntimeException ex) {
                return false;
            }
            if (permissionStatus != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    /**
     * True as soon as any one permission wants a rationale; false for an empty list.
     */
    public static boolean shouldShowRequestPermissionRationale(Activity activity, String... permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True if any permission has its stored refusal flag. It reads preferences only, not the
     * system grant state.
     */
    private boolean userDeniedPermissionsPreviously(String[] permissions) {
        for (String permission : permissions) {
            if (isPermDenied(permission)) {
                return true;
            }
        }
        return false;
    }

    private void showRationaleDialog(String message) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogLayout = inflater.inflate(R.layout.grant_permission_dialog, null);

        final TextView permissionList = dialogLayout.findViewById(R.id.permission_list);
        final TextView permissionMsg = dialogLayout.findViewById(R.id.permission_msg);
        final TextView permissionGrant = dialogLayout.findViewById(R.id.permission_grant);
        permissionMsg.setText(message);

        //fill permission list
        String[] permissions = getIntent().getStringArrayExtra(KEY_PERMISSIONS);
        StringBuilder buffer = new StringBuilder();

        // Maps each permission to a group title and keeps first-seen order without repeats.
        // WRITE_STORAGE plus READ_STORAGE therefore give one storage line, and names with no title
        // are skipped.
        List<String> names = new ArrayList<>();
        for (String permission : permissions) {
            String group;
            switch (permission) {
                case WRITE_STORAGE:
                case READ_STORAGE:
                    group = getString(R.string.permission_storage_title);
                    break;
                case CAMERA:
                    group = getString(R.string.permission_camera_title);
                    break;
                case FINE_LOCATION:
                case COARSE_LOCATION:
                    group = getString(R.string.permission_location_title);
                    break;
                case WIFI:
                    group = getString(R.string.permission_wifi_title);
                    break;
                case BLUETOOTH:
                    group = getString(R.string.permission_bluetooth_title);
                    break;
                default:
                    group = null;
            }

            if (group != null && !names.contains(group)) {
                names.add(group);
            }
        }

        // Builds "- title" lines with a newline between them, so two groups become two lines with
        // no trailing newline.
        for (int i = 0; i < names.size(); ++i) {
            buffer.append("- ").append(names.get(i));
            if (i != (names.size() - 1)) {
                buffer.append("\n");
            }
        }
        permissionList.setText(buffer.toString());

        // Cancelling this dialog is reported as RESULT_USER_CANCEL_OPERATION, which keeps it
        // distinct from a refusal in the system prompt.
        final AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(null)
                .setView(dialogLayout)
                .setCancelable(true)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        setResult(RESULT_USER_CANCEL_OPERATION);
                        PermissionsRequestActivity.this.finish();
                    }
                })
                .create();

        // The dialog is dismissed before the system prompt appears. The user's answer arrives in
        // onRequestPermissionsResult with RC_PERMISSIONS.
        permissionGrant.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                alertDialog.dismiss();
                String[] permissions = getIntent().getStringArrayExtra(KEY_PERMISSIONS);
                if (permissions == null) {
                    PermissionsRequestActivity.this.finish();
                    return;
                }
                makeRequestPermissions(permissions);
            }
        });

        if (!isFinishing()) {
            alertDialog.show();
        }
    }

    private void makeRequestPermissions(String[] permissions) {
        ActivityCompat.requestPermissions(this, permissions, RC_PERMISSIONS);
    }

    private void onDeniedPermanently(String message) {
        if (!isFinishing()) {
            // Not cancelable, so the user must pick one button. Settings continues in
            // goToSettingsScreen; the negative button finishes with the RESULT_CANCELED set in
            // onCreate.
            new AlertDialog.Builder(this)
                    .setTitle(null)
                    .setMessage(message)
                    .setPositiveButton(R.string.request_permission_settings, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            goToSettingsScreen();
                        }
                    })
                    .setNegativeButton(R.string.request_permission_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setCancelable(false)
                    .create()
                    .show();
        }
    }

    /**
     * Opens this app's details page in system settings. It falls back to the general settings
     * screen when no activity handles that intent, and the return comes to onActivityResult under
     * RC_SETTINGS.
     */
    private void goToSettingsScreen() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
        if (intent.resolveActivity(getPackageManager()) == null) {
            intent = new Intent(Settings.ACTION_SETTINGS);
        }
        startActivityForResult(intent, RC_SETTINGS);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs right after onCreate and after each return from another screen. When a path
        // has already called finish, the result that path set stands.
        if (isFinishing()) {
            return;
        }
        Intent intent = getIntent();
        String[] permissions = intent.getStringArrayExtra(KEY_PERMISSIONS);
        // If everything is now granted, for example in settings, the stored refusals are cleared
        // and the screen closes with RESULT_OK. Otherwise it stays open for the dialogs. A missing
        // permission list closes it with the default result.
        if (permissions != null) {
            boolean hasPermissions = PermissionsRequestActivity.hasPermissions(this, permissions);
            if (!hasPermissions) {
                return;
            }
            resetPermissionsState(permissions);
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            finish();
        }
    }

    private void resetPermissionsState(String[] permissions) {
        for (String permission : permissions) {
            resetPermissionState(permission);
        }
    }

    /**
     * Refusal flags live under "denied_" plus the permission name, in the preferences file named
     * after the package. A missing key means never refused.
     */
    private boolean isPermDenied(String permission) {
        return getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("denied_" + permission, false);
    }

    private void saveUserDeniedPermission(String permission) {
        SharedPreferences.Editor editor = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit();
        // commit writes synchronously, so the flag is stored before the activity finishes.
        editor.putBoolean("denied_" + permission, true).commit();
    }

    private void resetPermissionState(String permission) {
        SharedPreferences.Editor editor = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit();
        editor.remove("denied_" + permission).commit();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case RC_PERMISSIONS:
                // The arrays passed in are ignored. The requested list is read again from the
                // intent and checked against the current grant state.
                permissions = getIntent().getStringArrayExtra(KEY_PERMISSIONS);
                if (PermissionsRequestActivity.hasPermissions(this, permissions)) {
                    resetPermissionsState(permissions);
                    setResult(Activity.RESULT_OK);
                } else {
                    userDeniedPermissionsPreviously(permissions);
                    // On a partial grant, granted permissions lose their refusal flag and the rest
                    // get one, so the next launch can pick the settings dialog. For example,
                    // storage granted and camera refused leaves only "denied_" plus CAMERA set.
                    for (String permission : permissions) {
                        if (hasPermissions(this, permission)) {
                            resetPermissionState(permission);
                            continue;
                        }
                        saveUserDeniedPermission(permission);
                    }
                    setResult(Activity.RESULT_CANCELED);
                }
                finish();
                break;
            default:
                // Receives the caller's original arrays, since only the RC_PERMISSIONS branch
                // reassigns permissions.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // After returning from settings the grants are checked once more and the screen
            // finishes either way. With RESULT_OK the stored refusals are cleared.
            case RC_SETTINGS:
                Intent intent = getIntent();
                String[] permissions = intent.getStringArrayExtra(KEY_PERMISSIONS);
                if (PermissionsRequestActivity.hasPermissions(this, permissions)) {
                    resetPermissionsState(permissions);
                    setResult(Activity.RESULT_OK);
                } else {
                    setResult(Activity.RESULT_CANCELED);
                }
                finish();
                break;
        }
    }
}
