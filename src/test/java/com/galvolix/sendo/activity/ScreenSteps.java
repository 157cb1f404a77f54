package com.galvolix.sendo.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A user's steps through the screens: tap a view, follow the screen it starts, wait for the
 * screen's background work.
 */
final class ScreenSteps {

    private ScreenSteps() {
    }

    /** Taps the view and lets the debounced click listeners take clicks again. */
    static void tap(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    /** Taps the view and starts the screen it asks for. */
    static <T extends Activity> T tap(Activity from, int viewId, Class<T> screen) {
        tap(from.findViewById(viewId));
        return started(from, screen);
    }

    /** Starts the screen that the activity asked for last. */
    static <T extends Activity> T started(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Runs the main looper until the background work shows its result, for ten seconds at most. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
            ShadowLooper.idleMainLooper();
        }
    }

    static String text(Object view) {
        return ((TextView) view).getText().toString();
    }
}
