/*
 * Wraps an installed package's ApplicationInfo as a FileItem whose path is checked on disk. The
 * icon and label are loaded on first request and cached. When the path no longer exists, they fall
 * back to a bundled drawable and to the package name.
 */
package com.galvolix.sendo.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.galvolix.sendo.R;

import java.io.File;

public class AppItem extends FileItem
{
    private ApplicationInfo mInfo;
    private Drawable mIcon;
    private String mLabel;
    private boolean mIsLauncher;
    private int mAppType;
    private Context mContext;

    public AppItem(Context context, String path, long lastModifiedTime, long totalBytes,
                   boolean isLauncher, ApplicationInfo info)
    {
        super(path, null, lastModifiedTime, totalBytes);
        this.mIsLauncher = isLauncher;
        this.mInfo = info;
        // 0 = this app, 1 = user app, 2 = system app
        this.mAppType = (ApplicationInfo.FLAG_SYSTEM & info.flags) > 0 ? 2 : 1;
        // This check runs after the flag test, so it overrides it: a system-flagged package whose
        // name matches this context's package, ignoring case, still gets 0.
        if (info.packageName.equalsIgnoreCase(context.getPackageName()))
        {
            mAppType = 0;
        }
        mContext = context;
    }

    private AppItem()
    {
    }

    public ApplicationInfo getInfo()
    {
        return mInfo;
    }

    public void setInfo(ApplicationInfo info)
    {
        this.mInfo = info;
    }

    /**
     * Only the first call sets the cached icon, so the context passed to later calls is not used;
     * a missing path gives R.drawable.app_icon instead of the package manager's icon.
     */
    public Drawable getIcon(Context context)
    {
        if (mIcon == null)
        {
            if (new File(getPath()).exists())
            {
                mIcon = mInfo.loadIcon(context.getPackageManager());
            }
            else
            {
                mIcon = ContextCompat.getDrawable(context, R.drawable.app_icon);
            }
        }
        return mIcon;
    }

    @Override
    public String getName()
    {
        if (mLabel == null)
        {
            loadName();
        }
        return mLabel;
    }

    public boolean isLauncher()
    {
        return mIsLauncher;
    }

    public String getPackageName()
    {
        return mInfo.packageName;
    }

    public int getAppType()
    {
        return mAppType;
    }

    /**
     * Uses the context saved by the public constructor, not one passed in, and pushes the result
     * into FileItem through setName; a null label falls back to the package name.
     */
    public void loadName()
    {
        if (!new File(this.getPath()).exists())
        {
            mLabel = mInfo.packageName;
        }
        else
        {
            CharSequence label = mInfo.loadLabel(mContext.getPackageManager());
            mLabel = label == null ? mInfo.packageName : label.toString();
        }
        this.setName(mLabel);
    }
}
