/*
 * Click listener base that passes a click to doClick only when no click on any instance was
 * accepted within the bounce interval, 200 ms by default.
 */
package com.galvolix.sendo.utils;

import android.view.View;

public abstract class DebouncingOnClickListener implements View.OnClickListener {

    /**
     * Static, so one accepted click blocks every instance until ENABLE_AGAIN runs.
     */
    static boolean enabled = true;

    private static final Runnable ENABLE_AGAIN = new Runnable() {
        @Override public void run() {
            enabled = true;
        }
    };

    private long bounceInterval = 200L;

    public DebouncingOnClickListener() {
    }

    public DebouncingOnClickListener(long bounceInterval) {
        this.bounceInterval = bounceInterval;
    }

    @Override public final void onClick(View v) {
        if (enabled) {
            enabled = false;
            v.postDelayed(ENABLE_AGAIN, bounceInterval);
            doClick(v);
        }
    }

    public abstract void doClick(View v);
}
