/*
 * Static logging helpers matching the android.util.Log levels; each forwards its tag and message
 * only while DEBUG is true.
 */
package com.galvolix.sendo.logger;

import android.util.Log;

public class Logger
{
    /**
     * A compile-time constant; while it stays false, every method below returns without writing
     * anything to the system log.
     */
    private static final boolean DEBUG = false;
    private static final String TAG = Logger.class.getSimpleName();

    public static void d(String tag, String message)
    {
        if (DEBUG)
        {
            Log.d(tag, message);
        }
    }

    public static void e(String tag, String message)
    {
        if (DEBUG)
        {
            Log.e(tag, message);
        }
    }

    public static void v(String tag, String message)
    {
        if (DEBUG)
        {
            Log.v(tag, message);
        }
    }

    public static void w(String tag, String message)
    {
        if (DEBUG)
        {
            Log.w(tag, message);
        }
    }

    public static void i(String tag, String message)
    {
        if (DEBUG)
        {
            Log.i(tag, message);
        }
    }
}
