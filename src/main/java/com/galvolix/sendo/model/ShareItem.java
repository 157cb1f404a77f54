/*
 * Describes one shared file by name, download URL, size and request id, with an id that stays -1
 * until setId assigns one.
 */
package com.galvolix.sendo.model;

public class ShareItem
{

    private String fileName;
    private String downloadUrl;

    private long fileSize;
    private int requestId;

    private long id;

    @SuppressWarnings("unused")
    public ShareItem()
    {
    }

    public ShareItem(String fileName, String downloadUrl, long fileSize, int requestId)
    {
        this.fileName = fileName;
        this.downloadUrl = downloadUrl;
        this.fileSize = fileSize;
        this.requestId = requestId;
        id = -1;
    }

    public String getFileName()
    {
        return fileName == null ? "" : fileName;
    }

    public String getDownloadUrl()
    {
        return downloadUrl;
    }

    /**
     * Clamps the result to at least 1, so a stored 0 or -5 returns 1 and dividing by the result
     * never divides by zero.
     */
    public long getFileSize()
    {
        return fileSize <= 0 ? 1 : fileSize;
    }

    public int getRequestId()
    {
        return requestId;
    }

    public void setRequestId(int requestId)
    {
        this.requestId = requestId;
    }

    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }
}
