package com.galvolix.sendo.model;

import com.ipaulpro.afilechooser.utils.FileUtils;

/**
 * A file shown in a list. Holds no Context, so subclasses can be stored with Gson. fileType is 1
 * image, 2 audio, 3 video, 4 apk and 0 for anything else.
 */
public class FileItem
{
    private String path;
    private String name;
    private String size;
    private long sizeValue;
    private String lastModified;
    private long lastModifiedValue;
    private int fileType;
    private boolean checked;

    public FileItem()
    {
    }

    public FileItem(String path, String name, long lastModifiedValue, long sizeValue)
    {
        this.path = path;
        this.name = name;
        this.lastModifiedValue = lastModifiedValue;
        this.sizeValue = sizeValue;
        // The type comes from the path's extension and the readable size from the byte count.
        this.fileType = FileUtils.getFileType(path);
        this.size = FileUtils.getReadableFileSize(sizeValue);
    }

    public String getPath()
    {
        return path;
    }

    public void setPath(String path)
    {
        this.path = path;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getSize()
    {
        return size;
    }

    public void setSize(String size)
    {
        this.size = size;
    }

    public long getSizeValue()
    {
        return sizeValue;
    }

    public void setSizeValue(long sizeValue)
    {
        this.sizeValue = sizeValue;
    }

    public void setLastModified(String lastModified)
    {
        this.lastModified = lastModified;
    }

    public long getLastModifiedValue()
    {
        return lastModifiedValue;
    }

    public void setLastModifiedValue(long lastModifiedValue)
    {
        this.lastModifiedValue = lastModifiedValue;
    }

    public int getFileType()
    {
        return fileType;
    }

    public void setFileType(int fileType)
    {
        this.fileType = fileType;
    }

    public boolean isChecked()
    {
        return checked;
    }

    public void setChecked(boolean checked)
    {
        this.checked = checked;
    }
}
