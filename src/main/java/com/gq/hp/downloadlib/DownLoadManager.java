/*
 * Manages up to three promoted APK downloads, from choosing which to fetch, through notification
 * progress, to starting the system installer. getResource fills mApkWrapperList and mBcActionList
 * in step, so index i in both lists, notification id i+1 and click action suffix i+1 all refer to
 * the same app. startDownLoad and pauseDownLoad hand tasks to DownloadHelper. Progress comes back
 * as broadcasts on the entry's action carrying a FileInfo extra, and the receiver updates that
 * entry, its notification and, on completion, starts installation. init must run before every
 * other method, since it sets the context, the receiver and the notification manager.
 */
package com.gq.hp.downloadlib;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.gq.hp.downloadlib.download.DownloadHelper;
import com.gq.hp.downloadlib.download.FileInfo;
import com.gq.hp.downloadlib.download.bean.DownloadInfo;
import com.gq.hp.downloadlib.download.db.DbHolder;
import com.gq.hp.downloadlib.download.utils.DebugUtils;
import com.gq.hp.downloadlib.model.PushBean;
import com.gq.hp.downloadlib.utils.Utils_Parse;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

class DownLoadManager {
    private static DownLoadManager downLoadManager = new DownLoadManager();
    /**
     * Suffixed with 1 to 3 to give each list slot its own action; initData registers exactly
     * these, so the range matches MAX_NUM.
     */
    private static final String BC_ACTION_BASE = "download_base_action";// 广播专属action
    private static final String NC_ACTION_BASE = "pause_or_continue_base_action";// 点击事件专属action
    /**
     * Cap on entries kept by getResource; it matches the three numbered actions of each kind
     * registered in initData.
     */
    private static final int MAX_NUM = 3;
    public static final String TAG = "DownLoadManager";
    private Context mContext;
    private NotificationManager mNotificationManager;
    private ArrayList<ApkWrapper> mApkWrapperList = new ArrayList<>();
    private ArrayList<String> mBcActionList = new ArrayList<>();
    private BroadcastReceiver mReceiver;
    /**
     * Index of the entry whose download last reported completion; -1 until then. toInstall and
     * deleteDownload use it to choose the file.
     */
    private int curCompleteIndex = -1;

    private DownLoadManager() {
    }

    public static DownLoadManager getInstance() {
        return downLoadManager;
    }

    /**
     * initData registers whatever mReceiver holds, so initReceiver has to create it first.
     */
    public void init(Context con) {
        mContext = con;
        initReceiver();
        initData();
    }

    /**
     * 返回以||分隔的图标地址，error:数据异常，all install:全部已安装
     *
     * @param list
     * @return
     */
    public String getResource(List<PushBean.ApkBean> list) {
        if (list == null || list.size() == 0) {
            return "error";
        }
        // 重复拉取时返回错误
        if (mApkWrapperList.size() > 0) {
            return "error";
        }

        StringBuilder stringBuffer = new StringBuilder();
        // Counts only kept entries, so suffixes stay 1..n without gaps when apps are skipped; for
        // a list of installed, A, B, entry A gets action suffix 1 and B gets suffix 2.
        int beginNum = 1;
        for (int i = 0; i < list.size(); i++) {
            PushBean.ApkBean apkBean = list.get(i);

            // Apps whose package is already installed are skipped; once three entries are kept,
            // the rest of the list is still iterated but nothing more is added.
            if (!checkAppInstalled(apkBean.getPg_name())) {
                if (mApkWrapperList.size() < MAX_NUM) {
                    File downDir = getDir();
                    // app_name becomes the file name inside the download folder; the
                    // canonical-path check drops any name that resolves outside it, for example
                    // one with .. segments.
                    File apkFile = new File(downDir, apkBean.getApp_name());
                    if (!isInsideDir(downDir, apkFile)) {
                        Log.e(TAG, "invalid app_name: " + apkBean.getApp_name());
                        continue;
                    }
                    ApkWrapper apkWrapper = new ApkWrapper(apkBean, apkFile);
                    mApkWrapperList.add(apkWrapper);
                    // Icons are joined in entry order, so an icon's position in the returned
                    // string equals the index later passed to startDownLoad.
                    stringBuffer.append(apkBean.getBtn_icon_url()).append("||");
                    mBcActionList.add(BC_ACTION_BASE + beginNum++);
                }
            }
        }
        String tempStr = stringBuffer.toString();
        // Strips the trailing || separator; an empty builder means no entry was kept, and that
        // case returns "all install".
        if (!tempStr.equals("")) {
            tempStr = tempStr.substring(0, tempStr.length() - 2);
        } else {
            return "all install";
        }
        return tempStr;
    }

    /**
     * 开始下载
     */
    public void startDownLoad(int index) {

        // Any index the list does not hold shows the no-resource toast instead.
        if (mApkWrapperList.size() > index) {
            ApkWrapper apkWrapper = mApkWrapperList.get(index);
            // 44:下载中
            if (apkWrapper.getFileInfo() != null
                    && apkWrapper.getFileInfo().getDownloadStatus() == FileInfo.STATUS_DOWNLOADING) {
                // A task that is already running is not submitted again.
                Toast.makeText(mContext, "下载中..", Toast.LENGTH_SHORT).show();
                return;
            }

            // 45:已暂停
            if (apkWrapper.getFileInfo() != null && apkWrapper.getFileInfo().getDownloadStatus() == FileInfo.STATUS_PAUSED) {
                // When resuming from pause, the button label is switched back before resubmitting;
                // the changed view reaches the screen when the receiver next posts the
                // notification.
                RemoteViews contentView = apkWrapper.getRemoteView();
                contentView.setTextViewText(R.id.noti_btn, "暂停");
            }

            PushBean.ApkBean abk = apkWrapper.getApkBean();
            // The task is keyed by URL, file and this entry's broadcast action, so its progress
            // comes back to the receiver under the same index.
            DownloadHelper.getInstance().addTask(abk.getApk_url(), apkWrapper.getFile(), mBcActionList.get(index)).submit(mContext);
        } else {
            Toast.makeText(mContext, "暂无资源", Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * 停止下载
     *
     * @param index
     */
    private void pauseDownLoad(int index) {
        if (mApkWrapperList.size() > index) {
            ApkWrapper apkWrapper = mApkWrapperList.get(index);
            PushBean.ApkBean abk = apkWrapper.getApkBean();
            // Uses the same URL, file and action as startDownLoad, so it addresses the same task.
            DownloadHelper.getInstance().pauseTask(abk.getApk_url(), apkWrapper.getFile(), mBcActionList.get(index)).submit(mContext);
        } else {
            Log.e(TAG, "mApkWrapperList.size() <= index");
        }

    }


    public void deleteDownload() {
        // Acts only after some download has completed; it deletes that entry's APK and reports the
        // result in a toast.
        if (curCompleteIndex >= 0) {

            ApkWrapper apkWrapper = mApkWrapperList.get(curCompleteIndex);
            File file = apkWrapper.getFile();
            if (file.exists()) {
                String result = file.delete() ? "成功" : "失败";
                Toast.makeText(mContext, "删除" + result, Toast.LENGTH_SHORT).show();
            } else {
                Log.e(TAG, " 不存在mFile");
            }

        }

    }

    public String getDownloadState(int i) {
        String tip = "error";

        if (mApkWrapperList.size() > i) {
            ApkWrapper apkWrapper = mApkWrapperList.get(i);
            PushBean.ApkBean abk = apkWrapper.getApkBean();
            // The DownloadInfo is built only to derive the id under which this task's FileInfo is
            // looked up in the database.
            DownloadInfo mDownloadInfo = new DownloadInfo(abk.getApk_url(), apkWrapper.getFile(), mBcActionList.get(i));
            DbHolder mDb = new DbHolder(mContext);
            FileInfo fileInfo = mDb.getFileInfo(mDownloadInfo.getUniqueId());

            // Status text comes from both the stored record and the last FileInfo received by
            // broadcast, which is still null before the first broadcast.
            tip = DebugUtils.getStatusDesc(fileInfo, apkWrapper.getFileInfo());
        } else {
            Log.e(TAG, "mApkWrapperList.size() <= index");
        }

        return tip;
    }


    /**
     * 此处应用于防止broadcast忘记注销
     */
    public void destroy() {
        // Unregisters the receiver that init registered.
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
        }
    }

    /**
     * 创建下载进度与通知栏点击事件的广播接收器
     */
    private void initReceiver() {
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                //region 广播，更改任务状态
                try {
                    // First pass, progress broadcasts: the action's position in mBcActionList is
                    // the entry index.
                    int len = mBcActionList.size();
                    for (int i = 0; i < len; i++) {
                        String bcAction = mBcActionList.get(i);
                        String action = intent.getAction();
                        if (bcAction.equals(action)) {
                            ApkWrapper apkWrapper = mApkWrapperList.get(i);

                            // The broadcast's FileInfo replaces the entry's copy, so later clicks
                            // and status checks see the newest state.
                            FileInfo fileInfo = (FileInfo) intent.getSerializableExtra(DownloadHelper.EXTRA_FILE_INFO);
                            apkWrapper.setFileInfo(fileInfo);

                            // 43:开始连接
                            if (fileInfo.getDownloadStatus() == FileInfo.STATUS_CONNECTING) {
                                setNotificationInfo(i);
                                Toast.makeText(context, "开始下载..", Toast.LENGTH_SHORT).show();
                            }

                            if (apkWrapper.getRemoteView() != null) {
                                updateProcess(fileInfo, apkWrapper.getRemoteView(), apkWrapper.getApkBean().getApp_name());
                            }


                            // 46:下载完成
                            if (fileInfo.getDownloadStatus() == FileInfo.STATUS_COMPLETE) {
                                // Set before toInstall, because toInstall picks its file through
                                // curCompleteIndex.
                                curCompleteIndex = i;
                                toInstall();

                                if (apkWrapper.getRemoteView() != null) {
                                    RemoteViews contentView = apkWrapper.getRemoteView();
                                    contentView.setTextViewText(R.id.noti_btn, "完成");

                                }
                            }

                            if (mNotificationManager != null) {
                                if (apkWrapper.getNotifyBuilder() != null) {
                                    // Id i+1 is the same id that the complete-click branch
                                    // cancels.
                                    mNotificationManager.notify(i + 1, apkWrapper.getNotifyBuilder().build());
                                }
                            }
                            // A matched progress broadcast is fully handled, so the click pass
                            // below is not reached.
                            return;

                        }

                    }
                    //endregion

                    //region 通知栏点击事件
                    for (int i = 0; i < mApkWrapperList.size(); i++) {
                        // Second pass, notification button clicks; ncAction is set only after
                        // setNotificationInfo has run for that entry.
                        String ncAction = mApkWrapperList.get(i).getNcAction();
                        if (ncAction != null) {
                            if (ncAction.equals(intent.getAction())) {
                                ApkWrapper apkWrapper = mApkWrapperList.get(i);
                                RemoteViews contentView = apkWrapper.getRemoteView();
                                FileInfo fileInfo = apkWrapper.getFileInfo();
                                if (contentView == null) {
                                    return;
                                }
                                //停止
                                if (fileInfo.getDownloadStatus() == FileInfo.STATUS_DOWNLOADING) {
                                    pauseDownLoad(i);
                                    contentView.setTextViewText(R.id.noti_btn, "继续");

                                } else if (fileInfo.getDownloadStatus() == FileInfo.STATUS_PAUSED) {//继续
                                    startDownLoad(i);
                                    contentView.setTextViewText(R.id.noti_btn, "暂停");

                                } else if (fileInfo.getDownloadStatus() == FileInfo.STATUS_COMPLETE) {//收起状态栏并取消通知
                                    collapseStatusBar();
                                    mNotificationManager.cancel(i + 1);
                                }
                                break;

                            }
                        }
                    }
                    //endregion
                } catch (Exception e) {
                    Log.e(TAG, " Receiver出错:" + e);
                }

            }
        };
    }

    private void initData() {
        IntentFilter mIntentFilter = new IntentFilter();
        // Three progress actions and three click actions are registered, matching the three list
        // slots getResource can fill.
        mIntentFilter.addAction(BC_ACTION_BASE + "1");
        mIntentFilter.addAction(BC_ACTION_BASE + "2");
        mIntentFilter.addAction(BC_ACTION_BASE + "3");

        mIntentFilter.addAction(NC_ACTION_BASE + "1");
        mIntentFilter.addAction(NC_ACTION_BASE + "2");
        mIntentFilter.addAction(NC_ACTION_BASE + "3");

        mContext.registerReceiver(mReceiver, mIntentFilter);

        //通知栏基本信息
        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    private void setNotificationInfo(int index) {

        // The deprecated constructor is used on every version; from O on, the channel id is also
        // set below.
        Notification.Builder notifyBuilder = new Notification.Builder(mContext);

        RemoteViews contentView = new RemoteViews(mContext.getPackageName(), R.layout.notification_layout);

        // 通知栏的ID
        String channelId = (index + 1) + "";

        //android 8.0 及以上需要通知渠道
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channel id is the entry position plus one, so each entry gets its own channel.
            NotificationChannel notificationChannel = new NotificationChannel(channelId, "通知", NotificationManager.IMPORTANCE_HIGH);
            mNotificationManager.createNotificationChannel(notificationChannel);
            notifyBuilder.setChannelId(channelId);
        }

        notifyBuilder.setSmallIcon(R.drawable.icon_dl);

        // Marked ongoing, so the user cannot swipe it away; the complete-click branch removes it
        // with cancel.
        notifyBuilder.setOngoing(true);
        notifyBuilder.setAutoCancel(true);
        notifyBuilder.setShowWhen(true).setPriority(Notification.PRIORITY_HIGH);


        Intent intent = new Intent();
        String ncAction = NC_ACTION_BASE + (index + 1);
        intent.setAction(ncAction);


        // Request code index+10 gives each entry its own PendingIntent, alongside its own action.
        PendingIntent pi = PendingIntent.getBroadcast(mContext, index + 10, intent, PendingIntent.FLAG_UPDATE_CURRENT);


        // Only the button is clickable; its broadcast comes back to the receiver under ncAction.
        contentView.setOnClickPendingIntent(R.id.noti_btn, pi);
        notifyBuilder.setContent(contentView);

        // Builder, view and action are stored on the entry so the receiver can update and post
        // this notification again.
        ApkWrapper apkWrapper = mApkWrapperList.get(index);
        apkWrapper.setNotifyBuilder(notifyBuilder);
        apkWrapper.setRemoteView(contentView);
        apkWrapper.setNcAction(ncAction);

    }

    private void updateProcess(FileInfo fileInfo, RemoteViews contentView, String appname) {
        // The fraction runs from 0 to 1; for 5 MB of 20 MB it is 0.25, giving a progress of 25 out
        // of 100. Both sizes are converted from bytes to MB and formatted by Utils_Parse.
        double percent = 1.0 * fileInfo.getDownloadLocation() / fileInfo.getSize();

        float downed = fileInfo.getDownloadLocation() / 1024f / 1024f;
        float total = fileInfo.getSize() / 1024f / 1024f;
        StringBuilder stb = new StringBuilder();
        stb.append(Utils_Parse.getTwoDecimalsStr(downed) + "M")
                .append("/")
                .append(Utils_Parse.getTwoDecimalsStr(total) + "M")
                .append("  ( ").append((int) ((float) percent * 100f)).append("% )");

        Log.e(TAG, " 当前下载Log:" + stb.toString());

        contentView.setTextViewText(R.id.noti_name, appname);
        contentView.setTextViewText(R.id.noti_des, stb.toString());
        contentView.setProgressBar(R.id.noti_pro, 100, (int) ((float) percent * 100f), false);
    }

    /**
     * 执行安装程序
     */
    public void toInstall() {
        // Nothing is installed before any download has completed.
        File file = null;
        if (curCompleteIndex >= 0) {
            file = mApkWrapperList.get(curCompleteIndex).getFile();
        }

        if (file != null) {
            try {

                Intent intent = new Intent(Intent.ACTION_VIEW);
                // From N on, the file is shared through a FileProvider content URI with read
                // permission granted. getUriForFile needs a provider declared with the authority
                // package name plus .installProvider.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Uri contentUri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".installProvider", file);
                    intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // From O on, if the app may not request installs, the user is sent to the
                        // settings page and installation stops here; PushAar.reEnter calls
                        // toInstall again once the permission is granted.
                        boolean b = mContext.getPackageManager().canRequestPackageInstalls();
                        if (!b) {
                            //注意这个是8.0新API
                            Toast.makeText(mContext,
                                    "需要您的安装未知来源权限", Toast.LENGTH_LONG)
                                    .show();
                            startInstallPermissionSettingActivity();
                            return;
                        }
                    }
                } else {
                    intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }

                // The installer is started only when some activity can handle the intent.
                if (mContext.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                    mContext.startActivity(intent);
                }

            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * 开启设置安装未知来源应用权限界面
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startInstallPermissionSettingActivity() {
        // Opens the unknown-sources settings page for this package. NEW_TASK is needed because the
        // call is made from a context that may not be an activity, such as the application context
        // PushAar passes in.
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        Uri uri = Uri.parse("package:" + mContext.getPackageName());
        intent.setData(uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * 收起通知栏下拉菜单
     */
    @SuppressWarnings({"JavaReflectionMemberAccess", "deprecation", "SpellCheckingInspection"})
    private void collapseStatusBar() {
        // Collapses the shade through StatusBarManager by reflection: the method is collapse up to
        // Jelly Bean and collapsePanels after it. Any failure is only printed.
        Object statusBar = mContext.getSystemService("statusbar");
        if (statusBar == null) {
            return;
        }
        try {
            Class<?> statusBarManager = Class.forName("android.app.StatusBarManager");
            Method collapse;
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                collapse = statusBarManager.getMethod("collapse");
            } else {
                collapse = statusBarManager.getMethod("collapsePanels");
            }
            collapse.setAccessible(true);
            collapse.invoke(statusBar);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * State for one list slot: the pushed bean and target file fixed at creation, plus the latest
     * FileInfo and the notification pieces that setNotificationInfo fills in when the download
     * first connects.
     */
    private class ApkWrapper {
        private PushBean.ApkBean apkBean;
        private File file;
        private FileInfo fileInfo;
        private Notification.Builder notifyBuilder;
        private RemoteViews remoteView;
        private String ncAction;//通知栏点击事件action

        public String getNcAction() {
            return ncAction;
        }

        public void setNcAction(String ncAction) {
            this.ncAction = ncAction;
        }

        public ApkWrapper(PushBean.ApkBean apkBean, File file) {
            this.apkBean = apkBean;
            this.file = file;
        }

        public PushBean.ApkBean getApkBean() {
            return apkBean;
        }

        public void setApkBean(PushBean.ApkBean apkBean) {
            this.apkBean = apkBean;
        }

        public File getFile() {
            return file;
        }

        public void setFile(File file) {
            this.file = file;
        }

        public FileInfo getFileInfo() {
            return fileInfo;
        }

        public void setFileInfo(FileInfo fileInfo) {
            this.fileInfo = fileInfo;
        }

        public Notification.Builder getNotifyBuilder() {
            return notifyBuilder;
        }

        public void setNotifyBuilder(Notification.Builder notifyBuilder) {
            this.notifyBuilder = notifyBuilder;
        }

        public RemoteViews getRemoteView() {
            return remoteView;
        }

        public void setRemoteView(RemoteViews remoteView) {
            this.remoteView = remoteView;
        }
    }


    /**
     * True when the package manager knows the package; a null or empty name counts as not
     * installed.
     */
    private boolean checkAppInstalled(String apk_pk) {
        if (apk_pk == null || apk_pk.isEmpty()) {
            return false;
        }

        PackageInfo packageInfo = null;

        try {
            packageInfo = mContext.getPackageManager().getPackageInfo(apk_pk, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return !(packageInfo == null);
    }

    private boolean isInsideDir(File dir, File file) {
        try {
            // The appended separator keeps a sibling such as download2 from passing as inside
            // download; canonical paths resolve .. first. An IOException counts as outside.
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    private File getDir() {
        // Folder named download under the external storage root, created when it does not exist.
        File downDir = new File(Environment.getExternalStorageDirectory(), "download");
        if (!downDir.exists()) {
            downDir.mkdirs();
        }
        return downDir;
    }


}
