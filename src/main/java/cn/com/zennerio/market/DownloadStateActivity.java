/*
 * Shows one list in two sections: the active downloads DownLoadUtils tracks, then the files
 * LocalFileCache records as downloaded. The screen's Handler sits in AllHandler's download-state
 * slot, and a NOTIFY_DATA_SET_CHANGED message makes reload() rebuild both lists. Rows on a running
 * download call DownLoadUtils to pause, resume or cancel by path. Rows on a finished file install
 * it or delete it. Deleting removes the file from disk, the DB and the caches, then sends REFRESH
 * to the file list's handler in AllHandler.
 */
package cn.com.zennerio.market;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.zennerio.cache.AppManager;
import cn.com.zennerio.cache.DownFileBean;
import cn.com.zennerio.cache.LocalAppBeanCache;
import cn.com.zennerio.cache.LocalFileCache;
import cn.com.zennerio.cache.LocalFileDB;
import cn.com.zennerio.domian.AllHandler;
import cn.com.zennerio.domian.DownInfo;
import cn.com.zennerio.domian.MSGInfo;
import cn.com.zennerio.utils.DownLoadUtils;
import cn.com.zennerio.utils.FileUtil;
import cn.com.zennerio.utils.SkinManager;
import cn.com.zennerio.utils.StringUtil;
import cn.com.zennerio.utils.Tools;

import java.io.File;
import java.util.ArrayList;

/**
 * 下载管理：下载中的任务（暂停、继续、取消）和本次已下载完成的文件（安装、删除）
 */
public class DownloadStateActivity extends BaseAppcompact {
	/**
	 * Registered in AllHandler during onCreate, so other screens can ask this one to reload
	 * without holding a reference to it.
	 */
	private DwonloadStateHandler handler = new DwonloadStateHandler();
	private Toolbar mToolbar;
	private TextView empty;
	private DownLoadUtils utils;
	private StateAdapter adapter;
	// 下载中的任务在前，已完成的在后
	private ArrayList<DownFileBean> downloading = new ArrayList<DownFileBean>();
	private ArrayList<DownFileBean> finished = new ArrayList<DownFileBean>();

	@Override
	void setSkin() {
		mToolbar.setBackgroundColor(SkinManager.getManager().getColor());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.download_state);
		utils = DownLoadUtils.getInstance(this);
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		empty = (TextView) findViewById(R.id.empty);
		setSupportActionBar(mToolbar);
		setTitle("下载管理");
		mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setSkin();
		adapter = new StateAdapter();
		((ListView) findViewById(R.id.list)).setAdapter(adapter);
		AllHandler.getInstance().setDownloadStateHandler(handler);
		reload();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared slot only while it still holds this handler, so a newer instance that
		// registered after this one keeps getting messages.
		if (AllHandler.getInstance().getDownloadStateHandler() == handler)
			AllHandler.getInstance().setDownloadStateHandler(null);
		AppManager.getAppManager().finishActivity(this);
	}

	private void reload() {
		downloading.clear();
		// Reads the path list and the path-to-bean map while holding the DownLoadUtils instance's
		// lock, so code that also locks it cannot change them mid-walk. A path with no bean in the
		// map is skipped.
		synchronized (utils) {
			for (String path : utils.getPaths()) {
				DownFileBean bean = utils.getDownFileBeans().get(path);
				if (bean != null)
					downloading.add(bean);
			}
		}
		finished.clear();
		finished.addAll(LocalFileCache.getInstance().getDownSuccessFileBeans());
		// The empty label shows only when both sections are empty.
		empty.setVisibility(downloading.size() + finished.size() == 0 ? View.VISIBLE : View.GONE);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Clears every record of the file before reloading, so a finished row cannot come back from
	 * LocalFileCache's success list. The file list screen is told to rescan, since it shows the
	 * same file.
	 */
	private void deleteFile(DownFileBean bean) {
		String path = bean.getSaveFile();
		new File(path).delete();
		LocalFileDB.getInstance().delete(path);
		LocalAppBeanCache.getInstance().clearFileCacheByFilPath(path);
		LocalFileCache.getInstance().removeDownSuccessFileBeans(path);
		LocalFileCache.getInstance().deleteFileCache(path);
		Tools.sendMessage(AllHandler.getInstance().getMyFile(), MSGInfo.REFRESH);
		reload();
	}

	/**
	 * Unknown states get an empty label instead of failing.
	 */
	private String getStateText(int state) {
		switch (state) {
		case DownInfo.WAIT:
			return "等待中";
		case DownInfo.DOWNLOADING:
			return "下载中";
		case DownInfo.PAUSE:
			return "已暂停";
		case DownInfo.NETERROR:
			return "网络错误";
		case DownInfo.ERROR:
			return "下载失败";
		case DownInfo.SUCCESS:
			return "已完成";
		default:
			return "";
		}
	}

	/**
	 * Only NOTIFY_DATA_SET_CHANGED is handled; any other message is ignored.
	 */
	public class DwonloadStateHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSGInfo.NOTIFY_DATA_SET_CHANGED)
				reload();
		}
	}

	static class ViewHolder {
		TextView header, name, state, size, speed;
		ProgressBar progress;
		Button action, cancel;
	}

	/**
	 * Positions run through the downloading list first, then the finished list. With 2 downloading
	 * and 3 finished, getCount is 5 and position 3 maps to finished.get(1).
	 */
	class StateAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return downloading.size() + finished.size();
		}

		@Override
		public DownFileBean getItem(int position) {
			return position < downloading.size() ? downloading.get(position) : finished.get(position - downloading.size());
		}

		@Override
		public long getItemId(int position) {
			// Ids are positions only, so they change whenever reload reshapes the lists.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(DownloadStateActivity.this).inflate(R.layout.download_state_item, parent, false);
				holder = new ViewHolder();
				holder.header = (TextView) convertView.findViewById(R.id.header);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.state = (TextView) convertView.findViewById(R.id.state);
				holder.size = (TextView) convertView.findViewById(R.id.size);
				holder.speed = (TextView) convertView.findViewById(R.id.speed);
				holder.progress = (ProgressBar) convertView.findViewById(R.id.progress);
				holder.action = (Button) convertView.findViewById(R.id.action);
				holder.cancel = (Button) convertView.findViewById(R.id.cancel);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final DownFileBean bean = getItem(position);
			// Finished is decided by position alone, not by the bean's state.
			final boolean isFinished = position >= downloading.size();
			// A section header shows on the first row of each non-empty section. With no
			// downloads, position 0 equals downloading.size() and so gets the finished header
			// instead.
			if (position == 0 && !isFinished) {
				holder.header.setVisibility(View.VISIBLE);
				holder.header.setText("正在下载(" + downloading.size() + ")");
			} else if (position == downloading.size()) {
				holder.header.setVisibility(View.VISIBLE);
				holder.header.setText("已完成(" + finished.size() + ")");
			} else {
				holder.header.setVisibility(View.GONE);
			}
			holder.name.setText(StringUtil.getEmptyStringIfNull(bean.getApkName()));
			holder.state.setText(getStateText(bean.getState()));
			holder.action.setTextColor(SkinManager.getManager().getColor());
			if (isFinished) {
				holder.progress.setVisibility(View.GONE);
				holder.size.setText(FileUtil.getHumanSize(bean.getFileSize()));
				holder.speed.setText("");
				holder.action.setText("安装");
				holder.cancel.setText("删除");
				// Listeners are set again on every bind, so a recycled row acts on the bean it now
				// shows rather than the one it showed before.
				holder.action.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Tools.installApk(DownloadStateActivity.this, bean.getSaveFile(), true);
					}
				});
				holder.cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						deleteFile(bean);
					}
				});
			} else {
				holder.progress.setVisibility(View.VISIBLE);
				// Percent comes from whole-number division. For example, 512 bytes of 2048 gives
				// 25. A file size of 0 or less shows 0 and avoids dividing by zero.
				holder.progress.setProgress(bean.getFileSize() > 0 ? (int) (bean.getCurrentSize() * 100 / bean.getFileSize()) : 0);
				// The total size is appended only when it is known, e.g. "512K/2M" rather than
				// "512K".
				holder.size.setText(FileUtil.getHumanSize(bean.getCurrentSize())
						+ (bean.getFileSize() > 0 ? "/" + FileUtil.getHumanSize(bean.getFileSize()) : ""));
				holder.speed.setText(bean.getState() == DownInfo.DOWNLOADING ? bean.getSpeed() : "");
				// A waiting download counts as running, so its button pauses it. Paused,
				// network-error and failed downloads show Continue, which calls prepareDownload
				// with a null second argument.
				final boolean running = bean.getState() == DownInfo.DOWNLOADING || bean.getState() == DownInfo.WAIT;
				holder.action.setText(running ? "暂停" : "继续");
				holder.cancel.setText("取消");
				holder.action.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (running)
							utils.Pause(bean.getPath());
						else
							utils.prepareDownload(bean.getPath(), null);
					}
				});
				holder.cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						utils.cancelDownload(bean.getPath());
					}
				});
			}
			return convertView;
		}
	}
}
