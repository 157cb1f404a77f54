package com.galvolix.sendo.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import static org.robolectric.Shadows.shadowOf;

/** Installs apps in Robolectric's PackageManager whose activity takes the share intents, as a user installs them. */
final class ShareApps {

    static void install(String... packageNames) throws Exception {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        for (String packageName : packageNames) {
            pm.addPackage(packageName);
            ComponentName share = new ComponentName(packageName, packageName + ".ShareActivity");
            pm.addActivityIfNotPresent(share);
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            filter.addAction(Intent.ACTION_SEND_MULTIPLE);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataType("*/*");
            pm.addIntentFilterForActivity(share, filter);
        }
    }
}
