package com.galvolix.sendo.hotspot.eventbus.receiver;

/**
 * Posted while a download runs: bytes written of total, and progress as a percentage.
 */
public class FileReceiveProgress {

    private long bytesWritten;
    private long total;
    private double progress;
    private String fileName;
    private int id;

    public FileReceiveProgress(long bytesWritten, long total, double progress, String fileName, int id) {
        this.bytesWritten = bytesWritten;
        this.total = total;
        this.progress = progress;
        this.fileName = fileName;
        this.id = id;
    }

    public long getBytesWritten() {
        return bytesWritten;
    }

    public double getProgress() {
        return progress;
    }
}
