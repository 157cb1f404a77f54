/*
 * Registers fake apps in the application's Robolectric PackageManager for tests, keeping no state
 * of its own. The varargs overload gives each package a ShareActivity whose filter takes
 * ACTION_SEND and ACTION_SEND_MULTIPLE for any MIME type, so share-intent queries resolve to it.
 * The other overload installs a PackageInfo whose source paths name the given APK file and hands
 * that file back to the caller.
 */
package com.galvolix.sendo.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

/** Installs apps in Robolectric's PackageManager as a user installs them. */
final class ShareApps {

    /** Apps whose activity takes the share intents. */
    static void install(String... packageNames) throws Exception {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        for (String packageName : packageNames) {
            pm.addPackage(packageName);
            // The activity name is the package plus ".ShareActivity", e.g.
            // "com.example.mail.ShareActivity".
            ComponentName share = new ComponentName(packageName, packageName + ".ShareActivity");
            pm.addActivityIfNotPresent(share);
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            filter.addAction(Intent.ACTION_SEND_MULTIPLE);
            // Implicit intents resolved for starting an activity match only filters with
            // CATEGORY_DEFAULT.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataType("*/*");
            pm.addIntentFilterForActivity(share, filter);
        }
    }

    /** An app whose ApplicationInfo points at its APK file, as the phone holds it. */
    static File install(String packageName, String label, File apk) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        // Both source paths are set so code reading either one finds the same file.
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.publicSourceDir = apk.getPath();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        return apk;
    }
}
