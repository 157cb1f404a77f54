/*
 * A video entry on top of FileItem that adds a title, a duration, an id and the bucket it belongs
 * to. The title and bucket name getters return "" in place of null.
 */
package com.galvolix.sendo.model;

public class VideoItem extends FileItem
{
    private String title;
    private long duration;
    private String bucketDisplayName;
    private int bucketId;
    private long id;

    /**
     * Leaves every field at null or zero until its setter is called, so getId returns 0 here
     * rather than a value from the constructor.
     */
    public VideoItem()
    {

    }

    public VideoItem(String path, int mediaType, boolean isDownloadMedia,
                     String mimeType, String title, long lastModifiedTime, String extension, long fileSize, long duration,
                     long id, String data, String displayName, String bucketDisplayName, int bucketId)
    {
        // The mime type goes to FileItem, duration and id are stored as given, and the title field
        // takes displayName.
        super(path, mimeType, lastModifiedTime, fileSize);
        this.duration = duration;
        this.id = id;
        this.title = displayName;
        this.bucketDisplayName = bucketDisplayName;
        this.bucketId = bucketId;
    }

    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public long getDuration()
    {
        return duration;
    }

    public void setDuration(long duration)
    {
        this.duration = duration;
    }

    public String getBucketDisplayName()
    {
        return bucketDisplayName == null ? "" : bucketDisplayName;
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
