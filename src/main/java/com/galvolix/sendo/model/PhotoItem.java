/*
 * An image entry built on FileItem that adds a title and the name and id of the bucket it belongs
 * to.
 */
package com.galvolix.sendo.model;

public class PhotoItem extends FileItem
{
    private String title;
    private String bucketDisplayName;
    private int bucketId;

    /**
     * Leaves the title and bucket name null and the bucket id zero until the setters are called.
     */
    public PhotoItem()
    {

    }

    public PhotoItem(String path, int mediaType, boolean isDownloadMedia,
                     String mimeType, String title, long lastModifiedTime, String extension, long fileSize,
                     String displayName, String bucketDisplayName, int bucketId)
    {
        // The mime type is handed to FileItem, and the title field takes displayName.
        super(path, mimeType, lastModifiedTime, fileSize);
        this.title = displayName;
        this.bucketDisplayName = bucketDisplayName;
        this.bucketId = bucketId;
    }

    /**
     * Unlike getTitle, this returns the stored value as is, so it can be null.
     */
    public String getBucketDisplayName()
    {
        return bucketDisplayName;
    }

    public void setBucketDisplayName(String bucketDisplayName)
    {
        this.bucketDisplayName = bucketDisplayName;
    }

    public int getBucketId()
    {
        return bucketId;
    }

    public void setBucketId(int bucketId)
    {
        this.bucketId = bucketId;
    }

    public String getTitle()
    {
        return title == null ? "" : title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }
}
