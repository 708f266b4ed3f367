/*
 * Holds a snapshot of one download's progress. DownloadHelper creates one for every report,
 * DbHolder stores and rebuilds it, and it travels as a Serializable intent extra. id is
 * DownloadInfo's unique id, downloadLocation counts the bytes already written, and size can be 0
 * or an estimate until completion.
 */
package com.gq.hp.downloadlib.download;

import java.io.Serializable;

/**
 * 一个下载任务的进度：状态、已下载字节数与文件大小。随广播发出，也存入数据库以便断点续传。
 */
public class FileInfo implements Serializable {
    /**
     * These codes are stored in the database as integers, so changing a value would misread rows
     * saved earlier.
     */
    public static final int STATUS_CONNECTING = 43;
    public static final int STATUS_DOWNLOADING = 44;
    public static final int STATUS_PAUSED = 45;
    public static final int STATUS_COMPLETE = 46;

    private String id;
    private String downloadUrl;
    private String filePath;
    private long size;
    private long downloadLocation;
    private int downloadStatus;

    public FileInfo(String id, String downloadUrl, String filePath, long size, long downloadLocation, int downloadStatus) {
        this.id = id;
        this.downloadUrl = downloadUrl;
        this.filePath = filePath;
        this.size = size;
        this.downloadLocation = downloadLocation;
        this.downloadStatus = downloadStatus;
    }

    public String getId() {
        return id;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getSize() {
        return size;
    }

    public long getDownloadLocation() {
        return downloadLocation;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }
}
