package com.galvolix.sendo.hotspot.eventbus.sender;

/**
 * Posted while the file with this request id is sent: the bytes written so far and the percentage
 * of the file they make.
 */
public class FileSendProgress {

    private int id;
    private long bytesWritten;
    private double progress;

    public FileSendProgress(int id, long bytesWritten, double progress) {
        this.id = id;
        this.bytesWritten = bytesWritten;
        this.progress = progress;
    }

    public int getId() {
        return id;
    }

    public long getBytesWritten() {
        return bytesWritten;
    }

    public double getProgress() {
        return progress;
    }
}
