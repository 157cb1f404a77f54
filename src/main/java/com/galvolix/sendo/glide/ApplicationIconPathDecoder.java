/*
 * Decodes a path to an APK file into that package's icon. It parses the archive with
 * getPackageArchiveInfo. If the package is this app, it uses the installed icon. Otherwise it
 * points the parsed info at the file so loadIcon reads from the archive, and falls back to
 * getApplicationIcon(info). The result is wrapped the same way as the other icon decoders.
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

public class ApplicationIconPathDecoder implements ResourceDecoder<String, Drawable> {

    private final Context context;

    public ApplicationIconPathDecoder(Context context) {
        this.context = context;
    }

    @Override
    public Resource<Drawable> decode(String path, int width, int height) {

        final ApplicationInfo info = getAppInfoFromPath(context, path);

        // A path that is empty, unreadable or not a package archive ends here.
        if (info == null) {
            return null;
        }

        Drawable icon = null;
        if (TextUtils.equals(info.packageName, context.getPackageName())) {
            try {
                icon = context.getPackageManager().getApplicationIcon(context.getPackageName());
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }

        if (icon == null) {
            // Point the info at the archive so the icon is loaded from it
            info.sourceDir = path;
            info.publicSourceDir = path;
            // loadIcon looks up the icon resource in the directories set above, since the archive
            // is not installed anywhere else.
            icon = info.loadIcon(context.getPackageManager());
        }

        if (icon == null) {
            icon = context.getPackageManager().getApplicationIcon(info);
        }

        if (icon == null) {
            return null;
        }

        return new DrawableResource<Drawable>(icon) {
            @Override
            public int getSize() {
                if (drawable instanceof BitmapDrawable) {
                    return Util.getBitmapByteSize(((BitmapDrawable) drawable).getBitmap());
                }
                // A drawable that is not a bitmap counts as 1 byte in Glide's size accounting.
                return 1;
            }

            @Override
            public void recycle() {
            }
        };
    }

    private ApplicationInfo getAppInfoFromPath(Context context, String sourceDir) {
        // An empty or null path yields null without touching the package manager.
        if (TextUtils.isEmpty(sourceDir)) return null;

        if (context == null)
            return null;

        final PackageManager packageManager = context.getPackageManager();
        try {
            // A file that cannot be parsed gives a null package info, and the exception from
            // reading it is caught like any other and turned into null.
            return packageManager.getPackageArchiveInfo(sourceDir, 0).applicationInfo;
        } catch (Throwable err) {
            return null;
        }
    }

    @Override
    public String getId() {
        // Used as part of Glide's cache key.
        return "ApplicationInfoPathToDrawable";
    }
}
