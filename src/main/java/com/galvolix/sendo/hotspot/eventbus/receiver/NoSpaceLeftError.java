/*
 * Immutable event carrying a file path, an int id and a message, all set once in the constructor
 * and only read through getters.
 */
package com.galvolix.sendo.hotspot.eventbus.receiver;

public class NoSpaceLeftError {

    private String filePath;
    private int id;
    private String message;

    public NoSpaceLeftError(String filePath, int id, String message) {
        this.filePath = filePath;
        this.id = id;
        this.message = message;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }
}
