package com.galvolix.sendo.hotspot.eventbus.sender;

/**
 * Posted when the server has sent the whole file with this request id.
 */
public class FileSendComplete {

    private int id;

    public FileSendComplete(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
