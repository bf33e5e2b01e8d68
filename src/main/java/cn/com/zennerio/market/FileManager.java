/*
 * Lists the install packages and data packs that LocalFileCache finds. A background thread clears
 * that cache, rescans, sorts with APKFileInfoComparator and posts the result to the main thread.
 * The sort choice lives in AppConfig: it is seeded from SettingUtil at create, and a menu choice
 * also writes it to SharedPreferences. The screen's Handler fills AllHandler's MyFile slot, where
 * REFRESH rescans and DELETE_ITEM drops rows by path. Installing a .zip data pack starts
 * MarketService with dir, name and install extras, while other files go to Tools.installApk.
 * Deleting asks first, then clears the file from disk, the DB and the caches and notifies the
 * download screen's handler.
 */
package cn.com.zennerio.market;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.zennerio.cache.AppConfig;
import cn.com.zennerio.cache.AppManager;
import cn.com.zennerio.cache.LocalAppBeanCache;
import cn.com.zennerio.cache.LocalFileCache;
import cn.com.zennerio.cache.LocalFileDB;
import cn.com.zennerio.domian.APKFileInfo;
import cn.com.zennerio.domian.AllHandler;
import cn.com.zennerio.domian.MSGInfo;
import cn.com.zennerio.service.MarketService;
import cn.com.zennerio.utils.APKFileInfoComparator;
import cn.com.zennerio.utils.SettingUtil;
import cn.com.zennerio.utils.SharedPreferencesUtils;
import cn.com.zennerio.utils.SkinManager;
import cn.com.zennerio.utils.StringUtil;
import cn.com.zennerio.utils.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * 我的文件：下载目录中的安装包和数据包，安装、删除、排序
 */
public class FileManager extends BaseAppcompact {
	private FileManagerHandler handler = new FileManagerHandler();
	private Toolbar mToolbar;
	private TextView empty;
	private FileAdapter adapter;
	/**
	 * Changed only on the main thread. The loader thread builds a separate list and swaps it in
	 * through handler.post.
	 */
	private ArrayList<APKFileInfo> files = new ArrayList<APKFileInfo>();
	private APKFileInfoComparator comparator = new APKFileInfoComparator();

	@Override
	void setSkin() {
		mToolbar.setBackgroundColor(SkinManager.getManager().getColor());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.file_manager);
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		empty = (TextView) findViewById(R.id.empty);
		setSupportActionBar(mToolbar);
		setTitle("我的文件");
		mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setSkin();
		// Set before the menu is built, because onCreateOptionsMenu reads this value to decide
		// which sort item starts checked.
		AppConfig.getInstance().setLocal_file_sort(SettingUtil.getInstance(this).getLocalFileSort());
		adapter = new FileAdapter();
		((ListView) findViewById(R.id.list)).setAdapter(adapter);
		AllHandler.getInstance().setMyFile(handler);
		load();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (AllHandler.getInstance().getMyFile() == handler)
			AllHandler.getInstance().setMyFile(null);
		AppManager.getAppManager().finishActivity(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(1, MSGInfo.Sort_Name, 0, "按名称排序");
		menu.add(1, MSGInfo.Sort_Time, 1, "按时间排序");
		menu.add(1, MSGInfo.Sort_Size, 2, "按大小排序");
		// Exclusive checkable group, so checking one sort item unchecks the other two.
		menu.setGroupCheckable(1, true, true);
		// If the stored value matches none of the three ids, findItem returns null and no item
		// starts checked.
		MenuItem checked = menu.findItem(AppConfig.getInstance().getLocal_file_sort());
		if (checked != null)
			checked.setChecked(true);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == MSGInfo.Sort_Name || id == MSGInfo.Sort_Time || id == MSGInfo.Sort_Size) {
			item.setChecked(true);
			AppConfig.getInstance().setLocal_file_sort(id);
			// Stored under "local_file_sort" so the next launch reads the same choice back through
			// SettingUtil.
			SharedPreferencesUtils.getInstance(this).putExtra("local_file_sort", id);
			// Resorts the rows already loaded, without rescanning the directory.
			Collections.sort(files, comparator);
			adapter.notifyDataSetChanged();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 在线程中重新扫描下载目录
	 */
	private void load() {
		// Each call starts its own thread. If two loads overlap, each posts its own list, and the
		// list posted last is the one shown.
		new Thread() {
			@Override
			public void run() {
				// Clears the cache before getFileList, so files added or removed since the last
				// scan show up.
				LocalFileCache.getInstance().clearCache();
				final ArrayList<APKFileInfo> list = LocalFileCache.getInstance().getFileList(getApplicationContext());
				Collections.sort(list, comparator);
				handler.post(new Runnable() {
					@Override
					public void run() {
						files.clear();
						files.addAll(list);
						refresh();
					}
				});
			}
		}.start();
	}

	private void refresh() {
		empty.setVisibility(files.size() == 0 ? View.VISIBLE : View.GONE);
		adapter.notifyDataSetChanged();
	}

	private void remove(String path) {
		// Walks backwards so a removal does not shift the next unchecked element. Every row whose
		// path matches, ignoring case, is removed.
		for (int i = files.size() - 1; i >= 0; i--) {
			if (files.get(i).getPpath().equalsIgnoreCase(path))
				files.remove(i);
		}
		refresh();
	}

	private boolean isDataPack(APKFileInfo info) {
		// A data pack is any file whose path ends in .zip in any case, e.g. "Game.ZIP".
		return info.getPpath().toLowerCase().endsWith(".zip");
	}

	private void install(APKFileInfo info) {
		if (isDataPack(info)) {
			// 数据包交给MarketService解压并安装
			Intent intent = new Intent(this, MarketService.class);
			intent.putExtra("dir", info.getPpath());
			intent.putExtra("name", info.getName());
			intent.putExtra("install", true);
			startService(intent);
		} else {
			Tools.installApk(this, info.getPpath(), true);
		}
	}

	private void delete(final APKFileInfo info) {
		new AlertDialog.Builder(this).setMessage("删除 " + info.getName() + " ?")
				.setNegativeButton("取消", null)
				.setPositiveButton("删除", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String path = info.getPpath();
						new File(path).delete();
						LocalFileDB.getInstance().delete(path);
						LocalAppBeanCache.getInstance().clearFileCacheByFilPath(path);
						LocalFileCache.getInstance().deleteFileCache(path);
						LocalFileCache.getInstance().removeDownSuccessFileBeans(path);
						// The download screen is told to reload, since the same file may be in its
						// finished section. The row is then dropped here without a full rescan.
						Tools.sendMessage(AllHandler.getInstance().getDownloadStateHandler(), MSGInfo.NOTIFY_DATA_SET_CHANGED);
						remove(path);
					}
				}).show();
	}

	public class FileManagerHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSGInfo.REFRESH:
				load();
				break;
			case MSGInfo.DELETE_ITEM:
				// 安装后安装包已被删除
				remove(((APKFileInfo) msg.obj).getPpath());
				break;
			default:
				break;
			}
		}
	}

	static class ViewHolder {
		ImageView icon;
		TextView name, version, size, date, state;
		Button install, delete;
	}

	class FileAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return files.size();
		}

		@Override
		public APKFileInfo getItem(int position) {
			return files.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(FileManager.this).inflate(R.layout.file_manager_item, parent, false);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.version = (TextView) convertView.findViewById(R.id.version);
				holder.size = (TextView) convertView.findViewById(R.id.size);
				holder.date = (TextView) convertView.findViewById(R.id.date);
				holder.state = (TextView) convertView.findViewById(R.id.state);
				holder.install = (Button) convertView.findViewById(R.id.install);
				holder.delete = (Button) convertView.findViewById(R.id.delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final APKFileInfo info = getItem(position);
			boolean dataPack = isDataPack(info);
			// A drawable from the scan wins. Otherwise a generic save icon marks a data pack and
			// the default app icon marks a package.
			if (info.getIcon() != null)
				holder.icon.setImageDrawable(info.getIcon());
			else
				holder.icon.setImageResource(dataPack ? android.R.drawable.ic_menu_save : android.R.drawable.sym_def_app_icon);
			holder.name.setText(info.getName());
			String version = StringUtil.getEmptyStringIfNull(info.getPversion());
			// A data pack with version "1.2" reads "数据包 v1.2", and one with no version reads just
			// "数据包". A package always gets the "版本: " prefix, even when its version is empty.
			holder.version.setText(dataPack ? "数据包" + (version.length() > 0 ? " v" + version : "") : "版本: " + version);
			holder.size.setText(info.getApksize());
			holder.date.setText(info.getApkDate());
			// Install state applies only to packages, so data packs leave it blank.
			holder.state.setText(dataPack ? "" : (info.getInstall() ? "已安装" : "未安装"));
			holder.install.setText(dataPack ? "解压" : "安装");
			holder.install.setTextColor(SkinManager.getManager().getColor());
			holder.install.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					install(info);
				}
			});
			holder.delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					delete(info);
				}
			});
			return convertView;
		}
	}
}
