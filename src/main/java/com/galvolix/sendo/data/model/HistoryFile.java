/*
 * Holds one row of the file table. The constructor sets all six fields and nothing changes them
 * afterward; taskKey is the only field with no getter.
 */
package com.galvolix.sendo.data.model;

/**
 * One row of the file table, belonging to the task taskKey; status 0 is done, -1 waiting.
 */
public class HistoryFile
{
    private long id;
    private String path;
    private String name;
    private long size;
    private long taskKey;
    private int status;

    public HistoryFile(long id, String path, String name, long size, long taskKey, int status)
    {
        this.id = id;
        this.path = path;
        this.name = name;
        this.size = size;
        this.taskKey = taskKey;
        this.status = status;
    }

    public long getId()
    {
        return id;
    }

    public String getPath()
    {
        return path;
    }

    public String getName()
    {
        return name;
    }

    public long getSize()
    {
        return size;
    }

    public int getStatus()
    {
        return status;
    }
}
