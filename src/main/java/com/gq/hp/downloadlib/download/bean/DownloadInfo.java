/*
 * Describes one requested download. DownloadHelper keys its running tasks and its database rows by
 * getUniqueId.
 */
package com.gq.hp.downloadlib.download.bean;

import java.io.File;

/**
 * 一个下载任务：地址、保存的文件与进度广播的 action。
 */
public class DownloadInfo {
    private final String url;
    private final File file;
    private final String action;

    public DownloadInfo(String url, File file, String action) {
        this.url = url;
        this.file = file;
        this.action = action;
    }

    public String getUrl() {
        return url;
    }

    public File getFile() {
        return file;
    }

    public String getAction() {
        return action;
    }

    /** 同一地址下载到同一文件即同一任务 */
    public String getUniqueId() {
        // The same url saved to two different paths gives two separate ids, and so two separate
        // tasks.
        return url + "|" + file.getAbsolutePath();
    }
}
