/*
 * Shows the download details of one app as a dialog-like screen. onCreate reads the "id" extra and
 * starts getDownloadInfo, which fetches and parses the info on the shared executor. The result
 * goes back to DownloadInfoHandler as SUCCESS or FAIL, so all view changes run on the main thread.
 * On success the first parsed item supplies the title and APK URL, the rest fill the list through
 * MyAdapter, and the download text starts the download. On failure a retry text reruns the fetch.
 */
package cn.com.zennerio.market;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.zennerio.cache.AppConfig;
import cn.com.zennerio.cache.AppManager;
import cn.com.zennerio.domian.Item;
import cn.com.zennerio.domian.MSGInfo;
import cn.com.zennerio.utils.DownLoadUtils;
import cn.com.zennerio.utils.HttpUtil;
import cn.com.zennerio.utils.SkinManager;
import cn.com.zennerio.utils.Tools;

import java.io.InputStream;
import java.util.ArrayList;

public class DownloadInfo extends BaseAppcompact {
	/**
	 * The app id is appended as is; for id "42" the request ends in "?id=42".
	 */
	private String getInfoURL = "http://wap.appmarket.example/app/getShareInfo.jsp?id=";
	private ListView listView;
	private LayoutInflater inflater;
	private MyAdapter adapter;
	private DownloadInfoHandler downloadInfoHandler = new DownloadInfoHandler();
	private ArrayList<Item> items;
	private DownLoadUtils utils;
	private String appID;
	private String apkURL;
	private String apkName;
	private TextView title;
	private TextView retry;
	private ProgressBar bar;
	private View container;
	private TextView mDonwloadTV;

	/**
	 * Tints the download text with the skin colour. It is called from findView, once mDonwloadTV
	 * is bound.
	 */
	@Override
	void setSkin() {

		mDonwloadTV.setTextColor(SkinManager.getManager().getColor());

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);

		// The handler checks listView for null, so a result arriving after destroy is dropped
		// instead of touching released views.
		utils = null;

		listView = null;
		inflater = null;
		adapter = null;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!AppConfig.getInstance().getIsInit()) {
			this.finish();
		} else {
			AppManager.getAppManager().addActivity(this);
			utils = DownLoadUtils.getInstance(this);
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			setContentView(R.layout.download_info);

			Tools.setWindowWidth(this);

			findView();
			appID = getIntent().getStringExtra("id");
			getDownloadInfo();
		}
	}

	private void findView() {
		listView = (ListView) findViewById(R.id.listview);
		title = (TextView) findViewById(R.id.title);
		retry = (TextView) findViewById(R.id.retry);
		bar = (ProgressBar) findViewById(R.id.progreebar);
		container = findViewById(R.id.container);
		mDonwloadTV = (TextView) findViewById(R.id.download);
		// Tapping the root view closes the screen.
		findViewById(R.id.root).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		setSkin();
	}

	/**
	 * Shows the progress bar, then runs the request off the main thread. items, apkName and apkURL
	 * are written by the worker and read only after the handler receives SUCCESS. Any exception
	 * sends FAIL, including an empty parse result, where items.get(0) throws.
	 */
	private void getDownloadInfo() {
		bar.setVisibility(View.VISIBLE);
		AppConfig.getInstance().getExecutorService().execute(new Runnable() {

			@Override
			public void run() {
				try {
					InputStream in = HttpUtil.getInputStream(getInfoURL + appID);

					items = Tools.getDownloadInfo(in);
					// Item 0 holds the app name and APK URL and is not a list row, so it is
					// removed before the adapter sees the list.
					apkName = items.get(0).getValue();
					apkURL = items.get(0).getApkURL();
					items.remove(0);

					Tools.sendMessage(downloadInfoHandler, MSGInfo.SUCCESS);
				} catch (Exception e) {
					Tools.sendMessage(downloadInfoHandler, MSGInfo.FAIL);

				}

			}
		});
	}

	/**
	 * Back and Menu both close the screen. Other keys report unhandled without calling the
	 * superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			this.finish();
		} else {
			handled = false;
		}
		return handled;
	}

	/**
	 * Created as a field while the activity is constructed, so its messages run on that thread's
	 * looper.
	 */
	public class DownloadInfoHandler extends Handler {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSGInfo.SUCCESS:
				title.setText(apkName);
				if (listView == null || mDonwloadTV == null) {
					break;
				}
				// The first success creates and attaches the adapter. A later success after a
				// retry only refreshes it.
				if (adapter == null && listView != null) {
					adapter = new MyAdapter();
					listView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				mDonwloadTV.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						// Hands the APK URL and the tapped view to DownLoadUtils, then closes this
						// screen.
						utils.prepareDownload(apkURL, view);
						DownloadInfo.this.finish();
					}
				});
				mDonwloadTV.setEnabled(true);
				container.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);

				break;
			case MSGInfo.FAIL:
				if (listView == null) {
					break;
				}
				// Hides the progress bar and shows the retry text. Retry calls getDownloadInfo
				// again, which makes the bar visible once more.
				container.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				retry.setVisibility(View.VISIBLE);
				bar.setVisibility(View.GONE);
				retry.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						getDownloadInfo();

					}
				});
				break;
			}
		}
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			return items.size();
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		/**
		 * Maps the item type to 1 ("appversion"), 2 ("360"), 3 ("permission") or 4 ("url"). A null
		 * or unknown type falls back to 1.
		 */
		@Override
		public int getItemViewType(int position) {
			String type = items.get(position).getType();
			int returnValue = 1;
			if (type != null) {
				if (type.equals("appversion")) {

					returnValue = 1;
				} else if (type.equals("360")) {
					returnValue = 2;
				} else if (type.equals("permission")) {

					returnValue = 3;
				} else if (type.equals("url")) {
					returnValue = 4;
				}

			} else {
				returnValue = 1;
			}

			return returnValue;
		}

		@Override
		public int getViewTypeCount() {

			// ListView expects type values from 0 to count-1. Types run 1 to 4, so the count is 5
			// and value 0 is never used.
			return 5;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// All four types inflate the same layout. The type only changes how the recycled
			// TextView is styled below.
			if (convertView == null) {
				holder = new ViewHolder();

				switch (getItemViewType(position)) {

				case 1:
				case 2:
				case 3:
				case 4:
					convertView = inflater.inflate(R.layout.ripple_textview, null);
					holder.name = (TextView) convertView.findViewById(R.id.tv);
					break;
				}
				convertView.setTag(holder);

			} else {

				holder = (ViewHolder) convertView.getTag();
			}

			switch (getItemViewType(position)) {

			// Type 1 shows "title:value". Its colour is red when isShowRedColorTime is set and
			// grey otherwise, and type 3 uses the same rule for the value alone.
			case 1:

				holder.name.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				holder.name.setBackgroundColor(getResources().getColor(R.color.white));

				holder.name.setText(items.get(position).getTitle() + ":" + items.get(position).getValue());
				if (items.get(position).isShowRedColorTime()) {
					holder.name.setTextColor(getResources().getColor(R.color.red));
				} else {
					holder.name.setTextColor(getResources().getColor(R.color.gray_second));
				}
				break;
			case 2:

				holder.name.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

				holder.name.setBackgroundColor(getResources().getColor(R.color.white));

				holder.name.setText(items.get(position).getTitle() + ":" + items.get(position).getValue());
				break;
			case 3:
				holder.name.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

				holder.name.setBackgroundColor(getResources().getColor(R.color.white));

				holder.name.setText(items.get(position).getValue());
				if (items.get(position).isShowRedColorTime()) {
					holder.name.setTextColor(getResources().getColor(R.color.red));
				} else {
					holder.name.setTextColor(getResources().getColor(R.color.gray_second));
				}
				break;
			// A "url" item is drawn as a centred "下载" button with a clickable background. No click
			// handler is attached here.
			case 4:

				holder.name.setText("下载");
				holder.name.setBackgroundResource(R.drawable.tran_click_gray300);
				holder.name.setGravity(Gravity.CENTER);
				break;

			}

			return convertView;
		}

	}

	/**
	 * Caches the row's TextView in the view tag so a recycled row skips findViewById.
	 */
	class ViewHolder {

		TextView name;
	}
}
