/*
 * Immutable event posted by HttpClient when a download succeeds. It holds the file name, the
 * request id, the target path and the size in bytes of the written file.
 */
package com.galvolix.sendo.hotspot.eventbus.receiver;

public class FileReceiveComplete {

    private String fileName;
    private int id;
    private String filePath;
    private long fileSize;

    public FileReceiveComplete(String fileName, int id, String filePath, long fileSize) {
        this.fileName = fileName;
        this.id = id;
        this.filePath = filePath;
        this.fileSize = fileSize;
    }

    public String getFileName() {
        return fileName;
    }

    public int getId() {
        return id;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getFileSize() {
        return fileSize;
    }
}
