package com.galvolix.sendo.data.model;

/**
 * One row of the task table: a send (direction 0) or receive (1) of numFiles files; status 0 is a
 * success.
 */
public class HistoryTask
{
    private long id;
    private long date;
    private int direction;
    private int status;
    private int numFiles;
    private String endUser;

    public HistoryTask(long id, long date, int direction, int status, int numFiles, String endUser)
    {
        this.id = id;
        this.date = date;
        this.direction = direction;
        this.status = status;
        this.numFiles = numFiles;
        this.endUser = endUser;
    }

    public long getId()
    {
        return id;
    }

    public long getDate()
    {
        return date;
    }

    public int getDirection()
    {
        return direction;
    }

    public int getStatus()
    {
        return status;
    }

    public int getNumFiles()
    {
        return numFiles;
    }
}
