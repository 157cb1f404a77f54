/*
 * Tracks the transfer state of one ShareItem: a progress value, a status code and a written total.
 * It also keeps a local path that setPath can change later.
 */
package com.galvolix.sendo.model;

public class SRFileItem
{

    private ShareItem shareItem;
    private int progress;
    private int statusCode;
    private long totalWritten;
    private String path;

    @SuppressWarnings("unused")
    private SRFileItem()
    {
    }

    /**
     * Starts progress and the written total at 0 and the status code at -1; the status code keeps
     * that value until setStatusCode is called.
     */
    public SRFileItem(ShareItem shareItem, String path)
    {
        this.shareItem = shareItem;
        this.progress = 0;
        this.statusCode = -1;
        this.totalWritten = 0;
        this.path = path;
    }

    public ShareItem getShareItem()
    {
        return shareItem;
    }

    public int getProgress()
    {
        return progress;
    }

    public int getStatusCode()
    {
        return statusCode;
    }

    public long getTotalWritten()
    {
        return totalWritten;
    }

    public void setProgress(int progress)
    {
        this.progress = progress;
    }

    public void setStatusCode(int statusCode)
    {
        this.statusCode = statusCode;
    }

    public void setTotalWritten(long totalWritten)
    {
        this.totalWritten = totalWritten;
    }

    public String getPath()
    {
        return path;
    }

    public void setPath(String path)
    {
        this.path = path;
    }
}
