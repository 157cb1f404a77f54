/*
 * Decodes an ApplicationInfo into its icon for Glide. For this app's own package it first asks the
 * package manager by package name. Otherwise, or if that lookup fails, it uses loadIcon and then
 * getApplicationIcon(info). The drawable is wrapped in a resource whose size is its bitmap's byte
 * count and whose recycle does nothing.
 */
package com.galvolix.sendo.glide;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.drawable.DrawableResource;
import com.bumptech.glide.util.Util;

import java.io.IOException;

public class ApplicationIconDecoder implements ResourceDecoder<ApplicationInfo, Drawable> {

    private final Context context;

    public ApplicationIconDecoder(Context context) {
        this.context = context;
    }

    @Override
    public Resource<Drawable> decode(ApplicationInfo info, int width, int height) throws IOException {

        if (info == null || context == null) {
            // A null result means nothing was decoded.
            return null;
        }
        final Drawable appIcon;
        Drawable icon = null;
        if (TextUtils.equals(info.packageName, context.getPackageName())) {
            try {
                icon = context.getPackageManager().getApplicationIcon(context.getPackageName());
            } catch (PackageManager.NameNotFoundException e) {
            }
        }

        if (icon == null) {
            icon = info.loadIcon(context.getPackageManager());
        }
        appIcon = icon == null ? context.getPackageManager().getApplicationIcon(info) : icon;

        if (appIcon == null) {
            return null;
        }

        return new DrawableResource<Drawable>(appIcon) {
            @Override
            public int getSize() {
                if (drawable instanceof BitmapDrawable) {
                    return Util.getBitmapByteSize(((BitmapDrawable) drawable).getBitmap());
                }
                // A drawable that is not a bitmap counts as 1 byte, so it takes almost nothing
                // from the cache's size budget.
                return 1;
            }

            @Override
            public void recycle() {

            }
        };
    }

    @Override
    public String getId() {
        // Glide uses this id as part of the cache key, so it must differ from those of other
        // decoders.
        return "ApplicationInfoToDrawable";
    }
}
