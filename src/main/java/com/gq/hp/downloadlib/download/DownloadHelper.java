/*
 * Queues download requests and runs each one on a pooled worker thread that resumes from the
 * progress stored in DbHolder. addTask and pauseTask only record requests, and submit applies them
 * as one batch. Each Task writes a FileInfo to the database and broadcasts it to the app's own
 * package on every status change, and at most about every 300 ms while bytes arrive. A task stays
 * in the running map until its run ends, and while it is there any add for the same id is dropped.
 */
package com.gq.hp.downloadlib.download;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.gq.hp.downloadlib.download.bean.DownloadInfo;
import com.gq.hp.downloadlib.download.db.DbHolder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 下载任务的入口：addTask / pauseTask 记下任务，submit 执行。每个任务在工作线程里下载，进度存入
 * DbHolder（暂停后从已下载的位置续传），每次变化以任务的 action 广播，FileInfo 在 EXTRA_FILE_INFO 中。
 */
public class DownloadHelper {
    public static final String EXTRA_FILE_INFO = "sample_download_extra";
    private static final String TAG = "DownloadHelper";
    /**
     * Sets the minimum gap between DOWNLOADING reports. Each report also writes the database, so
     * this bounds both the broadcasts and the writes.
     */
    private static final long PROGRESS_INTERVAL_MS = 300;
    private static final DownloadHelper helper = new DownloadHelper();

    private final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Holds tasks by unique id from submit until run's finally removes them. It is concurrent
     * because worker threads remove entries while submit reads it.
     */
    private final Map<String, Task> running = new ConcurrentHashMap<>();
    /**
     * These pending lists are guarded by the instance lock that addTask, pauseTask and submit all
     * take.
     */
    private final List<DownloadInfo> toAdd = new ArrayList<>();
    private final List<DownloadInfo> toPause = new ArrayList<>();

    private DownloadHelper() {
    }

    public static DownloadHelper getInstance() {
        return helper;
    }

    public synchronized DownloadHelper addTask(String url, File file, String action) {
        toAdd.add(new DownloadInfo(url, file, action));
        return this;
    }

    public synchronized DownloadHelper pauseTask(String url, File file, String action) {
        toPause.add(new DownloadInfo(url, file, action));
        return this;
    }

    /**
     * Requests that match no running task, or that name an id already running, are cleared along
     * with the rest and are not kept for a later submit. Tasks get the application context, so a
     * task that outlives the caller's activity holds no reference to it.
     */
    public synchronized void submit(Context context) {
        for (DownloadInfo info : toPause) {
            Task task = running.get(info.getUniqueId());
            if (task != null) {
                task.paused = true;
            }
        }
        for (DownloadInfo info : toAdd) {
            // A task that was just flagged paused in this same batch is still in the map, so an
            // add for its id is skipped here.
            if (!running.containsKey(info.getUniqueId())) {
                Task task = new Task(context.getApplicationContext(), info);
                running.put(info.getUniqueId(), task);
                executor.execute(task);
            }
        }
        toPause.clear();
        toAdd.clear();
    }

    private class Task implements Runnable {
        private final Context context;
        private final DownloadInfo info;
        private final DbHolder db;
        /**
         * Written by the submit thread and read by the worker inside its copy loop, hence
         * volatile.
         */
        private volatile boolean paused;
        private long size;
        private long location;

        Task(Context context, DownloadInfo info) {
            this.context = context;
            this.info = info;
            this.db = new DbHolder(context);
        }

        @Override
        public void run() {
            try {
                File file = info.getFile();
                FileInfo saved = db.getFileInfo(info.getUniqueId());
                if (saved != null) {
                    size = saved.getSize();
                    // Stored progress is capped at the file's real length. For example, a saved
                    // location of 5000 with a 3000-byte file resumes at 3000, and a missing file
                    // (length 0) restarts from 0.
                    location = Math.min(saved.getDownloadLocation(), file.length());
                }
                report(FileInfo.STATUS_CONNECTING);
                // A known size with every byte present reports COMPLETE without connecting.
                // Without a saved row, size stays 0, so a new task always connects.
                if (size > 0 && location >= size) {
                    report(FileInfo.STATUS_COMPLETE);
                    return;
                }
                download(file);
            } catch (IOException e) {
                Log.e(TAG, "download failed: " + info.getUrl(), e);
                report(FileInfo.STATUS_PAUSED);
            } finally {
                // Removing the task here on every outcome lets a later submit start this id again.
                running.remove(info.getUniqueId());
            }
        }

        private void download(File file) throws IOException {
            HttpURLConnection connection = (HttpURLConnection) new URL(info.getUrl()).openConnection();
            try {
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                if (location > 0) {
                    connection.setRequestProperty("Range", "bytes=" + location + "-");
                }
                int code = connection.getResponseCode();
                // A 200 means the server is sending the whole file, so writing restarts at 0. A
                // 206 keeps the offset.
                if (code == HttpURLConnection.HTTP_OK) {
                    location = 0;
                } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                    throw new IOException("HTTP " + code);
                }
                // For a 206, the content length is what remains, so 3000 already written plus 7000
                // remaining gives 10000. If the length is unknown, getContentLengthLong returns
                // -1, and size is location - 1 until completion sets it.
                size = location + connection.getContentLengthLong();
                File dir = file.getParentFile();
                if (dir != null && !dir.exists()) {
                    dir.mkdirs();
                }
                RandomAccessFile out = new RandomAccessFile(file, "rw");
                InputStream in = connection.getInputStream();
                try {
                    // Truncating to location drops any bytes past the resume point, such as the
                    // tail of an older, longer file after a 200 restart.
                    out.setLength(location);
                    out.seek(location);
                    report(FileInfo.STATUS_DOWNLOADING);
                    long lastReport = System.currentTimeMillis();
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        location += n;
                        // The pause check runs after each chunk is written and counted, so the
                        // saved location matches the bytes on disk.
                        if (paused) {
                            report(FileInfo.STATUS_PAUSED);
                            return;
                        }
                        if (System.currentTimeMillis() - lastReport >= PROGRESS_INTERVAL_MS) {
                            lastReport = System.currentTimeMillis();
                            report(FileInfo.STATUS_DOWNLOADING);
                        }
                    }
                } finally {
                    in.close();
                    out.close();
                }
                // At end of stream, the count of bytes written replaces the size estimated from
                // the header.
                size = location;
                report(FileInfo.STATUS_COMPLETE);
            } finally {
                connection.disconnect();
            }
        }

        /**
         * Progress is stored before it is broadcast, so the database holds at least what listeners
         * were told. setPackage keeps the broadcast inside this app.
         */
        private void report(int status) {
            FileInfo fileInfo = new FileInfo(info.getUniqueId(), info.getUrl(), info.getFile().getAbsolutePath(), size, location, status);
            db.saveFile(fileInfo);
            Intent intent = new Intent(info.getAction());
            intent.setPackage(context.getPackageName());
            intent.putExtra(EXTRA_FILE_INFO, fileInfo);
            context.sendBroadcast(intent);
        }
    }
}
