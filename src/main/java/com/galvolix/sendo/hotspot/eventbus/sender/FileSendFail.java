package com.galvolix.sendo.hotspot.eventbus.sender;

/**
 * Posted when sending the file with this request id fails.
 */
public class FileSendFail {

    private int id;

    public FileSendFail(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
