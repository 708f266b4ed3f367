/*
 * Turns a download's status into a display label. Progress received in this run wins over the
 * stored row.
 */
package com.gq.hp.downloadlib.download.utils;

import com.gq.hp.downloadlib.download.FileInfo;

public class DebugUtils {
    /**
     * 下载状态的文字说明：本次运行中收到的状态优先，没有时用数据库里保存的状态。
     *
     * @param fromDb 数据库中的进度，可为 null
     * @param live   本次运行广播收到的进度，可为 null
     */
    public static String getStatusDesc(FileInfo fromDb, FileInfo live) {
        FileInfo info = live != null ? live : fromDb;
        // A null input, like any code outside the four STATUS constants, reads as not downloaded.
        if (info == null) {
            return "未下载";
        }
        switch (info.getDownloadStatus()) {
            case FileInfo.STATUS_CONNECTING:
                return "连接中";
            case FileInfo.STATUS_DOWNLOADING:
                return "下载中";
            case FileInfo.STATUS_PAUSED:
                return "已暂停";
            case FileInfo.STATUS_COMPLETE:
                return "下载完成";
            default:
                return "未下载";
        }
    }
}
