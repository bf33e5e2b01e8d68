/*
 * Shows the download addresses of one app, passed in as a serialized AppDetail, as a list titled
 * with the app's name, and starts the chosen download. A tap on a row leads to a zip-tool prompt,
 * the phone browser or DownLoadUtils, depending on the entry's type and the user's settings. Rows
 * expand and collapse through expandableMap, and EventBus events addressed to this list can close
 * the screen or show a network snackbar. AppField.isDownloadListTopTask is true from onCreate
 * until onDestroy.
 */
package cn.com.zennerio.market;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.zennerio.cache.AppManager;
import cn.com.zennerio.domian.AppDetail;
import cn.com.zennerio.domian.AppField;
import cn.com.zennerio.domian.DownloadUrl;
import cn.com.zennerio.domian.EventItem;
import cn.com.zennerio.domian.SettingItem;
import cn.com.zennerio.utils.DownLoadUtils;
import cn.com.zennerio.utils.StringUtil;
import cn.com.zennerio.utils.Tools;

import com.facebook.drawee.view.SimpleDraweeView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressWarnings("deprecation")
public class DownloadListActivity extends BaseActivity {
	private DownLoadUtils utils;// 封装了下载方法的类

	private ArrayList<DownloadUrl> downloadUrls;// 下载地址集合

	private ListView listView;

	private SimpleDraweeView icon;

	private LayoutInflater inflater;

	private String infoName;

	private MyAdapter adapter;

	/**
	 * Expansion state per row, keyed by address name rather than position, so rows with equal
	 * names expand and collapse together; a name with no entry counts as collapsed.
	 */
	private HashMap<String, Boolean> expandableMap = new HashMap<String, Boolean>();

	/**
	 * Undoes what onCreate set up: clears the flag, stops event delivery and drops the activity
	 * from AppManager; the adapter field becomes null, which toggle checks for.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppField.isDownloadListTopTask = false;
		EventBus.getDefault().unregister(this);
		AppManager.getAppManager().finishActivity(this);
		this.utils = null;
		this.listView = null;
		this.inflater = null;
		this.adapter = null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		AppField.isDownloadListTopTask = true;
		// 下载地址集合
		if (getIntent().getExtras() != null) {
			// The cast assumes the "info" extra holds an AppDetail; its address list backs every
			// row and every click.
			AppDetail info = (AppDetail) getIntent().getExtras().getSerializable("info");
			this.downloadUrls = info.getDownloadUrls();
			this.infoName = info.getName();
		}
		this.utils = DownLoadUtils.getInstance(this);

		this.inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		setContentView(R.layout.downloadlist);
		Tools.setWindowWidth(this);
		// Must run before setListview, which attaches the adapter to the listView assigned here.
		findView();
		setListview();
	}

	private void findView() {
		this.listView = (ListView) findViewById(R.id.list);
		TextView title = (TextView) findViewById(R.id.title);
		findViewById(R.id.root).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title.setText(infoName);
	}

	private void setListview() {
		adapter = new MyAdapter();
		this.listView.setAdapter(adapter);
		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String tempURL = StringUtil.getUserDownPath(downloadUrls.get(position).getUrlAdress());
				// 数据包先提示需要解压工具，除非选了下次不再提示
				if ("zip".equals(downloadUrls.get(position).getUrltype()) && !getSharedPreferences("cn.com.zennerio.market_preferences", MODE_PRIVATE).getBoolean("no_zip_prompt", false)) {
					startActivity(new Intent(DownloadListActivity.this, NeedZip.class).putExtra("zipurl", tempURL));
					return;
				}
				// With the browser option on, the converted URL goes to whatever app handles
				// ACTION_VIEW; otherwise DownLoadUtils receives the URL together with the clicked
				// row view.
				if (SettingItem.getInstance().isUsePhoneWebDownload() == true) {
					Uri uri = Uri.parse(StringUtil.getExplorPath(tempURL));
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					DownloadListActivity.this.startActivity(intent);
				} else {
					utils.prepareDownload(tempURL, view);
				}

			}
		});
	}

	public void onEventMainThread(EventItem item) {
		// EventBus calls this on the main thread for every posted EventItem; items meant for other
		// receivers are ignored, so several screens can share one event type.
		if (EventItem.DOWNLOADLIST_OBJECT != item.getReceiveObject()) {
			return;
		}
		switch (item.getMessageType()) {
		case EventItem.CLOSE:
			onBackPressed();
			break;

		case EventItem.SNACKBAR:
			// The indefinite snackbar stays until dismissed, and its action opens the system
			// wireless settings.
			Snackbar snackbar = Snackbar.make(this.listView, "网络不可用,设置中开启", Snackbar.LENGTH_INDEFINITE).setAction("开启", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					DownloadListActivity.this.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
				}
			});
			snackbar.show();
			break;

		}
	}

	/**
	 * Holds a row's child views in the row's tag, so recycled rows skip findViewById.
	 */
	class ViewHolder {
		ImageView expandable;
		TextView name;
		TextView info;
	}

	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return downloadUrls.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows are read from downloadUrls by position everywhere, so getItem and getItemId
			// carry no data.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.downloadlist_item, null);

				viewHolder.expandable = (ImageView) convertView.findViewById(R.id.expandable);
				viewHolder.name = (TextView) convertView.findViewById(R.id.name);
				viewHolder.info = (TextView) convertView.findViewById(R.id.info);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.name.setText(downloadUrls.get(position).getUrlname());
			// The visibility set here is always replaced below by the expansion state; this branch
			// only decides whether the info text is refreshed.
			if (downloadUrls.get(position).getMore() != null && !downloadUrls.get(position).getMore().equals("")) {
				viewHolder.info.setText(downloadUrls.get(position).getMore());
				viewHolder.info.setVisibility(View.VISIBLE);
			} else {
				viewHolder.info.setVisibility(View.INVISIBLE);
			}
			// 是否已展开
			final String name = downloadUrls.get(position).getUrlname();
			// Example: a name seen for the first time is absent from the map, so isShow returns
			// false, the row renders collapsed with info GONE, and false is stored; one tap on the
			// arrow stores true and the redraw shows it expanded.
			if (isShow(name)) {
				// 设置已展开的UI
				viewHolder.info.setVisibility(View.VISIBLE);
				viewHolder.expandable.setImageResource(R.mipmap.expand_less);
				expandableMap.put(name, true);
			} else {
				viewHolder.info.setVisibility(View.GONE);
				viewHolder.expandable.setImageResource(R.mipmap.expand);
				// 设置为未展开的UI
				expandableMap.put(name, false);
			}

			viewHolder.expandable.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toggle(name);
				}
			});
			return convertView;
		}

		/**
		 * 判断该行是否已展开
		 *
		 * @param name
		 */
		private boolean isShow(String name) {
			// A missing key yields false instead of unboxing null.
			return expandableMap.get(name) == null ? false : expandableMap.get(name);
		}

		/**
		 * 切换展开和收缩状态
		 *
		 * @param name
		 */
		private void toggle(String name) {
			boolean shown = isShow(name);
			expandableMap.put(name, !shown);
			// The adapter is null after onDestroy, so a late tap only updates the map.
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}

	}

}
