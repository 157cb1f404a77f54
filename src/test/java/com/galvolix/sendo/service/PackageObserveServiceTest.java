/*
 * Follows the app list that PrefManager caches through a sequence of package broadcasts. The first
 * broadcasts arrive while TabsContainer's Apps tab is open and its own receiver listens; later
 * ones arrive after the activity is destroyed, with only PackageObserveService running. install
 * adds a package to Robolectric's package manager, send broadcasts a package intent and runs the
 * main looper, and cached reads the list back as "package@path" strings. Each step builds on the
 * list left by the one before.
 */
package com.galvolix.sendo.service;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.galvolix.sendo.activity.TabsContainer;
import com.galvolix.sendo.model.AppItem2;
import com.galvolix.sendo.utils.PrefManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PackageObserveServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowPackageManager packages = shadowOf(app.getPackageManager());

    @Test
    public void cachedAppListFollowsInstallsRemovalsAndUpdates() throws Exception {
        // PrefManager is a process singleton: give it this test's application.
        java.lang.reflect.Field instance = PrefManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Installed before the tab opens, so the first cached list already holds it.
        install("com.example.maps", "maps-1");

        // The Apps tab caches the list and starts the service.
        ActivityController<TabsContainer> tabs = Robolectric.buildActivity(TabsContainer.class,
                new Intent(app, TabsContainer.class).putExtra(TabsContainer.TAB_KEY, 0)).setup();
        Intent started = null;
        // Polls up to 1000 times with 10 ms sleeps, about 10 seconds, running the main looper on
        // each try so that work posted back to it can start the service.
        for (int i = 0; i < 1000 && started == null; i++) {
            ShadowLooper.idleMainLooper();
            started = shadowOf(app).getNextStartedService();
            if (started == null) Thread.sleep(10);
        }
        assertNotNull("the app list was cached without starting the service", started);
        // The service is built from the very intent the tab started, then runs onCreate and
        // onStartCommand with flags 0 and start id 1.
        Robolectric.buildService(PackageObserveService.class, started).create().startCommand(0, 1);
        // The test application is itself an installed package, listed under its own resource path.
        String self = app.getPackageName() + "@" + app.getPackageResourcePath();
        assertEquals(Arrays.asList(self, "com.example.maps@/data/app/maps-1.apk"), cached());

        // While the Apps tab is open, its own receiver hears the same broadcasts.
        install("com.example.notes", "notes-1");
        send(Intent.ACTION_PACKAGE_ADDED, "com.example.notes", false);
        packages.removePackage("com.example.maps");
        send(Intent.ACTION_PACKAGE_REMOVED, "com.example.maps", false);
        // The added package is expected at the head of the list, and maps is gone.
        assertEquals(Arrays.asList("com.example.notes@/data/app/notes-1.apk", self), cached());

        // With the screen closed the service alone follows an update.
        tabs.pause().stop().destroy();
        install("com.example.notes", "notes-2");
        // An update arrives as a removal and an addition both marked replacing, then a replaced
        // broadcast; afterwards the list must hold a single notes entry at the new path.
        send(Intent.ACTION_PACKAGE_REMOVED, "com.example.notes", true);
        send(Intent.ACTION_PACKAGE_ADDED, "com.example.notes", true);
        send(Intent.ACTION_PACKAGE_REPLACED, "com.example.notes", false);
        assertEquals(Arrays.asList("com.example.notes@/data/app/notes-2.apk", self), cached());

        // A changed package drops the cache; a removal and an install then must not leave a list of one app.
        send(Intent.ACTION_PACKAGE_CHANGED, "com.example.notes", false);
        packages.removePackage("com.example.notes");
        send(Intent.ACTION_PACKAGE_REMOVED, "com.example.notes", false);
        install("com.example.mail", "mail-1");
        send(Intent.ACTION_PACKAGE_ADDED, "com.example.mail", false);
        assertTrue(cached().isEmpty());
    }

    private void install(String name, String apk) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        // This is the path that cached reports for the package, for example
        // "/data/app/notes-2.apk".
        info.applicationInfo.sourceDir = "/data/app/" + apk + ".apk";
        packages.installPackage(info);
    }

    private void send(String action, String name, boolean replacing) {
        // Package broadcasts carry the package name as a package: URI.
        Intent intent = new Intent(action, Uri.parse("package:" + name));
        if (replacing) intent.putExtra(Intent.EXTRA_REPLACING, true);
        app.sendBroadcast(intent);
        // Runs the registered receivers before the next step reads the cache.
        ShadowLooper.idleMainLooper();
    }

    private List<String> cached() {
        List<String> names = new ArrayList<>();
        for (AppItem2 item : PrefManager.getInstance(app).getAppList()) {
            names.add(item.getPackageName() + "@" + item.getPath());
        }
        return names;
    }
}
