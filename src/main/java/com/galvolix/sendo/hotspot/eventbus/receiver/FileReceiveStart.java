package com.galvolix.sendo.hotspot.eventbus.receiver;

/**
 * Posted when the download of fileName with this request id starts.
 */
public class FileReceiveStart {

    private String fileName;
    private int id;

    public FileReceiveStart(String fileName, int id) {
        this.fileName = fileName;
        this.id = id;
    }
}
