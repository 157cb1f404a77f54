package com.galvolix.sendo.hotspot.eventbus.sender;

/**
 * Posted when the server starts sending the file with this request id.
 */
public class FileSendStart {

    private int id;

    public FileSendStart(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
