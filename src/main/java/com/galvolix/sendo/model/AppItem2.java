/*
 * A FileItem for an app built from plain values, keeping its package name and launcher flag next
 * to the path, name, modification time and size given to FileItem.
 */
package com.galvolix.sendo.model;

public class AppItem2 extends FileItem
{
    private String packageName;
    private boolean isLauncher;

    public AppItem2(String path, String name, long lastModifiedTime, long fileSize, boolean isLauncher,
                    int appType, String packageName)
    {
        super(path, name, lastModifiedTime, fileSize);
        this.isLauncher = isLauncher;
        this.packageName = packageName;
    }

    public String getPackageName()
    {
        return packageName;
    }

    public boolean isLauncher()
    {
        return isLauncher;
    }
}
