/*
 * Groups FileItem results under a title and a media type. The list is kept as the same reference
 * that was passed in or set, so changes made through either reference show up in both.
 */
package com.galvolix.sendo.model;

import java.util.List;

public class SearchGroup
{
    private String mTitle;
    private int mMediaType;
    private List<FileItem> mChilds;

    public SearchGroup(String title, int mediaType, List<FileItem> childs)
    {
        this.mTitle = title;
        this.mMediaType = mediaType;
        this.mChilds = childs;
    }

    /**
     * A null title reads as "".
     */
    public String getTitle()
    {
        return mTitle == null ? "" : mTitle;
    }

    public void setTitle(String title)
    {
        this.mTitle = title;
    }

    public int getMediaType()
    {
        return mMediaType;
    }

    public void setMediaType(int mediaType)
    {
        this.mMediaType = mediaType;
    }

    public List<FileItem> getChilds()
    {
        return mChilds;
    }

    public void setChilds(List<FileItem> childs)
    {
        this.mChilds = childs;
    }

}
