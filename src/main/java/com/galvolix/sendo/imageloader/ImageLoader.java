package com.galvolix.sendo.imageloader;

import android.content.Context;

/**
 * Set-up for loading images in the app: keeps the application context, so that no screen is held
 * by it.
 */
public final class ImageLoader
{
    private static Context sContext;

    public static void initialize(Context context)
    {
        sContext = context.getApplicationContext();
    }
}
