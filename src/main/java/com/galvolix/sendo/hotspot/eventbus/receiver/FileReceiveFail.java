/*
 * Immutable event posted by HttpClient when a download fails, after which the file at filePath is
 * deleted. downloadUrl is the URL as passed in, before escaping, and errMessage is the throwable's
 * message, which may be null.
 */
package com.galvolix.sendo.hotspot.eventbus.receiver;

public class FileReceiveFail {

    private String fileName;
    private String downloadUrl;
    private int id;
    private String filePath;
    private String errMessage;

    public FileReceiveFail(String fileName, String downloadUrl, int id, String filePath, String errMessage) {
        this.fileName = fileName;
        this.downloadUrl = downloadUrl;
        this.id = id;
        this.filePath = filePath;
        this.errMessage = errMessage;
    }

    public String getFileName() {
        return fileName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public int getId() {
        return id;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getErrMessage() {
        return errMessage;
    }
}
