/*
 * Shows the installed apps that have updates available, grouped under sticky headers by name, by
 * update age or by package size, according to the update sort stored in AppConfig. onCreate
 * registers AppUpdateHandler with AllHandler and starts AsyncClass, which builds a sorted copy of
 * the list from LocalAppCache and installs it on the main thread. Later changes arrive as messages
 * to that handler: ignoring or restoring apps, re-sorting, refreshing, skin changes and network
 * recovery. Each one swaps or edits applicationItemInfoList and then asks ApplicationItemAdapter
 * to rebuild its section keys before notifying. An edit mode started from the options menu turns
 * row clicks into selection toggles, so the checked rows can be updated, ignored or restored
 * together. Ignored packages are kept both as a '|'-terminated name string, in preferences and
 * AppConfig, and as a list of OverPassInfo in AppConfig.
 */
package cn.com.zennerio.market;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.zennerio.cache.AppConfig;
import cn.com.zennerio.cache.AppManager;
import cn.com.zennerio.cache.DownFileBean;
import cn.com.zennerio.cache.LocalAppBeanCache;
import cn.com.zennerio.cache.LocalAppCache;
import cn.com.zennerio.domian.AllHandler;
import cn.com.zennerio.domian.AppField;
import cn.com.zennerio.domian.ApplicationItemInfo;
import cn.com.zennerio.domian.EB;
import cn.com.zennerio.domian.EventItem;
import cn.com.zennerio.domian.Item;
import cn.com.zennerio.domian.MSGInfo;
import cn.com.zennerio.domian.OverPassInfo;
import cn.com.zennerio.utils.AppInfoComparator;
import cn.com.zennerio.utils.DownLoadUtils;
import cn.com.zennerio.utils.SharedPreferencesUtils;
import cn.com.zennerio.utils.SideBar;
import cn.com.zennerio.utils.SkinManager;
import cn.com.zennerio.utils.StringUtil;
import cn.com.zennerio.utils.Tools;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.afollestad.materialdialogs.color.CircleView;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListAdapter;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import qiu.niorgai.StatusBarCompat;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class AppUpdateActivity extends BaseAppcompact implements AdapterView.OnItemClickListener
{
	/**
	 * Created with the instance so that onCreate can hand it to AllHandler before super.onCreate
	 * runs; other screens reach this activity through that registration.
	 */
	private AppUpdateHandler										appUpdateHandler							= new AppUpdateHandler();
	private ApplicationItemAdapter									itemAdapter;
	/**
	 * The one list that the adapter, the handler, the click listeners and the action-mode code all
	 * index into. Loads swap in a new list, while ignore removes entries from it in place, so the
	 * section keys must be rebuilt after either change.
	 */
	private List<ApplicationItemInfo>								applicationItemInfoList						= new ArrayList<ApplicationItemInfo>();
	private LayoutInflater											layoutInflater;
	private StickyListHeadersListView								listView;
	private PopupWindow												popupWindow;
	private View													popupWindow_view;
	private Resources												resources;
	private Button													button1;
	private Button													button2;
	private Button													button3;
	/**
	 * Component, extra keys and URI scheme used by showInstalledAppDetails; the first four serve
	 * only the pre-Gingerbread branch.
	 */
	private static final String										APP_DETAILS_PACKAGE_NAME					= "com.android.settings";
	private static final String										APP_DETAILS_CLASS_NAME						= "com.android.settings.InstalledAppDetails";
	private static final String										APP_PKG_NAME_22								= "pkg";
	private static final String										APP_PKG_NAME_21								= "com.android.settings.ApplicationPkgName";
	private static final String										SCHEME										= "package";
	private View													undefindedView;
	private SideBar													sideBar;
	private TextView												dialog;
	SharedPreferences												settings;
	SharedPreferences.Editor										editor;
	/**
	 * Ignored package names, each followed by '|', as in "a.b|c.d|"; membership is tested with
	 * indexOf(name + "|") and removal with replace(name + "|", "").
	 */
	String															overpassPackageNames						= "";
	private OverPassInfo											overpassinfo;
	/**
	 * The same ignored apps kept as OverPassInfo entries (package, name, version). The restore
	 * dialog lists them in this order, so a dialog index is also an index into this list.
	 */
	private ArrayList<OverPassInfo>									overpassinfolist;
	private ActionMode												actionMode;
	private ActionMode.Callback										actionModeCallback;
	/**
	 * True from onPrepareActionMode to onDestroyActionMode. While it is true, rows show checkboxes
	 * instead of the update button, clicks toggle selection and long-press shows no menu.
	 */
	private boolean													isEditbleMode								= false;
	/**
	 * Flipped by the select-all action item and reset when the action mode ends, so the next press
	 * selects everything again.
	 */
	private boolean													isAllSelcted								= false;
	private MaterialProgressBar										progressBar;
	/**
	 * Set when onCreate runs offline; message 11 reloads the list only in that case and clears the
	 * flag first, so repeated messages load once.
	 */
	private boolean													netFail;
	Activity														parentActivity;
	private AppInfoComparator										myComparator								= new AppInfoComparator();
	private Toolbar													mToolbar;
	private MenuItem												nameMenuItem;
	private MenuItem												timeMenuItem;
	private MenuItem												sizeMenuItem;
	@Override
	void setSkin()
	{
		// The status bar gets a darker shade of the skin color and the toolbar the color itself.
		// It must run after mToolbar and progressBar are found, which is why onCreate calls it
		// only after the findViewById calls.
		StatusBarCompat.setStatusBarColor(this, CircleView.shiftColorDown(SkinManager.getManager().getColor()));
		mToolbar.setBackgroundColor(SkinManager.getManager().getColor());
		progressBar.setProgressTintList(SkinManager.getManager().getPressStateList());
	}
	@Override
	protected void onDestroy()
	{
		// Drops view and data references after the framework teardown.
		super.onDestroy();
		settings = null;
		editor = null;
		overpassPackageNames = null;
		overpassinfo = null;
		itemAdapter = null;
		listView = null;
		parentActivity = null;
		popupWindow = null;
		popupWindow_view = null;
		layoutInflater = null;
		resources = null;
		button1 = null;
		button2 = null;
		button3 = null;
		appUpdateHandler = null;
		myComparator = null;
		undefindedView = null;
		sideBar = null;
		dialog = null;
		appUpdateHandler = null;
		myComparator = null;
		// Unregisters the handler, so code that fetches it through AllHandler (as the ignore paths
		// do) sees null instead of posting to a destroyed screen.
		AllHandler.getInstance().setAppUpdateHandler(null);
		AppManager.getAppManager().finishActivity(this);
	}
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		cancelAppUpdateNotify(intent);
	}
	/**
	 * Removes the update notification only when the launching intent carries "from" equal to
	 * NOTIFY_APP_UPDATE. A missing extra reads as 0 and leaves the notification in place.
	 */
	private void cancelAppUpdateNotify(Intent intent)
	{
		if (intent != null)
		{
			int from = intent.getIntExtra("from", 0);
			if (from == EventItem.NOTIFY_APP_UPDATE)
			{
				NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				notificationManager.cancel(EventItem.NOTIFY_APP_UPDATE);
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Registered before super.onCreate and before the init check, so even a launch that
		// finishes at once has registered; onDestroy clears it again.
		AllHandler.getInstance().setAppUpdateHandler(appUpdateHandler);
		super.onCreate(savedInstanceState);
		// Without AppConfig initialised the screen finishes without building any views or starting
		// a load.
		if (!AppConfig.getInstance().getIsInit())
		{
			finish();
		}
		else
		{
			AppManager.getAppManager().addActivity(this);
			setContentView(R.layout.filemanager);
			if (!AppConfig.getInstance().getIsNetConnetion())
			{
				netFail = true;
			}
			overpassPackageNames = AppConfig.getInstance().getOverPassPackageName();
			mToolbar = (Toolbar) findViewById(R.id.toolbar);
			undefindedView = findViewById(R.id.undefinded);
			progressBar = (MaterialProgressBar) findViewById(R.id.progressbar);
			listView = (StickyListHeadersListView) findViewById(R.id.list);
			sideBar = (SideBar) findViewById(R.id.sidrbar);
			dialog = (TextView) findViewById(R.id.dialog);
			sideBar.setTextView(dialog);
			setSupportActionBar(mToolbar);
			// Plain title for now; calCount and UPDATE_COUNT later append ':' and the number of
			// rows.
			setTitle("\u53ef\u66f4\u65b0");
			mToolbar.setNavigationIcon(R.mipmap.navigation_back);
			mToolbar.setNavigationOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			setSkin();
			// Maps a touched side-bar letter to the first row whose sort letters start with it,
			// compared after upper-casing. A result of -1 means no row starts with that letter,
			// and the list stays where it is.
			sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener()
			{
				public void onTouchingLetterChanged(String s)
				{
					int position = itemAdapter.getPositionForSection(s.charAt(0));
					if (position != -1)
					{
						listView.setSelection(position);
					}
				}
			});
			listView.setOnItemClickListener(this);
			// Long-press opens a three-entry menu (review, uninstall, app info) only outside edit
			// mode. It returns true in both modes, so a long-press never also fires onItemClick.
			listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
			{
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,
						final int position, long id) {
					if (!isEditbleMode)
					{
						final MaterialSimpleListAdapter adapter = new MaterialSimpleListAdapter(AppUpdateActivity.this);
						adapter.add(new MaterialSimpleListItem.Builder(AppUpdateActivity.this).content("\u8bc4\u8bba").icon(R.mipmap.review).backgroundColor(Color.WHITE).build());
						// The second entry's text depends on isSysApp. Case 1 below compares the
						// chosen entry's text with the uninstall text, so for system apps that
						// entry only closes the dialog.
						adapter.add(new MaterialSimpleListItem.Builder(AppUpdateActivity.this).content(applicationItemInfoList.get(position).isSysApp() ? "\u5185\u7f6e\u65e0\u6cd5\u5378\u8f7d" : "\u5378\u8f7d").icon(R.mipmap.uninstall).backgroundColor(Color.WHITE).build());
						adapter.add(new MaterialSimpleListItem.Builder(AppUpdateActivity.this).content("\u5e94\u7528\u4fe1\u606f").icon(R.mipmap.info).backgroundColor(Color.WHITE).build());
						
						new MaterialDialog.Builder(AppUpdateActivity.this)
								.adapter(adapter, new MaterialDialog.ListCallback() {
									@Override
									public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
										// which is the entry index in the order added above: 0
										// review, 1 uninstall, 2 app info.
										switch (which) {
											case 0:
												if (applicationItemInfoList != null && applicationItemInfoList.size() > position) {
													// Strips "\n\r" pairs and then lone "\n" from the
													// stored web URL. An empty result falls back to the
													// URL that LocalAppBeanCache holds for the package.
													String webUrl = StringUtil.getEmptyStringIfNull(applicationItemInfoList.get(position).getWebUrl()).replaceAll("\n\r", "").replaceAll("\n", "");
													if (webUrl.length() == 0) {
														webUrl = LocalAppBeanCache.getInstance().getWebUrl(applicationItemInfoList.get(position).getPackageName());
													}
													if (!AppConfig.getInstance().getIsNetConnetion()) {
														Toast.makeText(AppUpdateActivity.this, "\u7f51\u7edc\u4e0d\u53ef\u7528", Toast.LENGTH_LONG).show();
													}
													else if (webUrl.length() == 0) {
														Toast.makeText(AppUpdateActivity.this, "\u5e94\u7528\u672a\u6536\u5f55,\u4e0d\u80fd\u8bc4\u8bba", Toast.LENGTH_LONG).show();
													}
													else {
														Item item = new Item();
														item.setID(webUrl.substring(webUrl.indexOf("id=") + 3));
														item.setPackageName(applicationItemInfoList.get(position).getPackageName());
														item.setName(applicationItemInfoList.get(position).getName() + " v" + applicationItemInfoList.get(position).getVersion());
														// The type comes from the first of "game", "soft",
														// "app" found anywhere in the URL, in that order. A
														// URL containing both "game" and "app" gets "game";
														// a URL with none leaves the type unset.
														if (webUrl.indexOf("game") != -1) {
															item.setAppType("game");
														}
														else if (webUrl.indexOf("soft") != -1) {
															item.setAppType("soft");
														}
														else if (webUrl.indexOf("app") != -1) {
															item.setAppType("app");
														}
														// Only the review path sets index 1 before opening
														// the detail screen; the plain row click in
														// onItemClick leaves it unset.
														item.setIndex(1);
														Tools.jumpDetail(AppUpdateActivity.this, item);
													}
												}
												else {
													// stale position: leave the dialog open
													return;
												}
												break;
											case 1:
												// Reads the chosen entry back from the dialog's
												// adapter so its text can be checked against the
												// uninstall text.
												MaterialSimpleListItem tempItem = (MaterialSimpleListItem) dialog.getListView().getAdapter().getItem(which);
												if (tempItem.getContent().equals("\u5378\u8f7d")) {
													String pName = applicationItemInfoList.get(position).getPackageName();
													// A "package:" URI with ACTION_DELETE hands the
													// removal to the system uninstaller; the row stays
													// until a later reload.
													Uri packageURI = Uri.parse("package:" + pName);
													Intent intent = new Intent(Intent.ACTION_DELETE, packageURI);
													startActivity(intent);
												}
												break;
											case 2:
												showInstalledAppDetails(AppUpdateActivity.this, applicationItemInfoList.get(position).getPackageName());
												break;
										}
										// Reached after every handled entry; only the
										// stale-position branch above returns without dismissing.
										dialog.dismiss();
									}
								})
								.theme(Theme.LIGHT)
								.show();
						
					}
					return true;
				}
			});
			// When the activity is embedded in a parent activity, the parent is handed to the load
			// task as its context.
			Context c = null;
			if (getParent() != null)
			{
				c = getParent();
			}
			else
			{
				c = this;
			}
			// The load starts only after all listeners are set, and the update notification is
			// cleared at the same time.
			AsyncClass async = new AsyncClass(c);
			async.execute();
			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			notificationManager.cancel(EventItem.NOTIFY_APP_UPDATE);
		}
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		// Re-reads the ignored names on every resume, so changes made by other screens while this
		// one was paused are used by the next ignore or restore.
		overpassPackageNames = AppConfig.getInstance().getOverPassPackageName();
	}
	/**
	 * Puts the row count in the title; a null or empty list gives the plain title.
	 */
	private void calCount()
	{
		if (applicationItemInfoList != null && applicationItemInfoList.size() > 0)
		{
			setTitle("\u53ef\u66f4\u65b0:" + applicationItemInfoList.size());
		}
		else
		{
			setTitle("\u53ef\u66f4\u65b0");
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The size check drops clicks on positions that no longer exist after rows were removed.
		if (applicationItemInfoList != null && applicationItemInfoList.size() > position)
		{
			if (isEditbleMode)
			{
				// In edit mode the checkbox of the clicked row is set directly, with no full list
				// refresh, and the action-mode title then shows the new selected count.
				boolean checked = !applicationItemInfoList.get(position).isSelected();
				CheckBox box = (CheckBox) view.findViewById(R.id.checkbox);
				box.setChecked(checked);
				applicationItemInfoList.get(position).setSelected(checked);
				setActionModeTitle();
			}
			else
			{
				// URL cleaning, cache fallback and type choice match the review entry of the
				// long-press menu.
				String webUrl = StringUtil.getEmptyStringIfNull(applicationItemInfoList.get(position).getWebUrl()).replaceAll("\n\r", "").replaceAll("\n", "");
				if (webUrl.length() == 0)
				{
					webUrl = LocalAppBeanCache.getInstance().getWebUrl(applicationItemInfoList.get(position).getPackageName());
				}
				if (!AppConfig.getInstance().getIsNetConnetion())
				{
					Toast.makeText(this, "\u7f51\u7edc\u4e0d\u53ef\u7528", Toast.LENGTH_LONG).show();
				}
				else if (webUrl.length() == 0)
				{
					Toast.makeText(this, "\u5e94\u7528\u672a\u6536\u5f55,\u4e0d\u80fd\u67e5\u770b\u8be6\u7ec6\u4fe1\u606f", Toast.LENGTH_LONG).show();
				}
				else
				{
					Item item = new Item();
					item.setID(webUrl.substring(webUrl.indexOf("id=") + 3));
					item.setPackageName(applicationItemInfoList.get(position).getPackageName());
					item.setName(applicationItemInfoList.get(position).getName() + " v" + applicationItemInfoList.get(position).getVersion());
					if (webUrl.indexOf("game") != -1)
					{
						item.setAppType("game");
					}
					else if (webUrl.indexOf("soft") != -1)
					{
						item.setAppType("soft");
					}
					else if (webUrl.indexOf("app") != -1)
					{
						item.setAppType("app");
					}
					Tools.jumpDetail(this, item);
				}
			}
		}
	}
	/**
	 * Loads the update list off the main thread while undefindedView is shown, then installs the
	 * list and the adapter on the main thread.
	 */
	class AsyncClass extends AsyncTask<Object, Object, ApplicationItemAdapter>
	{
		private Context	context;
		private List<ApplicationItemInfo>	loadedList;
		public AsyncClass(Context c)
		{
			context = c;
		}
		@Override
		protected void onPreExecute()
		{
			if (undefindedView != null)
			{
				undefindedView.setVisibility(View.VISIBLE);
			}
		}
		@Override
		protected ApplicationItemAdapter doInBackground(Object... params)
		{
			try
			{
				// A sorted copy of the cache's list is built on the worker thread; onPostExecute
				// points the field at it on the main thread, where the adapter reads the field,
				// so the shown list never changes under the ListView.
				List<ApplicationItemInfo> applicationUpdateItemInfoList = new ArrayList<ApplicationItemInfo>(LocalAppCache.getInstance().getLocalApplicationInfo(getApplicationContext(), MSGInfo.APP_UPDATE));
				Collections.sort(applicationUpdateItemInfoList, myComparator);
				loadedList = applicationUpdateItemInfoList;
				// The adapter may be created here on the worker thread. Its constructor builds
				// keys from the list the field still holds, and onPostExecute rebuilds them once
				// the new list is in place.
				if (itemAdapter == null)
				{
					itemAdapter = new ApplicationItemAdapter(getBaseContext());
				}
				// Tells the main screen through EB to recount.
				EB.getInstance().send(EventItem.MAIN_OBJECT, EventItem.COUNT);
			}
			catch (Exception e)
			{}
			return itemAdapter;
		}
		@Override
		protected void onPostExecute(ApplicationItemAdapter result)
		{
			// listView is null after onDestroy; a load that finishes then is dropped.
			if (listView != null)
			{
				if (loadedList != null)
				{
					applicationItemInfoList = loadedList;
				}
				// Each load rebuilds the section keys for the new list, then the first one attaches
				// the adapter and later ones notify, so headers match the new list.
				if (listView != null && listView.getAdapter() == null)
				{
					if (itemAdapter != null)
					{
						itemAdapter.getSectionLetters();
						listView.setAdapter(itemAdapter);
					}
				}
				else
				{
					if (itemAdapter != null)
					{
						itemAdapter.getSectionLetters();
						itemAdapter.notifyDataSetChanged();
					}
				}
				calCount();
				// The handler reads the count from arg1 to set the title and the side-bar
				// visibility.
				Tools.sendMessage(appUpdateHandler, MSGInfo.UPDATE_COUNT, LocalAppCache.getInstance().getAppUpdateCount());
				if (undefindedView != null)
				{
					undefindedView.setVisibility(View.GONE);
				}
			}
		}
	}
	/**
	 * Caches the header's text view on recycled header views.
	 */
	class HeaderViewHolder
	{
		TextView	text;
	}
	/**
	 * Supplies row views, sticky headers and a letter index from applicationItemInfoList and
	 * mSectionLetters, which are parallel arrays by position.
	 */
	@SuppressWarnings("deprecation")
	public class ApplicationItemAdapter extends BaseAdapter implements StickyListHeadersAdapter,
			SectionIndexer
	{
		private LayoutInflater	layoutInflater;
		public ApplicationItemAdapter(Context context)
		{
			layoutInflater = LayoutInflater.from(context);
			getSectionLetters();
		}
		private String[]	mSectionLetters;
		/**
		 * Builds one key per row. The first character is the header id (getHeaderId) and the rest
		 * is the header text (getHeaderView). Rows share a header only while their keys' first
		 * characters are equal and adjacent, which relies on the comparator having sorted the list
		 * to match the mode.
		 */
		private void getSectionLetters()
		{
			if (applicationItemInfoList != null)
			{
				mSectionLetters = null;
				mSectionLetters = new String[applicationItemInfoList.size()];
				if (AppConfig.getInstance().getUpdate_sort() == MSGInfo.Sort_Name)
				{
					for (int i = 0; i < applicationItemInfoList.size(); i++)
					{
						if (applicationItemInfoList.get(i) == null)
						{
							// A null row gets the key "#" in name mode.
							mSectionLetters[i] = "#";
						}
						else
						{
							// The first sort letter is written twice, so that letter is both the
							// id and the shown text: sort letters "Bxyz" give "BB", id 'B' and
							// header "B".
							mSectionLetters[i] = applicationItemInfoList.get(i).getSortLetters().substring(0, 1) + applicationItemInfoList.get(i).getSortLetters().substring(0, 1);
						}
					}
				}
				else if (AppConfig.getInstance().getUpdate_sort() == MSGInfo.Sort_Time)
				{
					for (int i = 0; i < applicationItemInfoList.size(); i++)
					{
						if (applicationItemInfoList.get(i) == null)
						{
							mSectionLetters[i] = "f\u4e00\u5e74\u524d";
						}
						else
						{
							// Age is the current time minus the parsed update date. getTime
							// returns 0 when parsing fails, and then the age is forced to 0.
							long time = System.currentTimeMillis() - getTime(applicationItemInfoList.get(i).getUpdateFileDate());
							if (getTime(applicationItemInfoList.get(i).getUpdateFileDate()) == 0)
							{
								time = 0;
							}
							// An age of 0 or less (an unparsed or future date) goes to bucket 'a'.
							// Otherwise whole days are counted by integer division: 36 hours is 1
							// day and gives 'b', 5 days gives 'c', 20 days 'd', 200 days 'e' and
							// 400 days 'f'. The leading letters a to f keep the header ids in that
							// order.
							if (time <= 0)
							{
								mSectionLetters[i] = "a\u672a\u77e5";
							}
							else if (time / (24 * 60 * 60 * 1000) <= 1)
							{
								mSectionLetters[i] = "b\u4e00\u5929\u5185";
							}
							else if (time / (24 * 60 * 60 * 1000) <= 7)
							{
								mSectionLetters[i] = "c\u4e00\u5468\u5185";
							}
							else if (time / (24 * 60 * 60 * 1000) <= 30)
							{
								mSectionLetters[i] = "d\u4e00\u4e2a\u6708\u5185";
							}
							else if (time / (24 * 60 * 60 * 1000) <= 360)
							{
								mSectionLetters[i] = "e\u4e00\u5e74\u5185";
							}
							else
							{
								mSectionLetters[i] = "f\u4e00\u5e74\u524d";
							}
						}
					}
				}
				else if (AppConfig.getInstance().getUpdate_sort() == MSGInfo.Sort_Size)
				{
					for (int i = 0; i < applicationItemInfoList.size(); i++)
					{
						if (applicationItemInfoList.get(i) == null)
						{
							mSectionLetters[i] = "a\u66f4\u65b0\u53050~10m";
						}
						else
						{
							// The numeric update size is used only when the last-size text
							// contains "M". Thresholds are 10,000,000, 30,000,000 and 50,000,000:
							// for example 25,000,000 falls in 'b' and 60,000,000 in 'd'. Texts
							// without "M" go to 'a'.
							if (applicationItemInfoList.get(i).getLastSize().contains("M"))
							{
								int intValue = applicationItemInfoList.get(i).getUpdateFileSize();
								if (intValue < 10000000)
								{
									mSectionLetters[i] = "a\u66f4\u65b0\u53050~10m";
								}
								else if (intValue < 30000000)
								{
									mSectionLetters[i] = "b\u66f4\u65b0\u530510~30m";
								}
								else if (intValue < 50000000)
								{
									mSectionLetters[i] = "c\u66f4\u65b0\u530530~50m";
								}
								else
								{
									mSectionLetters[i] = "d\u66f4\u65b0\u5305\u5927\u4e8e50m";
								}
							}
							else
							{
								mSectionLetters[i] = "a\u66f4\u65b0\u53050~10m";
							}
						}
					}
				}
			}
		}
		@Override
		public int getCount()
		{
			// Reads the field directly, so the count changes as soon as a new list is swapped in;
			// every swap must be followed by notifyDataSetChanged.
			return applicationItemInfoList.size();
		}
		@Override
		public Object getItem(int position)
		{
			return applicationItemInfoList.get(position);
		}
		@Override
		public long getItemId(int position)
		{
			return position;
		}
		@Override
		public View getView(final int position, View view, ViewGroup viewGroup)
		{
			final ViewHolder viewHolder;
			// Inflates the row once and keeps its child views in a ViewHolder tag, so recycled
			// rows skip findViewById.
			if (view == null)
			{
				view = layoutInflater.inflate(R.layout.update_item, null);
				viewHolder = new ViewHolder();
				viewHolder.icon = (ImageView) view.findViewById(R.id.icon);
				viewHolder.name = (TextView) view.findViewById(R.id.name);
				viewHolder.middle = (TextView) view.findViewById(R.id.middle);
				viewHolder.down1 = (TextView) view.findViewById(R.id.down_1);
				viewHolder.down2 = (TextView) view.findViewById(R.id.down_2);
				viewHolder.down3 = (TextView) view.findViewById(R.id.down_3);
				viewHolder.down4 = (TextView) view.findViewById(R.id.down_4);
				viewHolder.button = (TextView) view.findViewById(R.id.button);
				viewHolder.checkbox = (AppCompatCheckBox) view.findViewById(R.id.checkbox);
				viewHolder.extra = (ViewGroup) view.findViewById(R.id.extra);
				viewHolder.inner = (ViewGroup) view.findViewById(R.id.inner);
				viewHolder.tv1 = (TextView) view.findViewById(R.id.tv1);
				viewHolder.tv2 = (TextView) view.findViewById(R.id.tv2);
				viewHolder.ignore = (TextView) view.findViewById(R.id.ignore);
				viewHolder.iv = (ImageView) view.findViewById(R.id.iv);
				view.setTag(viewHolder);
			}
			else
			{
				viewHolder = (ViewHolder) view.getTag();
			}
			// Outside edit mode the skin-colored update button shows. In edit mode the tinted
			// checkbox shows, with the row's current selection.
			if (!isEditbleMode)
			{
				viewHolder.button.setTextColor(SkinManager.getManager().getColor());
				viewHolder.button.setVisibility(View.VISIBLE);
				viewHolder.checkbox.setVisibility(View.GONE);
			}
			else
			{
				viewHolder.checkbox.setSupportButtonTintList(SkinManager.getManager().getPressStateList());
				viewHolder.button.setVisibility(View.GONE);
				viewHolder.checkbox.setVisibility(View.VISIBLE);
				viewHolder.checkbox.setChecked(applicationItemInfoList.get(position).isSelected());
			}
			// The listener is set on every bind so the captured position matches the row now
			// shown. Online, the file URL is cleaned like the web URL, turned into a download
			// path, and passed to DownLoadUtils together with the button view.
			viewHolder.button.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (applicationItemInfoList != null && applicationItemInfoList.size() > position)
					{
						if (AppConfig.getInstance().getIsNetConnetion()) {
							String path = StringUtil.getUserDownPath(applicationItemInfoList.get(position).getFileUrl().replaceAll("\n\r", "").replaceAll("\n", ""));
							DownLoadUtils utils = DownLoadUtils.getInstance(AppUpdateActivity.this);
							utils.prepareDownload(path, v);
						} else {
							Toast.makeText(v.getContext(), "\u7f51\u7edc\u9519\u8bef\uff0c\u8bf7\u68c0\u67e5", Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
			viewHolder.icon.setImageDrawable(applicationItemInfoList.get(position).getIcon());
			viewHolder.name.setText(applicationItemInfoList.get(position).getName().trim());
			viewHolder.middle.setText(applicationItemInfoList.get(position).getVersion() + " -> " + applicationItemInfoList.get(position).getLastVersion());
			// down1 shows the saved size only when getSaveVisable is VISIBLE; down2 always shows
			// the latest size.
			if (applicationItemInfoList.get(position).getSaveVisable() == View.VISIBLE)
			{
				viewHolder.down1.setText(applicationItemInfoList.get(position).getSaveSize());
				viewHolder.down1.setVisibility(View.VISIBLE);
				viewHolder.down2.setText(applicationItemInfoList.get(position).getLastSize());
			}
			else
			{
				viewHolder.down1.setVisibility(View.GONE);
				viewHolder.down2.setText(applicationItemInfoList.get(position).getLastSize());
			}
			final String log = applicationItemInfoList.get(position).getLog();
			// A short log goes to tv1. A log flagged isLogMore goes to tv2 inside the expandable
			// inner group.
			if (applicationItemInfoList.get(position).isLogMore() == false)
			{
				viewHolder.tv1.setText(log);
				viewHolder.inner.setVisibility(View.GONE);
				viewHolder.tv1.setVisibility(View.VISIBLE);
			}
			else
			{
				viewHolder.tv2.setText(log);
				viewHolder.inner.setVisibility(View.VISIBLE);
				viewHolder.tv1.setVisibility(View.GONE);
			}
			// The iv tag holds the expand state, "shrink" for two lines and "extra" for up to 999.
			// The tag lives on the view, so a recycled view keeps the state it last had, and a
			// fresh view with no tag starts collapsed.
			if (viewHolder.iv.getTag() != null && !viewHolder.iv.getTag().equals("shrink"))
			{
				viewHolder.iv.setImageResource(R.mipmap.gray_142_up);
				viewHolder.tv2.setMaxLines(999);
			}
			else
			{
				viewHolder.iv.setTag("shrink");
				viewHolder.iv.setImageResource(R.mipmap.gray_142_down);
				viewHolder.tv2.setMaxLines(2);
			}
			final ViewHolder holder = viewHolder;
			// The toggle works only while the expandable log group is visible; it flips the tag,
			// the line limit and the arrow together.
			viewHolder.extra.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (holder.inner.getVisibility() == View.VISIBLE)
					{
						if (holder.iv.getTag().equals("shrink"))
						{
							holder.iv.setTag("extra");
							holder.tv2.setMaxLines(999);
							holder.iv.setImageResource(R.mipmap.gray_142_up);
						}
						else
						{
							holder.iv.setTag("shrink");
							holder.tv2.setMaxLines(2);
							holder.iv.setImageResource(R.mipmap.gray_142_down);
						}
					}
				}
			});
			// Ignores one row. If the package is not yet in the ignored string, it is appended and
			// recorded as an OverPassInfo. The row is then removed, the counts and the main screen
			// are updated, and the new string is persisted.
			viewHolder.ignore.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (AppConfig.getInstance().getOverPassPackagelist() == null)
					{
						overpassinfolist = new ArrayList<OverPassInfo>();
					}
					else
					{
						overpassinfolist = AppConfig.getInstance().getOverPassPackagelist();
					}
					if (applicationItemInfoList != null && applicationItemInfoList.size() > position)
					{
						ApplicationItemInfo info = applicationItemInfoList.get(position);
						overpassPackageNames = AppConfig.getInstance().getOverPassPackageName();
						// Skips names already ignored, so neither the string nor the OverPassInfo
						// list gets a duplicate.
						if (overpassPackageNames.indexOf(info.getPackageName() + "|") == -1)
						{
							overpassinfo = new OverPassInfo();
							overpassinfo.setPackagename(info.getPackageName());
							overpassinfo.setAppname(info.getName());
							overpassinfo.setAppversion(info.getVersion());
							overpassPackageNames = overpassPackageNames + info.getPackageName() + "|";
							overpassinfolist.add(overpassinfo);
						}
						if (applicationItemInfoList.contains(info))
						{
							applicationItemInfoList.remove(info);
						}
						// Stores the new count in the cache. The message sent through AllHandler
						// reaches this activity's handler while it is registered; with no list
						// attached, that handler keeps the current list and only rebuilds keys and
						// notifies.
						LocalAppCache.getInstance().setAppUpdateCount(applicationItemInfoList.size());
						if (AllHandler.getInstance().getAppUpdateHandler() != null)
						{
							Tools.sendMessage(AllHandler.getInstance().getAppUpdateHandler(), MSGInfo.NOTIFY_DATA_SET_CHANGED);
						}
						EB.getInstance().send(EventItem.MAIN_OBJECT, EventItem.COUNT);
						Tools.sendMessage(appUpdateHandler, MSGInfo.UPDATE_COUNT, applicationItemInfoList.size());
						if (settings == null)
						{
							settings = getSharedPreferences("cn.com.zennerio.market_preferences", MODE_PRIVATE);
						}
						// commit writes the preference synchronously before AppConfig and the
						// cache are updated.
						editor = settings.edit();
						editor.putString("overpass_packagename", overpassPackageNames);
						editor.commit();
						AppConfig.getInstance().setOverPassPackageName(overpassPackageNames);
						// Clearing the update cache makes the next load recompute the list without
						// the newly ignored package.
						LocalAppCache.getInstance().clearUpdateCache();
						AppConfig.getInstance().setOverPassPackagelist(overpassinfolist);
					}
				}
			});
			// isUpdateDateColor picks which of two text views shows the update text; the other is
			// hidden.
			if (applicationItemInfoList.get(position).isUpdateDateColor())
			{
				viewHolder.down3.setVisibility(View.GONE);
				viewHolder.down4.setVisibility(View.VISIBLE);
				viewHolder.down4.setText(applicationItemInfoList.get(position).getUpdateText());
			}
			else
			{
				viewHolder.down4.setVisibility(View.GONE);
				viewHolder.down3.setVisibility(View.VISIBLE);
				viewHolder.down3.setText(applicationItemInfoList.get(position).getUpdateText());
			}
			return view;
		}
		private class ViewHolder
		{
			ImageView			icon, iv;
			TextView			name;
			TextView			middle;
			TextView			down1;
			TextView			down2;
			TextView			down3;
			TextView			down4;
			TextView			button;
			AppCompatCheckBox	checkbox;
			ViewGroup			extra;
			ViewGroup			inner;
			TextView			tv1;
			TextView			tv2;
			TextView			ignore;
		}
		/**
		 * Removes a row by index only when the index is below the list size, then refreshes the
		 * list.
		 */
		public void remove(int position)
		{
			if (position < applicationItemInfoList.size())
			{
				applicationItemInfoList.remove(position);
				notifyDataSetChanged();
			}
		}
		@Override
		public int getPositionForSection(int section)
		{
			for (int i = 0; i < getCount(); i++)
			{
				String sortStr = applicationItemInfoList.get(i).getSortLetters();
				char firstChar = sortStr.toUpperCase().charAt(0);
				if (firstChar == section)
				{
					return i;
				}
			}
			return -1;
		}

		@Override
		public int getSectionForPosition(int position) {
			// Returns the character code of the row's first sort letter, without upper-casing.
			return applicationItemInfoList.get(position).getSortLetters().charAt(0);
		}
		@Override
		public Object[] getSections()
		{
			// Returns the per-row key array, one entry per row rather than one per distinct
			// section.
			return mSectionLetters;
		}
		@Override
		public View getHeaderView(int position, View convertView, ViewGroup parent)
		{
			final HeaderViewHolder holder;
			if (convertView == null)
			{
				holder = new HeaderViewHolder();
				convertView = layoutInflater.inflate(R.layout.header, parent, false);
				holder.text = (TextView) convertView.findViewById(R.id.text);
				convertView.setTag(holder);
			}
			else
			{
				holder = (HeaderViewHolder) convertView.getTag();
			}
			String headerChar = "";
			// The header text is the key minus its first character ("b" + label gives the label).
			// A missing or empty key shows a blank header.
			if (mSectionLetters != null && mSectionLetters.length > position)
			{
				if (mSectionLetters[position].length() > 0)
				{
					headerChar = mSectionLetters[position].substring(1);
				}
			}
			holder.text.setText(headerChar);
			return convertView;
		}
		@Override
		public long getHeaderId(int position)
		{
			// The id is the key's first character, so neighbouring rows with the same leading
			// character share one header. It is 0 when no key exists for the position.
			if (mSectionLetters != null && mSectionLetters.length > 0 && mSectionLetters.length > position && mSectionLetters[position] != null)
			{
				return mSectionLetters[position].charAt(0);
			}
			return 0;
		}
	}
	/**
	 * Created on the main thread with the activity, so every case runs there and may touch views
	 * and the shared list directly.
	 */
	public class AppUpdateHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case MSGInfo.REFRESH:
				{
					// reload the list while keeping the current selection
					ArrayList<String> selectedItem = new ArrayList<String>();
					// Selection is remembered by package name because the reload below yields new
					// objects.
					for (ApplicationItemInfo info : applicationItemInfoList)
					{
						if (info.isSelected())
						{
							selectedItem.add(info.getPackageName());
						}
					}
					applicationItemInfoList = new ArrayList<ApplicationItemInfo>();
					List<ApplicationItemInfo> reloadedList = LocalAppCache.getInstance().getLocalApplicationInfo(AppUpdateActivity.this, MSGInfo.APP_UPDATE);
					Collections.sort(reloadedList, myComparator);
					applicationItemInfoList.addAll(reloadedList);
					// Restores the remembered selections on the matching packages of the reloaded
					// list.
					for (ApplicationItemInfo info : applicationItemInfoList)
					{
						if (selectedItem.contains(info.getPackageName()))
						{
							info.setSelected(true);
						}
					}
					Tools.sendMessage(appUpdateHandler, MSGInfo.UPDATE_COUNT, LocalAppCache.getInstance().getAppUpdateCount());
					EB.getInstance().send(EventItem.MAIN_OBJECT, EventItem.COUNT);
					if (itemAdapter != null)
					{
						itemAdapter.getSectionLetters();
						itemAdapter.notifyDataSetChanged();
					}
					break;
				}
				case 8:
					// Clears the update cache and rebuilds the list off the main thread. Message
					// 55 then puts the new list in place and refreshes the adapter and title on
					// this handler.
					LocalAppCache.getInstance().clearUpdateCache();
					AppConfig.getInstance().getExecutorService().execute(new Runnable()
					{
						@Override
						public void run()
						{
							List<ApplicationItemInfo> applicationUpdateItemInfoList = new ArrayList<ApplicationItemInfo>(LocalAppCache.getInstance().getLocalApplicationInfo(getApplicationContext(), MSGInfo.APP_UPDATE));
							Collections.sort(applicationUpdateItemInfoList, myComparator);
							// Creates the adapter if none exists yet. The rebuilt list travels as
							// the message object, so the field is replaced only on the main
							// thread.
							if (itemAdapter == null)
							{
								itemAdapter = new ApplicationItemAdapter(getBaseContext());
							}
							EB.getInstance().send(EventItem.MAIN_OBJECT, EventItem.COUNT);
							Tools.sendMessage(appUpdateHandler, MSGInfo.NOTIFY_DATA_SET_CHANGED, applicationUpdateItemInfoList);
							Tools.sendMessage(appUpdateHandler, MSGInfo.UPDATE_COUNT, LocalAppCache.getInstance().getAppUpdateCount());
						}
					});

					break;
				// Takes the list rebuilt by message 8 when one comes with it, rebuilds the sections
				// before notifying, then puts the count in the title; an empty list shows the plain
				// title.
				case MSGInfo.NOTIFY_DATA_SET_CHANGED:
					if (msg.obj != null)
					{
						applicationItemInfoList = (List<ApplicationItemInfo>) msg.obj;
					}
					if (itemAdapter != null)
					{
						itemAdapter.getSectionLetters();
						itemAdapter.notifyDataSetChanged();
						// The title uses the adapter's count, which reads the list just swapped
						// in.
						if (itemAdapter.getCount() == 0)
						{
							setTitle("\u53ef\u66f4\u65b0");
						}
						else
						{
							setTitle("\u53ef\u66f4\u65b0:" + itemAdapter.getCount());
						}
					}
					break;
				// Reloads from the cache and sorts with the comparator under the newly stored sort
				// value, replacing the list. The side bar shows only in name mode with at least
				// one row.
				case MSGInfo.SORT:
					applicationItemInfoList = new ArrayList<ApplicationItemInfo>();
					List<ApplicationItemInfo> applicationUpdateItemInfoList = LocalAppCache.getInstance().getLocalApplicationInfo(AppUpdateActivity.this, MSGInfo.APP_UPDATE);
					Collections.sort(applicationUpdateItemInfoList, myComparator);
					applicationItemInfoList.addAll(applicationUpdateItemInfoList);
					if (AppConfig.getInstance().getUpdate_sort() == MSGInfo.Sort_Name && applicationItemInfoList.size() > 0)
					{
						sideBar.setVisibility(View.VISIBLE);
					}
					else
					{
						sideBar.setVisibility(View.GONE);
					}
					if (itemAdapter != null)
					{
						itemAdapter.getSectionLetters();
						itemAdapter.notifyDataSetChanged();
					}
					else
					{
						// If a sort arrives before the first load has produced an adapter, one is
						// created and attached here.
						itemAdapter = new ApplicationItemAdapter(getBaseContext());
						listView.setAdapter(itemAdapter);
					}
					break;
				case MSGInfo.UPDATE_COUNT:
					// arg1 carries the count. Zero gives the plain title and hides the side bar;
					// the side bar is shown only in name mode.
					setTitle(msg.arg1 > 0 ? "\u53ef\u66f4\u65b0:" + msg.arg1 : "\u53ef\u66f4\u65b0");
					sideBar.setVisibility(AppConfig.getInstance().getUpdate_sort() == MSGInfo.Sort_Name && msg.arg1 > 0 ? View.VISIBLE : View.GONE);
					break;
				case MSGInfo.Skin_CHANGED_NOTIFY_DATA:
					// Rebinding the rows makes getView apply the new skin colors to buttons and
					// checkboxes.
					if (itemAdapter != null)
					{
						itemAdapter.getSectionLetters();
						itemAdapter.notifyDataSetChanged();
					}
					break;
				case 11:
					// Starts the load only if onCreate ran offline; the flag is cleared first, so
					// later messages do not start another load.
					if (netFail)
					{
						netFail = false;
						Context c = null;
						if (getParent() != null)
						{
							c = getParent();
						} else {
							c = AppUpdateActivity.this;
						}
						AsyncClass async = new AsyncClass(c);
						async.execute();
					}
					break;
			}
		}
	}
	/**
	 * @function 显示系统自带的安装包信息设置窗口
	 */
	private void showInstalledAppDetails(Context context, String packageName)
	{
		// From Gingerbread on, opens the system app-details screen with a "package" URI. Older
		// releases target the settings component explicitly with an extra whose key depends on the
		// level: "pkg" on Froyo and the longer key below it.
		Intent intent = new Intent();
		final int apiLevel = Build.VERSION.SDK_INT;
		if (apiLevel >= Build.VERSION_CODES.GINGERBREAD)
		{
			intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
			Uri uri = Uri.fromParts(SCHEME, packageName, null);
			intent.setData(uri);
		}
		else
		{
			final String appPkgName = (apiLevel == Build.VERSION_CODES.FROYO ? APP_PKG_NAME_22 : APP_PKG_NAME_21);
			intent.setAction(Intent.ACTION_VIEW);
			intent.setClassName(APP_DETAILS_PACKAGE_NAME, APP_DETAILS_CLASS_NAME);
			intent.putExtra(appPkgName, packageName);
		}
		context.startActivity(intent);
	}
	private long getTime(String content)
	{
		// Parses text in the pattern "yyyy-MM-dd HH:mm". A parse failure is printed and returns 0,
		// which the time sort places in the unknown bucket.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		long millionSeconds = 0;
		try
		{
			millionSeconds = sdf.parse(content).getTime();
		} catch (ParseException e)
		{
			e.printStackTrace();
		}
		return millionSeconds;
	}
	public void sort(int sort_value)
	{
		// The choice is persisted and set in AppConfig before SORT is sent, because the handler
		// and getSectionLetters read the mode from AppConfig.
		SharedPreferencesUtils.getInstance(getApplicationContext()).putExtra("update_sort", sort_value);
		AppConfig.getInstance().setUpdate_sort(sort_value);
		Tools.sendMessage(appUpdateHandler, MSGInfo.SORT);
		setMenuItemChck();
	}
	/**
	 * Initialize the contents of the Activity's standard options menu. You should place your menu items in to <var>menu</var>.
	 * @return You must return true for the menu to be displayed; if you return false it will not be shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.sort, menu);
		// The three sort items are kept so setMenuItemChck can move the check mark later.
		nameMenuItem = menu.findItem(R.id.title);
		timeMenuItem = menu.findItem(R.id.time);
		sizeMenuItem = menu.findItem(R.id.size);
		setMenuItemChck();
		return true;
	}
	private void setMenuItemChck()
	{
		// Only the active sort's item is made checkable and checked; the other two become
		// uncheckable, so exactly one shows a mark when the value matches a case.
		switch (AppConfig.getInstance().getUpdate_sort())
		{
			case MSGInfo.Sort_Name:
				nameMenuItem.setCheckable(true);
				nameMenuItem.setChecked(true);
				timeMenuItem.setCheckable(false);
				sizeMenuItem.setCheckable(false);
				break;
			case MSGInfo.Sort_Time:
				timeMenuItem.setCheckable(true);
				timeMenuItem.setChecked(true);
				nameMenuItem.setCheckable(false);
				sizeMenuItem.setCheckable(false);
				break;
			case MSGInfo.Sort_Size:
				sizeMenuItem.setCheckable(true);
				sizeMenuItem.setChecked(true);
				timeMenuItem.setCheckable(false);
				nameMenuItem.setCheckable(false);
				break;
		}
	}
	/**
	 * This hook is called whenever an item in your options menu is selected. The default implementation simply returns false to have the normal processing happen (calling the item's Runnable or sending a message to
	 * its Handler as appropriate). You can use this method for any items for which you would like to do processing without those other facilities.
	 * @param item The menu item that was selected.
	 * @return boolean Return false to allow normal menu processing to proceed, true to consume it here.
	 * @see #onCreateOptionsMenu
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		switch (id)
		{
			case R.id.title:
				sort(MSGInfo.Sort_Name);
				break;
			case R.id.download:
				startActivity(new Intent(getBaseContext(), DownloadStateActivity.class));
				break;
			case R.id.search:
				startActivity(new Intent(getBaseContext(), Search.class));
				break;
			case R.id.time:
				sort(MSGInfo.Sort_Time);
				break;
			case R.id.edit:

				if (applicationItemInfoList != null && applicationItemInfoList.size() >= 0)
				{
					// The callback is created once and reused for every later edit session.
					if (actionModeCallback == null)
					{
						actionModeCallback = new ActionMode.Callback()
						{
							@Override
							public boolean onCreateActionMode(ActionMode mode, Menu menu)
							{
								Tools.print("onCreateActionMode");
								mode.getMenuInflater().inflate(R.menu.appupdate, menu);
								menu.findItem(R.id.ignore).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
								menu.findItem(R.id.watch_overpass).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
								menu.findItem(R.id.update).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
								menu.findItem(R.id.all_selecte).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
								return true;
							}
							@Override
							public boolean onPrepareActionMode(ActionMode mode, Menu menu)
							{
								// Entering edit mode is recorded here, and the mode is stored for
								// the title updates. Refreshing the list swaps the buttons for
								// checkboxes.
								isEditbleMode = true;
								actionMode = mode;
								notifyListview();
								return true;
							}
							@Override
							public boolean onActionItemClicked(ActionMode mode, MenuItem item)
							{
								switch (item.getItemId())
								{
									case R.id.update:
										updateSeletedApp();
										break;
									case R.id.ignore:
										ignoreApp();
										break;
									case R.id.watch_overpass:
										watchOverPassUpdateApp();
										break;
									case R.id.all_selecte:
										// Each press flips between selecting all rows and clearing
										// them.
										isAllSelcted = !isAllSelcted;
										allChoose(isAllSelcted);
										break;
								}
								return false;
							}
							@Override
							public void onDestroyActionMode(ActionMode mode)
							{
								// Leaving edit mode clears every selection and refreshes the rows,
								// so the next session starts with nothing checked.
								isEditbleMode = false;
								actionMode = null;
								if (applicationItemInfoList != null)
								{
									for (ApplicationItemInfo info : applicationItemInfoList)
									{
										info.setSelected(false);
									}
								}
								notifyListview();
								isAllSelcted = false;
							}
						};
					}
					startSupportActionMode(actionModeCallback);
				}
				break;
			case R.id.size:
				sort(MSGInfo.Sort_Size);
				break;
		}
		// Every handled item still falls through to the base handler.
		return super.onOptionsItemSelected(item);
	}
	private void allChoose(boolean selected)
	{
		// Sets every row to the same state, then refreshes the rows and the selected count in the
		// title.
		for (ApplicationItemInfo info : applicationItemInfoList)
		{
			info.setSelected(selected);
		}
		notifyListview();
		setActionModeTitle();
	}
	private void setActionModeTitle()
	{
		// A positive count shows "已选中:" followed by the number; zero clears the title.
		int count = getSelectedCount();
		if (count > 0)
		{
			if (actionModeCallback != null && actionMode != null)
			{
				actionMode.setTitle("已选中:" + count);
			}
		}
		else
		{
			actionMode.setTitle("");
		}
	}
	private void notifyListview()
	{
		if (itemAdapter != null)
		{
			// Rebuilds the keys before notifying so headers stay parallel to the current list.
			itemAdapter.getSectionLetters();
			itemAdapter.notifyDataSetChanged();
		}
	}
	private int getSelectedCount()
	{
		int count = 0;
		if (applicationItemInfoList != null)
		{
			for (ApplicationItemInfo info : applicationItemInfoList)
			{
				if (info.isSelected())
				{
					count++;
				}
			}
		}
		return count;
	}
	private void watchOverPassUpdateApp()
	{
		// Reads the shared OverPassInfo list; an empty or missing list shows a toast instead of
		// the dialog.
		overpassinfolist = AppConfig.getInstance().getOverPassPackagelist();
		if (overpassinfolist != null && overpassinfolist.size() > 0)
		{
			String[] tempArray = new String[overpassinfolist.size()];
			for (int i = 0; i < overpassinfolist.size(); i++)
			{
				// Dialog items follow the list order, so selected indices index directly into
				// overpassinfolist.
				tempArray[i] = overpassinfolist.get(i).getAppname();
			}
			new MaterialDialog.Builder(AppUpdateActivity.this)
					.title(R.string.overpassed_app)
					.items(tempArray)
					.itemsCallbackMultiChoice(null,new MaterialDialog.ListCallbackMultiChoice() {
						@Override
						public boolean onSelection(MaterialDialog materialDialog,Integer[] integers,CharSequence[] charSequences) {
							return true;
						}
					})
					.onNeutral(new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(@NonNull MaterialDialog dialog,@NonNull DialogAction which) {
							Tools.print("here 2");
							// When fewer than all entries are checked, all are selected; when all
							// are checked, the selection is cleared.
							if (dialog.getSelectedIndices().length >= 0 && dialog.getSelectedIndices().length < dialog.getListView().getCount()) {
								dialog.selectAllIndicies();
							} else {
								dialog.clearSelectedIndices();
							}
						}
					})
					.onPositive(new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(@NonNull MaterialDialog dialog,@NonNull DialogAction which) {
							Tools.print("here 3");
						}
					})
					.positiveText(R.string.resume)
					.autoDismiss(false)
					.neutralText(R.string.all_selected)
					.onPositive(new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(@NonNull MaterialDialog dialog,@NonNull DialogAction which) {
							// Requires at least one checked entry; none gives a toast and keeps
							// the dialog open.
							if (dialog.getSelectedIndices().length > 0) {
								overpassPackageNames = AppConfig.getInstance().getOverPassPackageName();
								ArrayList<OverPassInfo> tempList = new ArrayList<>();
								// Entries are first collected by index and only removed
								// afterwards, because removing during the loop would shift the
								// indices of later selections.
								for (int i = 0; i < dialog.getSelectedIndices().length; i++) {
									int index = dialog.getSelectedIndices()[i];
									OverPassInfo tempInfo = overpassinfolist.get(index);
									// Removes the name and its '|' from the ignored string; for
									// example "a.b|c.d|" with "a.b" restored becomes "c.d|".
									overpassPackageNames = overpassPackageNames.replace(tempInfo.getPackagename() + "|", "");
									tempList.add(tempInfo);
								}
								AppConfig.getInstance().setOverPassPackageName(overpassPackageNames);
								SharedPreferencesUtils.getInstance(getBaseContext()).putExtra("overpass_packagename", overpassPackageNames);
								for (OverPassInfo overPassInfo : tempList) {
									overpassinfolist.remove(overPassInfo);
								}
								if (tempList != null) {
									tempList.clear();
								}
								AppConfig.getInstance().setOverPassPackagelist(overpassinfolist);
								dialog.dismiss();
								// Message 8 clears the update cache and rebuilds the list, so
								// restored apps appear again.
								Tools.sendMessage(appUpdateHandler, 8);
							} else {
								Toast.makeText(getBaseContext(), "\u8bf7\u9009\u62e9\u9700\u8981\u6062\u590d\u7684\u5e94\u7528", Toast.LENGTH_SHORT).show();
							}
						}
					})
					.theme(Theme.LIGHT)
					.show();
		}
		else
		{
			Toast.makeText(this, "\u6ca1\u6709\u5ffd\u7565\u7684\u5e94\u7528", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Bulk form of the row's ignore button, applied to every checked row in edit mode.
	 */
	private void ignoreApp()
	{
		if (applicationItemInfoList != null)
		{
			if (AppConfig.getInstance().getOverPassPackagelist() == null)
			{
				overpassinfolist = new ArrayList<OverPassInfo>();
			}
			else
			{
				overpassinfolist = AppConfig.getInstance().getOverPassPackagelist();
			}
			ArrayList<ApplicationItemInfo> selectedApps = new ArrayList<ApplicationItemInfo>();
			// Selected rows are collected first so they can be removed afterwards without changing
			// the list while it is being iterated.
			for (ApplicationItemInfo info : applicationItemInfoList)
			{
				if (info != null && info.isSelected())
				{
					selectedApps.add(info);
				}
			}
			if (selectedApps.size() > 0)
			{
				overpassPackageNames = AppConfig.getInstance().getOverPassPackageName();
				final ArrayList<OverPassInfo> overpassInfos = new ArrayList<>();
				for (ApplicationItemInfo info : selectedApps)
				{
					// Only names not yet ignored are appended and given an OverPassInfo; every
					// selected row is removed either way.
					if (overpassPackageNames.indexOf(info.getPackageName() + "|") == -1)
					{
						overpassinfo = new OverPassInfo();
						overpassinfo.setPackagename(info.getPackageName());
						overpassinfo.setAppname(info.getName());
						overpassinfo.setAppversion(info.getVersion());
						overpassPackageNames = overpassPackageNames + info.getPackageName() + "|";
						overpassInfos.add(overpassinfo);
					}
					if (applicationItemInfoList.contains(info))
					{
						applicationItemInfoList.remove(info);
					}
				}
				LocalAppCache.getInstance().setAppUpdateCount(applicationItemInfoList.size());
				if (AllHandler.getInstance().getAppUpdateHandler() != null)
				{
					Tools.sendMessage(AllHandler.getInstance().getAppUpdateHandler(), MSGInfo.NOTIFY_DATA_SET_CHANGED);
				}
				EB.getInstance().send(EventItem.MAIN_OBJECT, EventItem.COUNT);
				Tools.sendMessage(appUpdateHandler, MSGInfo.UPDATE_COUNT, applicationItemInfoList.size());
				if (settings == null)
				{
					settings = getSharedPreferences("cn.com.zennerio.market_preferences", MODE_PRIVATE);
				}
				editor = settings.edit();
				editor.putString("overpass_packagename", overpassPackageNames);
				editor.commit();
				AppConfig.getInstance().setOverPassPackageName(overpassPackageNames);
				LocalAppCache.getInstance().clearUpdateCache();
				// New entries are appended to the shared list only after the string has been
				// persisted, then the list is stored back in AppConfig.
				overpassinfolist.addAll(overpassInfos);
				AppConfig.getInstance().setOverPassPackagelist(overpassinfolist);
			}
			else
			{
				Toast.makeText(this, "\u8bf7\u9009\u62e9\u9700\u8981\u5ffd\u7565\u7684\u5e94\u7528", Toast.LENGTH_SHORT).show();
			}
		}
	}
	private void updateSeletedApp()
	{
		if (applicationItemInfoList != null)
		{
			ArrayList<DownFileBean> downList = new ArrayList<DownFileBean>();
			for (ApplicationItemInfo info : applicationItemInfoList)
			{
				// Only rows that are selected and whose getVisable is VISIBLE are queued; each
				// bean gets the name with the latest version and the file URL.
				if (info != null && info.isSelected() && info.getVisable() == View.VISIBLE)
				{
					DownFileBean downBean = new DownFileBean();
					downBean.setApkName(info.getName() + " v" + info.getLastVersion());
					downBean.setPath(info.getFileUrl());
					downList.add(downBean);
				}
			}
			if (downList.size() > 0)
			{
				if (AppConfig.getInstance().getIsNetConnetion())
				{
					// The queue is handed over through the static AppField.needUpdateSofts, so it
					// must be set before UpdateAcitivty starts.
					AppField.needUpdateSofts = downList;
					Intent intent = new Intent(AppUpdateActivity.this, UpdateAcitivty.class);
					startActivity(intent);
				}
				else
				{
					Toast.makeText(this, "网络出错,不能正常更新", Toast.LENGTH_SHORT).show();
				}
			}
			else
			{
				Toast.makeText(this, "请选择需要更新的应用", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
