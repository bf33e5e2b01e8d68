/*
 * Queues downloads for every app in AppField.needUpdateSofts and lists each one with a live state
 * line. onCreate takes the shared list, starts one download per app and keeps names and URLs in
 * two parallel lists that the adapter reads by position. While the page is resumed, refresh
 * redraws the list once a second. getState turns each URL into text using DownLoadUtils' active
 * beans or LocalFileCache's finished ones.
 */
package cn.com.zennerio.market;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.zennerio.cache.AppManager;
import cn.com.zennerio.cache.DownFileBean;
import cn.com.zennerio.cache.LocalFileCache;
import cn.com.zennerio.domian.AppField;
import cn.com.zennerio.domian.DownInfo;
import cn.com.zennerio.utils.DownLoadUtils;
import cn.com.zennerio.utils.SkinManager;
import cn.com.zennerio.utils.StringUtil;

import java.util.ArrayList;

/**
 * 批量更新：下载AppField.needUpdateSofts中的每个应用并显示各自的进度
 */
public class UpdateAcitivty extends BaseAppcompact {
	private Toolbar mToolbar;
	private DownLoadUtils utils;
	/**
	 * The same index in names and urls always refers to the same app.
	 */
	private ArrayList<String> names = new ArrayList<String>();
	private ArrayList<String> urls = new ArrayList<String>();
	private BaseAdapter adapter;
	private Handler handler = new Handler();
	/**
	 * Reposts itself every 1000 ms until onPause removes it.
	 */
	private Runnable refresh = new Runnable() {
		@Override
		public void run() {
			adapter.notifyDataSetChanged();
			handler.postDelayed(this, 1000);
		}
	};

	@Override
	void setSkin() {
		mToolbar.setBackgroundColor(SkinManager.getManager().getColor());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ArrayList<DownFileBean> softs = AppField.needUpdateSofts;
		// Cleared so the list is used only once; an onCreate that finds no list, or an empty one,
		// closes the page.
		AppField.needUpdateSofts = null;
		if (softs == null || softs.size() == 0) {
			finish();
			return;
		}
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.update_all);
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		setTitle("批量更新");
		mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setSkin();
		utils = DownLoadUtils.getInstance(this);
		for (DownFileBean soft : softs) {
			// Line breaks are stripped from the stored path before StringUtil.getUserDownPath
			// builds the address. That address is both the download key and the key getState looks
			// up.
			String url = StringUtil.getUserDownPath(soft.getPath().replaceAll("\n\r", "").replaceAll("\n", ""));
			names.add(StringUtil.getEmptyStringIfNull(soft.getApkName()));
			urls.add(url);
			// No view is passed for these batch downloads.
			utils.prepareDownload(url, soft.getApkName(), null);
		}
		((TextView) findViewById(R.id.content)).setText("共 " + urls.size() + " 个应用加入更新下载");
		findViewById(R.id.download).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(UpdateAcitivty.this, DownloadStateActivity.class));
			}
		});
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return urls.size();
			}

			@Override
			public Object getItem(int position) {
				return urls.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null)
					convertView = LayoutInflater.from(UpdateAcitivty.this).inflate(android.R.layout.simple_list_item_2, parent, false);
				((TextView) convertView.findViewById(android.R.id.text1)).setText(names.get(position));
				((TextView) convertView.findViewById(android.R.id.text2)).setText(getState(urls.get(position)));
				return convertView;
			}
		};
		((ListView) findViewById(R.id.list)).setAdapter(adapter);
	}

	private String getState(String url) {
		DownFileBean bean;
		// The bean map is read while holding the DownLoadUtils lock.
		synchronized (utils) {
			bean = utils.getDownFileBeans().get(url);
		}
		// With no active bean, the app shows as finished if LocalFileCache has a completed record
		// for the URL, and as not downloaded otherwise.
		if (bean == null)
			return LocalFileCache.getInstance().getDownSuccessFileBean(url) != null ? "下载完成" : "未下载";
		switch (bean.getState()) {
		case DownInfo.WAIT:
			return "等待下载";
		case DownInfo.DOWNLOADING:
			// Example: 512 of 2048 gives 512*100/2048 = 25%. A file size of 0 shows the text
			// without a percentage, which avoids dividing by zero.
			return bean.getFileSize() > 0 ? "正在下载 " + bean.getCurrentSize() * 100 / bean.getFileSize() + "%  " + bean.getSpeed() : "正在下载";
		case DownInfo.PAUSE:
			return "已暂停";
		// Any other state is shown as a failed download.
		default:
			return "下载失败";
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// adapter is null when onCreate finished early, and in that case no refresh is started.
		if (adapter != null)
			handler.post(refresh);
	}

	@Override
	protected void onPause() {
		super.onPause();
		handler.removeCallbacks(refresh);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}
}
