/*
 * Runs file installs and data-package extraction in the background, each on its own thread, with a
 * notification tracking progress. A request either hands a single .apk straight to the installer,
 * or walks a zip package twice: first to sum entry sizes for the progress maximum, then to write
 * the entries that are apks or whose names start with android. During the second pass the worker
 * posts progress messages to the main-thread handler, which finds the notification through
 * dir_notification and dir_id. The static threadcache list holds paths in progress, so a repeated
 * request for the same path is dropped until the first finishes or fails. A connectivity receiver
 * registered for the service's lifetime records the network type in the app's shared settings and
 * notifies registered handlers.
 */
package cn.com.zennerio.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;
import android.widget.Toast;

import cn.com.zennerio.cache.AppConfig;
import cn.com.zennerio.cache.AppConstant;
import cn.com.zennerio.cache.AppVersionRequestCache;
import cn.com.zennerio.cache.LocalAppBeanCache;
import cn.com.zennerio.cache.LocalAppCache;
import cn.com.zennerio.cache.LocalFileCache;
import cn.com.zennerio.cache.LocalFileDB;
import cn.com.zennerio.domian.AllHandler;
import cn.com.zennerio.domian.LocalDir;
import cn.com.zennerio.domian.MSGInfo;
import cn.com.zennerio.domian.SettingItem;
import cn.com.zennerio.market.R;
import cn.com.zennerio.utils.FileUtil;
import cn.com.zennerio.utils.HttpUtil;
import cn.com.zennerio.utils.MyLog;
import cn.com.zennerio.utils.RandomUtil;
import cn.com.zennerio.utils.StringUtil;
import cn.com.zennerio.utils.Tools;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 解压
 */
public class MarketService extends Service {
    /**
     * Paths currently being processed. startInstall checks and adds under one lock on this list,
     * and removes the path on completion and on the caught failures.
     */
    public static List<String> threadcache = Collections.synchronizedList(new ArrayList<String>());
    private ActivityManager activityManager;
    private String packageName;
    private ConnectionChangeReceiver mReceiver;
    /**
     * Network type from the previous connectivity broadcast; the receiver compares against it so
     * config is posted only when the type changes.
     */
    private int netType;
    /**
     * Pre-incremented for each package, so the first one gets 101; the value serves as both
     * PendingIntent request code and notification id, giving each package its own notification.
     */
    private int notiID = 100;
    /**
     * Both maps are keyed by package path and written by startInstall before extraction, so the
     * handler can resolve the path carried in a message to its notification and id.
     */
    private HashMap<String, Notification> dir_notification = new HashMap<>();
    private HashMap<String, Integer> dir_id = new HashMap<>();//<FilePath,notiID>
    private NotificationManager notificationMrg;
    /**
     * Handler() binds to the looper of the thread that builds the service, so worker threads post
     * here and notification updates happen on the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String fileDir = (String) msg.obj;
            if (!Thread.currentThread().isInterrupted()) {
                switch (msg.what) {
                    case MSGInfo.UPDATE_PROGRESS:
                        // Assumes startInstall stored the notification for this path before
                        // sending any progress for it.
                        Notification notification = dir_notification.get(fileDir);
                        RemoteViews remoteViews = notification.contentView;
                        // arg1 is used as the bar maximum and arg2 as the current value; the
                        // worker scales both byte counts down by 10 before the int cast.
                        remoteViews.setProgressBar(R.id.progress, msg.arg1, msg.arg2, false);
                        // Current equal to max marks the end. startInstall sends 100/100 after the
                        // last entry for exactly this.
                        if (msg.arg1 == msg.arg2) {
                            remoteViews.setTextViewText(R.id.state, "解压完毕:");
                        }
                        notification.contentView = remoteViews;
                        notificationMrg.notify(dir_id.get(fileDir), notification);
                        break;
                    default:
                        break;
                }
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        this.activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        this.packageName = getPackageName();
        notificationMrg = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        IntentFilter mIntentFilter = new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION);
        mReceiver = new ConnectionChangeReceiver();
        // Registered for the whole service lifetime and unregistered in onDestroy.
        registerReceiver(mReceiver, mIntentFilter);
    }

    @SuppressWarnings({"deprecation"})
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, Service.START_FLAG_REDELIVERY | Service.START_FLAG_RETRY, startId);

        if (intent != null) {
            String apkDir;
            String name;
            boolean autoInstall;
            apkDir = intent.getStringExtra("dir");
            name = intent.getStringExtra("name");
            autoInstall = intent.getBooleanExtra("install", false); ///////用来标志是否直接安装
            // Auto-install is enabled if either the intent extra or the prompt-install setting is
            // true.
            if (!autoInstall) {
                autoInstall = SettingItem.getInstance().isDownloadAfterPromptInstall();
            }
            // A missing or blank path starts no thread.
            if (apkDir != null && !apkDir.trim().equals("")) {
                // Different paths run in parallel; a repeated path returns at once inside
                // startInstall because of threadcache.
                MyThread thread = new MyThread(apkDir, name, autoInstall);
                thread.start();
            }
        }
        // START_NOT_STICKY means a killed service is not recreated until a new start request, so
        // an interrupted extraction does not resume.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 判断当前应用程序是否处于最前面
     */
    private boolean isAppOnForeground() {
        try {
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                    .getRunningAppProcesses();
            if (appProcesses == null)
                return false;
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses)
                if (appProcess.processName.equals(packageName)
                        && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Runs on a MyThread worker. fileDir is the file to process, dir the extraction root, name the
     * notification title, and autoInstall is passed through to Tools.installApk.
     */
    private void startInstall(String fileDir, String dir, String name, boolean
            autoInstall) {
        // Check and add sit in one synchronized block so two threads cannot both see the path
        // absent.
        synchronized (threadcache) {
            if (threadcache.contains(fileDir))
                return;
            threadcache.add(fileDir);
        }
        // Start time for throttling progress messages to about one per second.
        long currentTime = System.currentTimeMillis();
        String apkDir = null;
        long totalSize = 0;
        long currentSize = 0;
        // MyThread always passes null here, so extraction goes under external storage.
        if (dir == null) {
            dir = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator;
        }
        // A trailing separator keeps later path joins well formed.
        if (!dir.endsWith(File.separator)) {
            dir += File.separator;
        }
        if (fileDir != null) {
            // A plain apk is installed directly and released from threadcache; no notification is
            // created.
            if (fileDir.endsWith(".apk")) {/////////////如果是单独安装包，单独开启安装
                Tools.installApk(getBaseContext(), fileDir, autoInstall);
                threadcache.remove(fileDir);
            } else {
                Intent notificationIntent = new Intent();
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(),
                        ++notiID, notificationIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                Notification notification = new Notification(R.mipmap.icon, "",
                        System.currentTimeMillis());
                // ONLY_ALERT_ONCE keeps the repeated progress notify calls from re-alerting;
                // AUTO_CANCEL removes the notification when it is tapped.
                notification.flags = Notification.FLAG_ONLY_ALERT_ONCE
                        | Notification.FLAG_AUTO_CANCEL;
                RemoteViews remoteViews = new RemoteViews(getPackageName(),
                        R.layout.notification_item);
                remoteViews.setTextViewText(R.id.state, "计算文件大小:");
                remoteViews.setTextViewText(R.id.title, name);
                remoteViews.setProgressBar(R.id.progress, 100, 0, false);
                notification.contentView = remoteViews;
                notification.contentIntent = pendingIntent;

                // The same lock guards the later state update, so the map entries are in place
                // before they are read there.
                synchronized (getBaseContext()) {
                    notificationMrg.notify(notiID, notification);
                    dir_notification.put(fileDir, notification);///////放入id和提示
                    dir_id.put(fileDir, notiID); ////////放入dir 和ID的map
                }


                // First pass only sums the uncompressed sizes to get the progress-bar maximum. If
                // it fails, totalSize stays 0 and the path is released from threadcache, but
                // extraction still proceeds.
                try {


                    ZipInputStream tempZin = new ZipInputStream(new FileInputStream(
                            fileDir));
                    ZipEntry tempEntry;
                    while ((tempEntry = tempZin.getNextEntry()) != null) {
                        if (!tempEntry.isDirectory()) {
                            totalSize += tempEntry.getSize();
                        }
                    }
                    tempZin.close();
                } catch (Exception e) {
                    threadcache.remove(fileDir);
                    MyLog.log("MarketService_UNZIPA", "get progressbar max is error =" + e.getMessage());
                }
                synchronized (getBaseContext()) {

                    // This is the same object stored above, so the state-text change on
                    // remoteViews shows when it is re-posted under the stored id.
                    Notification tempNotification = dir_notification.get(fileDir);
                    RemoteViews contentView = notification.contentView;
                    remoteViews.setTextViewText(R.id.state, "正在解压:");
                    notification.contentView = contentView;
                    notificationMrg.notify(dir_id.get(fileDir), tempNotification);
                }
                try {/// 以Data_包名_版本号.zip 来命名数据包，
                    String apkName = new File(fileDir).getName();
                    String filePackage = StringUtil.CutStringDoSomething(apkName, "Data_", "_");
                    String fileVersion = StringUtil.CutStringDoSomething(apkName, filePackage + "_", "_");
                    // Key of the form package=version, used after extraction to test whether this
                    // version is already installed.
                    String currentPakcageVersion = filePackage + "=" + fileVersion + ",";
                    ZipInputStream zin = new ZipInputStream(new FileInputStream(
                            fileDir));
                    ZipEntry entry;


                    while ((entry = zin.getNextEntry()) != null) {
                        // A directory is created only if its canonical path stays under dir, so
                        // names using .. to escape are not created.
                        if (entry.isDirectory()) {
                            File entryDir = new File(dir, entry.getName());
                            if (isInsideDir(dir, entryDir) && !entryDir.exists()) {
                                if (entryDir.mkdirs()) {
                                    zin.closeEntry();
                                }
                            }
                            zin.closeEntry();
                        } else {
                            // The declared size is used only to advance progress for entries that
                            // are skipped rather than written.
                            long newSize = entry.getSize();
                            String strFileName = entry.getName();
                            File myFile = new File(strFileName);
                            String destFolder = dir;
                            String tmpName = myFile.getPath();
                            String extension = FileUtil.getFileExtendName(tmpName);
                            extension = extension.toLowerCase();
                            // An apk at the zip root, with no / in its name, goes to the download
                            // folder. It is named package_version.apk, for example a.b and 3 give
                            // a.b_3.apk, or ten random digits if either part is empty. Its path is
                            // kept for install, so with several root apks only the last is
                            // installed.
                            if (extension.equalsIgnoreCase("apk") && strFileName.indexOf("/") == -1) {//在zip中找到安装包
                                destFolder = LocalDir.getInstance().getDownDir();

                                if (filePackage.length() > 0 && fileVersion.length() > 0) {
                                    tmpName = filePackage + "_" + fileVersion + ".apk";
                                } else {
                                    tmpName = RandomUtil.randomNumber(10) + ".apk";
                                }
                                apkDir = destFolder + File.separator + tmpName;

                            }
                            // Entries whose destination resolves outside destFolder are neither
                            // created nor written; they fall to the else branch and only count
                            // toward progress.
                            boolean insideDest = isInsideDir(destFolder, new File(destFolder + File.separator + tmpName));
                            // Nested entries get their parent folders created first so the output
                            // stream can open.
                            if (insideDest && strFileName.indexOf("/") != -1)
                                makeDirs(destFolder, strFileName.substring(0, strFileName.lastIndexOf("/")));
                            // Only apks and entries whose names start with android, ignoring case,
                            // are written; everything else is skipped.
                            if (insideDest && (extension.equalsIgnoreCase("apk") || strFileName.toLowerCase().startsWith("android"))) {
                                FileOutputStream fout = new FileOutputStream(destFolder + File.separator + tmpName);
                                DataOutputStream dout = new DataOutputStream(fout);
                                byte[] buffer = new byte[4096];
                                int len;
                                // read returns -1 at the end of the current entry, not the whole
                                // zip, so this copies one entry.
                                while ((len = zin.read(buffer)) != -1) {
                                    currentSize += len;
                                    dout.write(buffer, 0, len);
                                    if ((System.currentTimeMillis() - currentTime) > 1000) {
                                        currentTime = System.currentTimeMillis();
                                        // Example: a 50,000,000-byte total becomes a bar maximum
                                        // of 5,000,000 after dividing by 10.
                                        Tools.sendMessage(handler, MSGInfo.UPDATE_PROGRESS, (int) (totalSize / 10), (int) (currentSize / 10), fileDir);
                                    }
                                }
                                if ((System.currentTimeMillis() - currentTime) > 1000) {
                                    currentTime = System.currentTimeMillis();
                                    Tools.sendMessage(handler, MSGInfo.UPDATE_PROGRESS, (int) (totalSize / 10), (int) (currentSize / 10), fileDir);
                                }
                                dout.close();
                                fout.close();
                                zin.closeEntry();
                            } else {
                                // A skipped entry advances progress by its declared size so the
                                // bar still reaches the total.
                                currentSize += newSize;
                                if ((System.currentTimeMillis() - currentTime) > 1000) {
                                    currentTime = System.currentTimeMillis();
                                    Tools.sendMessage(handler, MSGInfo.UPDATE_PROGRESS, (int) (totalSize / 10), (int) (currentSize / 10), fileDir);
                                }
                            }
                        }
                    }
                    zin.close();
                    Tools.sendMessage(handler, MSGInfo.UPDATE_PROGRESS, 100, 100, fileDir);
                    Tools.sendMessage(AllHandler.getInstance().getMainHandler(),
                            MSGInfo.TOAST, "数据包解压完毕");


                    // After success the package is removed from the file database, from both file
                    // caches and from disk, and the file list is told to refresh.
                    if (new File(fileDir).exists()) {
                        LocalFileDB.getInstance().delete(fileDir);///////解压完毕删除文件
                        LocalFileCache.getInstance().removeDownSuccessFileBeans(fileDir);
                        LocalAppBeanCache.getInstance().clearFileCacheByFilPath(fileDir);
                        new File(fileDir).delete();
                        LocalFileCache.getInstance().deleteFileCache(fileDir);
                        Tools.sendMessage(AllHandler.getInstance().getMyFile(), MSGInfo.REFRESH);
                        threadcache.remove(fileDir);
                    }
                    threadcache.remove(fileDir);
                    // Install is attempted only when a root apk was extracted and still exists as
                    // a file.
                    if (apkDir != null && apkDir.length() > 0 && apkDir.toLowerCase().endsWith(".apk") && FileUtil.CheckIsFile(apkDir))///////////安装
                    {
                        // Installs (as the request or the settings ask) only if the
                        // "<package>=<version>," key is absent from the installed list. Otherwise
                        // the extracted apk is deleted. The leading
                        // comma makes the match a whole entry, not a suffix of a longer package
                        // name.
                        if (("," + LocalAppCache.getInstance().getLocalPackageVersion(getApplicationContext())).indexOf("," + currentPakcageVersion) == -1) {
                            // Example: if the installed list were a.b=2,c.d=3, and the key b=2,
                            // the search for ,b=2, fails, so b is installed even though a.b is
                            // listed.
                            Tools.installApk(getBaseContext(), apkDir, autoInstall);
                        } else {
                            FileUtil.deleteFile(apkDir);
                        }
                    }
                } catch (IOException ex) {
                    threadcache.remove(fileDir);
                    ex.printStackTrace();
                    MyLog.log("MarketService_UNZIP", ex.getMessage());
                }
            }
        } else {
            // A null path only releases the entry.
            threadcache.remove(fileDir);
        }

    }

    /**
     * Compares canonical paths, which resolve .. and symbolic links. The separator on the prefix
     * stops /sdcard2 from matching base /sdcard. Example: base /sdcard and entry ../x resolve to
     * /x, which is not under /sdcard/, so the result is false.
     */
    private boolean isInsideDir(String baseDir, File target) throws IOException {
        String base = new File(baseDir).getCanonicalPath();
        String path = target.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.equals(base) || path.startsWith(prefix);
    }

    /**
     * Returns true when the folder already exists or was created, false only when mkdirs fails.
     */
    private boolean makeDirs(String strBottomFoldName, String strFoldName) {
        boolean blnResult = true;
        File newFold = new File(strBottomFoldName, strFoldName);
        if (!newFold.exists()) {
            if (!newFold.mkdirs()) {
                blnResult = false;
            }
        }
        return blnResult;
    }

    /**
     * Wraps a single start request; run passes a null dir, so startInstall extracts under the
     * external storage root.
     */
    public class MyThread extends Thread {
        private String name;
        private int flag;
        private String dir;

        public MyThread(String dir, String name, boolean autoInstall) {
            this.name = name;
            this.dir = dir;
            this.autoInstall = autoInstall;
        }

        private boolean autoInstall = false;
        private boolean suspend = false;

        @Override
        public void run() {
            MarketService.this.startInstall(dir, null, name, autoInstall);
        }

        public boolean getSuspend() {
            return suspend;
        }

        public int getflag() {
            return flag;
        }

        public String getDir() {
            return dir;
        }
    }

    /**
     * Wifi takes precedence when both wifi and mobile are connected. The sync interval is set to
     * 60 seconds on wifi and 300 seconds on mobile, and config is posted only when the type
     * differs from the previous broadcast.
     */
    private class ConnectionChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mobNetInfo = mConnectivityManager
                        .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifiNetInfo = mConnectivityManager
                        .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                boolean mobiConnection = false;
                boolean wifiConnection = false;

                if (mobNetInfo != null) {
                    if (mobNetInfo.isConnected()) {
                        mobiConnection = true;
                    }
                }
                // Captured before netType is overwritten, so the change checks below compare
                // against the previous broadcast.
                int lastNetType = netType;
                if (wifiNetInfo != null) {
                    if (wifiNetInfo.isConnected()) {
                        wifiConnection = true;
                    }
                }
                if (wifiConnection || mobiConnection) {
                    Tools.print("~~~~~~~~~~~~~~~~~有网络");
                    AppVersionRequestCache.getInstance().setNeedParseXml(true);///////网络改变后，需要把请求改一下
                    AppConfig.getInstance().setIsNetConnetion(true);
                    // Generic connected value, replaced just below by the wifi or phone value.
                    netType = AppConstant.getInt_NetHasConnetion();
                    // Each handler is messaged only if it is currently registered.
                    if (AllHandler.getInstance().getAppUpdateHandler() != null) {
                        Tools.sendMessage(AllHandler.getInstance().getAppUpdateHandler(), 11);
                    }
                    if (AllHandler.getInstance().getUninstallHandler() != null) {
                        Tools.sendMessage(AllHandler.getInstance().getUninstallHandler(), MSGInfo.REFRESH);
                    }
                    if (wifiConnection) {
                        netType = AppConstant.getInt_NetWifi();
                        SettingItem.getInstance().setWifi(true);
                        AppConfig.getInstance().setRsyncMessageTime(60 * 1000);
                        if (lastNetType != AppConstant.getInt_NetWifi()) {
                            HttpUtil.PostAppConfig();
                        }
                    } else if (!wifiConnection && mobiConnection) {//使用手机流量
                        netType = AppConstant.getInt_NetPhone();
                        SettingItem.getInstance().setWifi(false);
                        AppConfig.getInstance().setRsyncMessageTime(300 * 1000);
                        if (mobNetInfo.isConnected()) {
                            AppConfig.getInstance().setCmNetType(
                                    mobNetInfo.getExtraInfo());
                            AppConfig.getInstance().setPhoneNetType(
                                    mobNetInfo.getSubtypeName());
                        }
                        if (lastNetType != AppConstant.getInt_NetPhone()) {
                            // The mobile-data toast shows only when switching to mobile while the
                            // app is in the foreground.
                            if (isAppOnForeground()) {
                                Toast toast = Toast.makeText(
                                        context,
                                        "当前使用非WIFI网络,请注意手机流量变化", Toast.LENGTH_SHORT);
                                toast.show();
                            }
                            HttpUtil.PostAppConfig();
                            if (SettingItem.getInstance().isOnlyWifiDownload()) {
                            }
                        }
                    }
                } else { /////// 无网络
                    // Unlike the mobile case, this toast is not tied to a change, so it shows on
                    // every no-network broadcast while the app is in the foreground.
                    Tools.print("!!!!!!!!!!!!!!!!!没有网络");
                    netType = AppConstant.getInt_NetNoConnetion();
                    AppConfig.getInstance().setIsNetConnetion(false);
                    if (isAppOnForeground()) {
                        Toast toast = Toast.makeText(context, "当前网络不可用,请检查网络设置", Toast.LENGTH_SHORT);
                        toast.show();
                    }
                }
            } catch (Exception ex) {
                MyLog.log("ConnectionService.ConnectionChangeReceiver",
                        "ConnetionService Error: " + ex.getMessage());
            }
        }
    }
}
