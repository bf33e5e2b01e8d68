/*
 * Runs a download queue keyed by the URL given to prepareDownload. prepareDownload puts an entry
 * in WAIT. schedule starts one Task thread per waiting entry, in paths order, up to the task
 * limit. Each Task learns the size and file name once, downloads byte ranges on separate threads
 * into temp part files, then joins them into the download directory and starts the installer.
 * downFileBeans, paths and running are guarded by this instance's lock. The bean's state is how
 * Pause and cancelDownload stop running threads, because every read loop checks it once per
 * buffer. Every change goes through changed, which refreshes the list handler, the status bar and
 * any bound button.
 */
package cn.com.zennerio.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.zennerio.cache.AppConfig;
import cn.com.zennerio.cache.DownFileBean;
import cn.com.zennerio.cache.DownFileCache;
import cn.com.zennerio.cache.DownloadDB;
import cn.com.zennerio.cache.LocalFileCache;
import cn.com.zennerio.cache.LocalFileDB;
import cn.com.zennerio.domian.AllHandler;
import cn.com.zennerio.domian.AppField;
import cn.com.zennerio.domian.DownInfo;
import cn.com.zennerio.domian.EventItem;
import cn.com.zennerio.domian.LocalDir;
import cn.com.zennerio.domian.MSGInfo;
import cn.com.zennerio.domian.SettingItem;
import cn.com.zennerio.market.DownloadStateActivity;
import cn.com.zennerio.service.NotifyBroadcast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;

import de.greenrobot.event.EventBus;

/**
 * 下载队列：以下载地址为键，按设置的同时任务数和线程数分段下载(HttpURLConnection + Range)，
 * 临时文件在LocalDir的tmp目录，完成后移到down目录。未完成的记录存于DownloadDB，重启后以暂停状态恢复。
 * 多段下载的第i段存为 saveFile + "_" + i。
 */
public class DownLoadUtils {
	private static DownLoadUtils instance;
	// 一个以上线程时，每段至少这么大才分段
	private static final long MIN_PART_SIZE = 512 * 1024;
	private Context context;
	/**
	 * Keyed by the queue URL, which is also the bean's path. Insertion order is kept.
	 */
	private LinkedHashMap<String, DownFileBean> downFileBeans = new LinkedHashMap<String, DownFileBean>();
	/**
	 * The order in which schedule starts waiting entries. It is updated together with
	 * downFileBeans in cancelDownload and finish.
	 */
	private ArrayList<String> paths = new ArrayList<String>();
	/**
	 * While true, schedule starts nothing; setting it false runs schedule at once.
	 */
	private boolean taskRsync = false;
	// 正在运行下载线程的地址
	private HashSet<String> running = new HashSet<String>();
	/**
	 * One notification id per path for the life of this instance, so each update replaces the same
	 * status bar entry.
	 */
	private HashMap<String, Integer> notifyIds = new HashMap<String, Integer>();
	private HashMap<String, ButtonRef> buttons = new HashMap<String, ButtonRef>();
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	private NotificationManager notificationManager;

	private static class ButtonRef {
		/**
		 * Weak, so a closed screen's view is not kept alive by the queue.
		 */
		WeakReference<TextView> view;
		/**
		 * Restored for states that have no label of their own.
		 */
		String original;
		/**
		 * The text this class last wrote. If the view shows something else, the row has been
		 * reused.
		 */
		String last;
	}

	private DownLoadUtils(Context context) {
		this.context = context;
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public static synchronized DownLoadUtils getInstance(Context context) {
		if (instance == null) {
			// The application context, so the singleton never holds an activity.
			Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
			instance = new DownLoadUtils(app);
			DownloadDB.getInstance().setContext(app);
			LocalFileDB.getInstance().setContext(app);
			// 未完成的下载以暂停状态回到队列
			DownloadDB.getInstance().initDownloadBeans();
			// Every entry already in the queue at this point is written to DownFileCache.
			for (DownFileBean bean : instance.downFileBeans.values()) {
				DownFileCache.getInstance().saveDownFile(bean);
			}
		}
		return instance;
	}

	public LinkedHashMap<String, DownFileBean> getDownFileBeans() {
		return downFileBeans;
	}

	public ArrayList<String> getPaths() {
		return paths;
	}

	/**
	 * Turning the flag off starts any entries that waited while it was on.
	 */
	public void setTaskRsync(boolean taskRsync) {
		this.taskRsync = taskRsync;
		if (!taskRsync)
			schedule();
	}

	/**
	 * 开始或继续下载
	 */
	public void prepareDownload(String url, View v) {
		// No apk name is given, so one is taken from the server's file name.
		prepareDownload(url, null, v);
	}

	/**
	 * A finished download whose file still exists is installed instead of fetched again. An entry
	 * that is already waiting or downloading only gets its button rebound. Otherwise the network
	 * must be usable. A new bean is created, or a paused or failed one is reused. Reuse keeps its
	 * temp files, so Task resumes from their lengths.
	 */
	public void prepareDownload(String url, String apkName, View v) {
		if (TextUtils.isEmpty(url))
			return;
		DownFileBean bean;
		// The lock covers only the map access; toasts and the network check run outside it.
		synchronized (this) {
			bean = downFileBeans.get(url);
		}
		if (bean == null) {
			// 已下载完成且文件还在：直接安装
			DownFileBean done = LocalFileCache.getInstance().getDownSuccessFileBean(url);
			// If the completed file has been deleted, the URL is downloaded again.
			if (done != null && new File(done.getSaveFile()).exists()) {
				bindButton(url, v);
				updateButton(done);
				Tools.installApk(context, done.getSaveFile(), true);
				return;
			}
		} else if (bean.getState() == DownInfo.DOWNLOADING || bean.getState() == DownInfo.WAIT) {
			bindButton(url, v);
			updateButton(bean);
			toast("已在下载队列中");
			return;
		}
		// Entries that hit this check stay in their current state and are not queued.
		if (!isNetOk()) {
			if (AppField.isDownloadListTopTask)
				EventBus.getDefault().post(new EventItem(EventItem.DOWNLOADLIST_OBJECT, EventItem.SNACKBAR));
			else
				toast("网络不可用,设置中开启");
			return;
		}
		synchronized (this) {
			if (bean == null) {
				bean = new DownFileBean();
				bean.setPath(url);
				bean.setRealPath(url);
				bean.setApkName(apkName);
				bean.setPackageName(StringUtil.CutStringDoSomething(url + "&", "package=", "&"));
				// A size of -1 means unknown, which makes Task call open first.
				bean.setFileSize(-1);
				downFileBeans.put(url, bean);
				if (!paths.contains(url))
					paths.add(url);
				DownFileCache.getInstance().saveDownFile(bean);
			} else if (!TextUtils.isEmpty(apkName)) {
				bean.setApkName(apkName);
			}
			// A retry clears the error time and waits again for a free slot.
			bean.setErrorTime(0);
			bean.setState(DownInfo.WAIT);
		}
		bindButton(url, v);
		if (AppField.isDownloadListTopTask)
			EventBus.getDefault().post(new EventItem(EventItem.DOWNLOADLIST_OBJECT, EventItem.CLOSE));
		// The toast shows only when a view started the download.
		if (v != null)
			toast("已加入下载队列");
		schedule();
		changed(bean);
	}

	/**
	 * PAUSE makes the part threads leave their read loops after the current buffer, and Task then
	 * skips finish, so the temp files stay for a resume. The path stays in running until Task's
	 * finally block, which calls schedule again.
	 */
	public void Pause(String path) {
		DownFileBean bean;
		synchronized (this) {
			bean = downFileBeans.get(path);
			if (bean == null || bean.getState() == DownInfo.DEL)
				return;
			bean.setState(DownInfo.PAUSE);
			bean.setSpeed("");
		}
		changed(bean);
		schedule();
	}

	/**
	 * The entry leaves both collections at once and is marked DEL, so running threads stop after
	 * their current buffer.
	 */
	public void cancelDownload(String path) {
		DownFileBean bean;
		boolean isRunning;
		synchronized (this) {
			bean = downFileBeans.remove(path);
			paths.remove(path);
			if (bean == null)
				return;
			bean.setState(DownInfo.DEL);
			isRunning = running.contains(path);
		}
		// A running task deletes its own temp files in its finally block once its threads have
		// stopped, so files still being written are not deleted here.
		DownloadDB.getInstance().delete(path, bean.getMD5());
		DownFileCache.getInstance().removeDownFile(path);
		// 正在下载的由下载线程停下后删除临时文件
		if (!isRunning)
			deleteTempFiles(bean);
		changed(bean);
		schedule();
	}

	private boolean isNetOk() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected())
			return false;
		// With the Wi-Fi-only setting on, any other connection counts as no network.
		return !SettingItem.getInstance().isOnlyWifiDownload() || info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * Falls back to the other settings store when the value is below 1. The result is never below
	 * 1.
	 */
	private int getTaskCount() {
		int count = SettingItem.getInstance().getMaxDonwloadTaskCount();
		if (count < 1)
			count = SettingUtil.getInstance(context).getDownCount();
		return count < 1 ? 1 : count;
	}

	/**
	 * Same fallback and lower bound as getTaskCount, applied to threads per download.
	 */
	private int getThreadCount() {
		int count = SettingItem.getInstance().getMaxDownloadThreadCount();
		if (count < 1)
			count = SettingUtil.getInstance(context).getTaskNum();
		return count < 1 ? 1 : count;
	}

	/**
	 * 按队列顺序启动等待中的任务，直到达到同时下载任务数
	 */
	private synchronized void schedule() {
		if (taskRsync)
			return;
		// Counting starts from the tasks already running. For example, with max 2, one task
		// running, and paths [a WAIT, b PAUSE, c WAIT], only a is started and c keeps waiting.
		int max = getTaskCount();
		int count = running.size();
		for (String path : paths) {
			DownFileBean bean = downFileBeans.get(path);
			if (bean == null || bean.getState() != DownInfo.WAIT || running.contains(path))
				continue;
			if (count >= max)
				break;
			count++;
			// The state and the running set change before the thread starts, so a second schedule
			// call cannot start the same entry twice.
			bean.setState(DownInfo.DOWNLOADING);
			running.add(path);
			new Thread(new Task(bean)).start();
		}
	}

	private HttpURLConnection connect(String url, long from, long to) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		conn.setRequestProperty("Accept-Encoding", "identity");
		// A negative end gives an open range such as "bytes=0-". With the identity encoding, the
		// byte counts refer to the raw file.
		conn.setRequestProperty("Range", "bytes=" + from + "-" + (to >= 0 ? String.valueOf(to) : ""));
		return conn;
	}

	/**
	 * 首次连接：取得文件大小、最终地址、文件名、分段数，并写入DownloadDB
	 */
	private void open(DownFileBean bean) throws IOException {
		// Called when a task has no temp file yet or the size is unknown.
		HttpURLConnection conn = connect(bean.getRealPath(), 0, -1);
		int code = conn.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
			conn.disconnect();
			throw new IOException("HTTP " + code);
		}
		long total = -1;
		String range = conn.getHeaderField("Content-Range");
		// For a 206 reply with "bytes 0-999/5000" the total is 5000. A total that is not a number
		// leaves -1, and Content-Length is used instead.
		if (code == HttpURLConnection.HTTP_PARTIAL && range != null && range.lastIndexOf('/') != -1) {
			try {
				total = Long.parseLong(range.substring(range.lastIndexOf('/') + 1).trim());
			} catch (NumberFormatException e) {
			}
		}
		if (total < 0) {
			String length = conn.getHeaderField("Content-Length");
			if (length != null)
				total = Long.parseLong(length.trim());
		}
		// Redirects are followed, and later range requests go straight to the final address.
		bean.setRealPath(conn.getURL().toString());
		bean.setFileSize(total);
		// 续传时保留原来的临时文件和分段
		if (bean.getSaveFile() == null) {
			String fileName = getFileName(conn, bean);
			int parts = 1;
			// Only a 206 reply allows splitting. A 200 means the server ignored the Range header.
			if (code == HttpURLConnection.HTTP_PARTIAL && total > 0) {
				parts = getThreadCount();
				// Lowers the part count until each part is at least 512 KiB. For example, 3
				// threads and 1,048,576 bytes give 349,525 bytes per part, too small, so 2 parts
				// of 524,288 are used.
				while (parts > 1 && total / parts < MIN_PART_SIZE)
					parts--;
			}
			bean.setTaskNum(parts);
			bean.setDownTask(parts >= 2);
			bean.setSaveFile(new File(LocalDir.getInstance().getDownTempDir(), fileName).getPath());
			// Without a given name, the file name without its last extension becomes the display
			// name.
			if (TextUtils.isEmpty(bean.getApkName())) {
				int dot = fileName.lastIndexOf('.');
				bean.setApkName(dot > 0 ? fileName.substring(0, dot) : fileName);
			}
		}
		conn.disconnect();
		DownloadDB.getInstance().save(bean.getPath(), StringUtil.getEmptyStringIfNull(bean.getMD5()),
				StringUtil.getEmptyStringIfNull(bean.getPackageName()), bean.getApkName(), bean.getSaveFile(),
				total, bean.getTaskNum(), false);
	}

	/**
	 * The name is taken from Content-Disposition first. Next comes the last segment of the final
	 * URL path, when it has a dot after the first character and is not .jsp. Last comes the
	 * package name or "download_" plus the time, with ".apk" added.
	 */
	private String getFileName(HttpURLConnection conn, DownFileBean bean) {
		String name = null;
		String disposition = conn.getHeaderField("Content-Disposition");
		if (disposition != null && disposition.indexOf("filename=") != -1) {
			// 9 is the length of "filename=". Quotes are removed and anything after ';' is
			// dropped.
			name = disposition.substring(disposition.indexOf("filename=") + 9).replace("\"", "");
			if (name.indexOf(';') != -1)
				name = name.substring(0, name.indexOf(';'));
		}
		if (TextUtils.isEmpty(name)) {
			String file = conn.getURL().getPath();
			file = file.substring(file.lastIndexOf('/') + 1);
			if (file.indexOf('.') > 0 && !file.toLowerCase().endsWith(".jsp"))
				name = file;
		}
		if (TextUtils.isEmpty(name)) {
			name = TextUtils.isEmpty(bean.getPackageName()) ? "download_" + System.currentTimeMillis() : bean.getPackageName();
			name += ".apk";
		}
		// Characters that file systems reject become underscores.
		name = name.trim().replaceAll("[\\\\/:*?\"<>|]", "_");
		// 不与其他任务或已下载的文件重名
		String base = name;
		String ext = "";
		if (name.lastIndexOf('.') > 0) {
			base = name.substring(0, name.lastIndexOf('.'));
			ext = name.substring(name.lastIndexOf('.'));
		}
		// Adds "-1", "-2" and so on before the extension. For example, if "app.apk" is taken, the
		// next try is "app-1.apk", then "app-2.apk".
		for (int i = 1; isNameUsed(name, bean); i++)
			name = base + "-" + i + ext;
		return name;
	}

	/**
	 * Counts a name as used if it exists in either directory or is the temp name of another queued
	 * entry; the lock covers the walk over downFileBeans.
	 */
	private synchronized boolean isNameUsed(String name, DownFileBean self) {
		if (new File(LocalDir.getInstance().getDownDir(), name).exists()
				|| new File(LocalDir.getInstance().getDownTempDir(), name).exists())
			return true;
		for (DownFileBean bean : downFileBeans.values()) {
			if (bean != self && bean.getSaveFile() != null && new File(bean.getSaveFile()).getName().equals(name))
				return true;
		}
		return false;
	}

	/**
	 * A single-part download writes straight to saveFile. With 3 parts, "x.apk" is split into
	 * x.apk_0, x.apk_1 and x.apk_2.
	 */
	private File getPartFile(DownFileBean bean, int index) {
		return bean.getTaskNum() < 2 ? new File(bean.getSaveFile()) : new File(bean.getSaveFile() + "_" + index);
	}

	private void deleteTempFiles(DownFileBean bean) {
		if (bean.getSaveFile() == null)
			return;
		for (int i = 0; i < bean.getTaskNum(); i++)
			getPartFile(bean, i).delete();
	}

	/**
	 * Several part threads add to the same bean, so the read and add happen under the bean's lock.
	 */
	private void addCurrent(DownFileBean bean, long len) {
		synchronized (bean) {
			bean.setCurrentSize(bean.getCurrentSize() + len);
		}
	}

	/**
	 * 一个下载任务：各段一个线程，本线程每秒报告一次进度
	 */
	private class Task implements Runnable {
		/**
		 * Runs the whole download for one bean, from first connection to finish, on its own
		 * thread.
		 */
		private DownFileBean bean;
		/**
		 * Set by whichever part thread fails last, then rethrown after all the threads have ended.
		 */
		private volatile IOException error;

		Task(DownFileBean bean) {
			this.bean = bean;
		}

		@Override
		public void run() {
			try {
				if (bean.getSaveFile() == null || bean.getFileSize() <= 0)
					open(bean);
				changed(bean);
				int parts = bean.getTaskNum();
				long total = bean.getFileSize();
				// Each part gets total / parts bytes and the last part also takes the remainder.
				// For example, 1,000,003 bytes in 2 parts give 0–500000 and 500001–1000002. With
				// an unknown size, each part asks for an open range from its start.
				long block = total > 0 ? total / parts : -1;
				long current = 0;
				// Progress starts from what is already on disk, so a resumed download does not
				// count from zero.
				for (int i = 0; i < parts; i++)
					current += getPartFile(bean, i).length();
				bean.setCurrentSize(current);
				Thread[] threads = new Thread[parts];
				for (int i = 0; i < parts; i++) {
					final long start = block < 0 ? 0 : i * block;
					final long end = block < 0 ? -1 : (i == parts - 1 ? total - 1 : start + block - 1);
					final File part = getPartFile(bean, i);
					threads[i] = new Thread() {
						@Override
						public void run() {
							try {
								downPart(part, start, end);
							} catch (IOException e) {
								error = e;
								// NETERROR makes the other part threads stop after their current
								// buffer.
								if (bean.getState() == DownInfo.DOWNLOADING)
									bean.setState(DownInfo.NETERROR);
							}
						}
					};
					threads[i].start();
				}
				long lastSize = bean.getCurrentSize();
				long lastTime = System.currentTimeMillis();
				for (Thread thread : threads) {
					while (thread.isAlive()) {
						// The one-second join timeout lets progress and speed be reported about
						// once a second while parts are still running. For example, 262,144 new
						// bytes in 1,000 ms give the human size of 262,144 followed by "/s".
						thread.join(1000);
						long now = System.currentTimeMillis();
						if (now - lastTime >= 1000) {
							long size = bean.getCurrentSize();
							bean.setSpeed(FileUtil.getHumanSize((size - lastSize) * 1000 / (now - lastTime)) + "/s");
							lastSize = size;
							lastTime = now;
							changed(bean);
						}
					}
				}
				if (error != null)
					throw error;
				// A paused or cancelled task stops here without joining its parts.
				if (bean.getState() == DownInfo.DOWNLOADING)
					finish();
			} catch (Exception e) {
				// A failure after Pause or cancel leaves that state alone and shows no toast.
				// Non-IO exceptions mark ERROR.
				if (bean.getState() == DownInfo.DOWNLOADING || bean.getState() == DownInfo.NETERROR) {
					bean.setState(e instanceof IOException ? DownInfo.NETERROR : DownInfo.ERROR);
					bean.setErrorCount(bean.getErrorCount() + 1);
					toast(StringUtil.getEmptyStringIfNull(bean.getApkName()) + " 下载失败");
				}
			} finally {
				bean.setSpeed("");
				// Freeing the slot before schedule lets the next waiting entry start.
				synchronized (DownLoadUtils.this) {
					running.remove(bean.getPath());
				}
				// Handles a cancel that arrived while this task was running.
				if (bean.getState() == DownInfo.DEL) {
					DownloadDB.getInstance().delete(bean.getPath(), bean.getMD5());
					deleteTempFiles(bean);
				}
				changed(bean);
				schedule();
			}
		}

		/**
		 * Continues from the part file's length. A part covering 0–499999 with 100,000 bytes on
		 * disk asks for "bytes=100000-499999". A part that is already full makes no request. An
		 * unknown end always requests.
		 */
		private void downPart(File part, long start, long end) throws IOException {
			long done = part.length();
			if (end >= 0 && done >= end - start + 1)
				return;
			HttpURLConnection conn = connect(bean.getRealPath(), start + done, end);
			InputStream in = null;
			OutputStream out = null;
			try {
				int code = conn.getResponseCode();
				boolean append = true;
				// A 200 ignores the range, so the part is rewritten from the start and its old
				// bytes are taken back out of the progress.
				if (code == HttpURLConnection.HTTP_OK) {
					// 服务器不支持断点：从头再下
					append = false;
					addCurrent(bean, -done);
				} else if (code != HttpURLConnection.HTTP_PARTIAL) {
					throw new IOException("HTTP " + code);
				}
				in = conn.getInputStream();
				out = new FileOutputStream(part, append);
				int bufferSize = AppConfig.getInstance().getDownBuffer();
				// A configured buffer size of 0 or less means 8 KiB.
				byte[] buffer = new byte[bufferSize > 0 ? bufferSize : 8192];
				int len;
				while (bean.getState() == DownInfo.DOWNLOADING && (len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					addCurrent(bean, len);
				}
			} finally {
				if (out != null)
					out.close();
				if (in != null)
					in.close();
				conn.disconnect();
			}
		}

		/**
		 * 合并各段到下载目录，记录完成文件并安装
		 */
		private void finish() throws IOException {
			// Checks that the parts add up to the known size. A single part is renamed, or copied
			// if the rename fails; multiple parts are appended in index order. Then the download
			// is recorded as done, moved from the queue to the completed list, and installed if it
			// is an apk.
			int parts = bean.getTaskNum();
			long size = 0;
			for (int i = 0; i < parts; i++)
				size += getPartFile(bean, i).length();
			if (bean.getFileSize() > 0 && size != bean.getFileSize())
				throw new IOException("size " + size + " != " + bean.getFileSize());
			File target = new File(LocalDir.getInstance().getDownDir(), new File(bean.getSaveFile()).getName());
			if (parts < 2) {
				if (!new File(bean.getSaveFile()).renameTo(target))
					copy(new File(bean.getSaveFile()), target, false);
			} else {
				// The parts are appended, so any old file with this name must go first.
				target.delete();
				for (int i = 0; i < parts; i++)
					copy(getPartFile(bean, i), target, true);
			}
			deleteTempFiles(bean);
			// From here on, saveFile points to the finished file, not the temp file.
			bean.setSaveFile(target.getPath());
			bean.setFileSize(target.length());
			bean.setCurrentSize(target.length());
			DownloadDB.getInstance().setSuccess(bean.getPath());
			// 先记入完成列表再离开队列：读取apk信息较慢，其间这个下载不能两边都不在
			LocalFileCache.getInstance().saveDownSuccessFileBean(context, bean);
			synchronized (DownLoadUtils.this) {
				downFileBeans.remove(bean.getPath());
				paths.remove(bean.getPath());
			}
			DownFileCache.getInstance().removeDownFile(bean.getPath());
			// SUCCESS is set only after the entry has left the queue.
			bean.setState(DownInfo.SUCCESS);
			Tools.sendMessage(AllHandler.getInstance().getMyFile(), MSGInfo.REFRESH);
			changed(bean);
			if (target.getName().toLowerCase().endsWith(".apk"))
				Tools.installApk(context, target.getPath(), false);
		}

		private void copy(File from, File to, boolean append) throws IOException {
			InputStream in = new FileInputStream(from);
			OutputStream out = new FileOutputStream(to, append);
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1)
					out.write(buffer, 0, len);
			} finally {
				in.close();
				out.close();
			}
		}
	}

	/**
	 * 状态或进度变化：通知下载管理界面、通知栏和按钮
	 */
	private void changed(final DownFileBean bean) {
		// Called from download threads as well as the main thread, so the view update is posted to
		// the main looper.
		Tools.sendMessage(AllHandler.getInstance().getDownloadStateHandler(), MSGInfo.NOTIFY_DATA_SET_CHANGED);
		showNotification(bean);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				updateButton(bean);
			}
		});
	}

	/**
	 * Only a TextView can be bound. A new binding for the same path replaces the old one and
	 * records the view's current text as the original.
	 */
	private void bindButton(String path, View v) {
		if (!(v instanceof TextView))
			return;
		ButtonRef ref = new ButtonRef();
		ref.view = new WeakReference<TextView>((TextView) v);
		ref.original = ((TextView) v).getText().toString();
		synchronized (buttons) {
			buttons.put(path, ref);
		}
	}

	/**
	 * Turns the state into a label; a download at 2,500,000 of 10,000,000 bytes shows "25%",
	 * computed in long before the int cast. DEL falls to the default, restoring the original text
	 * before the binding is dropped.
	 */
	private void updateButton(DownFileBean bean) {
		ButtonRef ref;
		synchronized (buttons) {
			ref = buttons.get(bean.getPath());
		}
		if (ref == null)
			return;
		TextView view = ref.view.get();
		// 行被复用而改了文字，就不再更新
		if (view == null || (ref.last != null && !ref.last.equals(view.getText().toString()))) {
			synchronized (buttons) {
				buttons.remove(bean.getPath());
			}
			return;
		}
		String text;
		switch (bean.getState()) {
		case DownInfo.WAIT:
			text = "等待";
			break;
		case DownInfo.DOWNLOADING:
			text = bean.getFileSize() > 0 ? (int) (bean.getCurrentSize() * 100 / bean.getFileSize()) + "%" : "下载中";
			break;
		case DownInfo.PAUSE:
			text = "继续";
			break;
		case DownInfo.NETERROR:
		case DownInfo.ERROR:
			text = "重试";
			break;
		case DownInfo.SUCCESS:
			text = "安装";
			break;
		default:
			text = ref.original;
			break;
		}
		view.setText(text);
		ref.last = text;
		if (bean.getState() == DownInfo.DEL) {
			synchronized (buttons) {
				buttons.remove(bean.getPath());
			}
		}
	}

	/**
	 * The 20000 offset is added to AppField's counter. The same path keeps its id, so updates
	 * replace its notification.
	 */
	private synchronized int getNotifyId(String path) {
		Integer id = notifyIds.get(path);
		if (id == null) {
			id = 20000 + AppField.getIncreaseNotifyID();
			notifyIds.put(path, id);
		}
		return id;
	}

	/**
	 * The request code id*10 + from%10 keeps the pause, cancel and restart intents of one
	 * notification apart as long as their values differ in the last digit. For example, id 20003
	 * with from 2 gives 200032.
	 */
	private PendingIntent getAction(String path, int from, int id) {
		Intent intent = new Intent(context, NotifyBroadcast.class);
		intent.putExtra("from", from);
		intent.putExtra("path", path);
		return PendingIntent.getBroadcast(context, id * 10 + from % 10, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	/**
	 * Cancels the notification for a cancelled entry, or when the setting hides download notices.
	 * Otherwise it shows one of three layouts: done, active, or paused/failed.
	 */
	@SuppressWarnings("deprecation")
	private void showNotification(DownFileBean bean) {
		if (notificationManager == null)
			return;
		int id = getNotifyId(bean.getPath());
		if (bean.getState() == DownInfo.DEL || !SettingUtil.getInstance(context).getShowDownNotice()) {
			notificationManager.cancel(id);
			return;
		}
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			if (notificationManager.getNotificationChannel("download") == null)
				notificationManager.createNotificationChannel(new NotificationChannel("download", "下载", NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(context, "download");
		} else {
			builder = new Notification.Builder(context);
		}
		Intent intent = new Intent(context, DownloadStateActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		builder.setContentIntent(PendingIntent.getActivity(context, id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		builder.setContentTitle(StringUtil.getEmptyStringIfNull(bean.getApkName()));
		// Progress updates to the same id don't alert again.
		builder.setOnlyAlertOnce(true);
		String size = FileUtil.getHumanSize(bean.getCurrentSize())
				+ (bean.getFileSize() > 0 ? "/" + FileUtil.getHumanSize(bean.getFileSize()) : "");
		int progress = bean.getFileSize() > 0 ? (int) (bean.getCurrentSize() * 100 / bean.getFileSize()) : 0;
		switch (bean.getState()) {
		case DownInfo.SUCCESS:
			builder.setSmallIcon(android.R.drawable.stat_sys_download_done);
			builder.setContentText("下载完成 " + FileUtil.getHumanSize(bean.getFileSize()));
			builder.setAutoCancel(true);
			break;
		case DownInfo.DOWNLOADING:
		case DownInfo.WAIT:
			builder.setSmallIcon(android.R.drawable.stat_sys_download);
			builder.setContentText((bean.getState() == DownInfo.WAIT ? "等待下载 " : "正在下载 ") + size + " " + bean.getSpeed());
			// The bar is indeterminate only while downloading with an unknown size.
			builder.setProgress(100, progress, bean.getFileSize() <= 0 && bean.getState() == DownInfo.DOWNLOADING);
			builder.setOngoing(true);
			builder.addAction(android.R.drawable.ic_media_pause, "暂停", getAction(bean.getPath(), EventItem.NOTIFY_PAUSE, id));
			builder.addAction(android.R.drawable.ic_menu_close_clear_cancel, "取消", getAction(bean.getPath(), EventItem.NOTIFY_CANCEL, id));
			break;
		default:
			builder.setSmallIcon(android.R.drawable.stat_sys_warning);
			builder.setContentText((bean.getState() == DownInfo.PAUSE ? "已暂停 " : "下载失败 ") + size);
			builder.setProgress(100, progress, false);
			builder.addAction(android.R.drawable.ic_media_play, "继续", getAction(bean.getPath(), EventItem.NOTIFY_RESTART, id));
			builder.addAction(android.R.drawable.ic_menu_close_clear_cancel, "取消", getAction(bean.getPath(), EventItem.NOTIFY_CANCEL, id));
			break;
		}
		notificationManager.notify(id, builder.build());
	}

	/**
	 * Posted to the main looper because download threads call it.
	 */
	private void toast(final String text) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
