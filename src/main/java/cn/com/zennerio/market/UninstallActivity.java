/*
 * Shows the installed applications in a list with sticky section headers, lets the user sort them
 * by name, time or size, opens a detail or review page for an app, and uninstalls one app or a
 * batch of selected apps. An AsyncTask builds the first list off the main thread. After that, sort
 * changes and refreshes go as messages to UninstallHandler, which rebuilds applicationItemInfoList
 * and rebinds ApplicationItemAdapter. The adapter reads that same activity field directly, so
 * every rebuild of the list must be followed by getSectionLetters() before the list view draws
 * again. The edit action mode switches rows from per-app uninstall buttons to checkboxes that
 * share the selected flag on each ApplicationItemInfo.
 */
package cn.com.zennerio.market;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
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
import cn.com.zennerio.cache.LocalAppBeanCache;
import cn.com.zennerio.cache.LocalAppCache;
import cn.com.zennerio.domian.AllHandler;
import cn.com.zennerio.domian.ApplicationItemInfo;
import cn.com.zennerio.domian.EB;
import cn.com.zennerio.domian.EventItem;
import cn.com.zennerio.domian.Item;
import cn.com.zennerio.domian.MSGInfo;
import cn.com.zennerio.utils.FileUtil;
import cn.com.zennerio.utils.SharedPreferencesUtils;
import cn.com.zennerio.utils.SideBar;
import cn.com.zennerio.utils.SideBar.OnTouchingLetterChangedListener;
import cn.com.zennerio.utils.SkinManager;
import cn.com.zennerio.utils.Tools;
import cn.com.zennerio.utils.UninstallComparator;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.afollestad.materialdialogs.color.CircleView;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListAdapter;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import qiu.niorgai.StatusBarCompat;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The activity is itself the row-click listener; row long clicks and the toolbar's back arrow use
 * inner listeners set up in onCreate.
 */
public class UninstallActivity extends BaseAppcompact implements
		OnItemClickListener {

	/**
	 * Loading view that is shown while AsyncClass loads the apps and hidden once it posts its
	 * result.
	 */
	private View undefindedView;
	private SideBar sideBar;
	/**
	 * Letter overlay handed to the side bar so it can show the letter currently under the finger.
	 */
	private TextView dialog;
	private View popupWindow_view;
	private PopupWindow popupWindow;
	private Resources resources;
	private LayoutInflater layoutInflater;
	private ApplicationItemAdapter itemAdapter;
	/**
	 * Current sorted list of installed apps, shared by the handler, the adapter, the AsyncTask and
	 * the selection helpers; it is replaced, not cleared, on each reload.
	 */
	private List<ApplicationItemInfo> applicationItemInfoList;
	/**
	 * Registered with AllHandler in onCreate so other parts of the app can post messages to this
	 * screen.
	 */
	private UninstallHandler uninstallHandler = new UninstallHandler();;
	private UninstallComparator myComparator = new UninstallComparator();
	/**
	 * URI scheme and settings extras that showInstalledAppDetails uses to build the app-details
	 * intent for each platform level.
	 */
	private static final String SCHEME = "package";

	private static final String APP_PKG_NAME_22 = "pkg";

	private static final String APP_PKG_NAME_21 = "com.android.settings.ApplicationPkgName";

	private static final String APP_DETAILS_PACKAGE_NAME = "com.android.settings";

	private static final String APP_DETAILS_CLASS_NAME = "com.android.settings.InstalledAppDetails";
	String overpassPackageNames = "";
	boolean flag = false;

	@Override
	void setSkin() {
		StatusBarCompat.setStatusBarColor(this,
				CircleView.shiftColorDown(SkinManager.getManager().getColor()));
		mToolbar.setBackgroundColor(SkinManager.getManager().getColor());
		progressBar.setProgressTintList(SkinManager.getManager()
				.getPressStateList());
	}

	private Toolbar mToolbar;
	private StickyListHeadersListView listView;
	private MaterialProgressBar progressBar;
	private MenuItem nameMenuItem;
	private MenuItem timeMenuItem;
	private MenuItem sizeMenuItem;
	/**
	 * True while the edit action mode is open; getView and onItemClick switch between checkbox and
	 * button behaviour on it.
	 */
	private boolean isEditbleMode;
	private ActionMode actionMode;
	private ActionMode.Callback actionModeCallback;
	/**
	 * Toggled by the select-all action item and reset when the action mode is destroyed, so each
	 * new edit session starts with nothing selected.
	 */
	private boolean isAllSelcted;
	private Button button1;
	private Button button2;

	@Override
	protected void onDestroy() {
		super.onDestroy();

		overpassPackageNames = null;

		itemAdapter = null;

		listView = null;

		undefindedView = null;
		popupWindow = null;

		popupWindow_view = null;

		layoutInflater = null;
		resources = null;

		button1 = null;
		button2 = null;

		sideBar = null;
		dialog = null;
		uninstallHandler = null;
		myComparator = null;
		AppManager.getAppManager().finishActivity(this);

		AllHandler.getInstance().setUninstallHandler(null);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		AllHandler.getInstance().setUninstallHandler(uninstallHandler);
		super.onCreate(savedInstanceState);
		if (!AppConfig.getInstance().getIsInit()) {
			this.finish();
		} else {
			AppManager.getAppManager().addActivity(this);
			setContentView(R.layout.filemanager);

			overpassPackageNames = AppConfig.getInstance()
					.getOverPassPackageName();

			mToolbar = (Toolbar) findViewById(R.id.toolbar);
			undefindedView = findViewById(R.id.undefinded);

			progressBar = (MaterialProgressBar) findViewById(R.id.progressbar);

			listView = (StickyListHeadersListView) findViewById(R.id.list);
			sideBar = (SideBar) findViewById(R.id.sidrbar);
			dialog = (TextView) findViewById(R.id.dialog);
			// The side bar needs the overlay before it is touched, because it writes the current
			// letter into it.
			sideBar.setTextView(dialog);

			setSupportActionBar(mToolbar);
			setTitle("已安装");
			mToolbar.setNavigationIcon(R.mipmap.navigation_back);
			mToolbar.setNavigationOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					UninstallActivity.this.finish();
				}
			});

			setSkin();

			// Jumps the list to the first app whose sort letter matches the touched letter, e.g.
			// touching "C" selects the first row whose sort letters begin with C; -1 means no such
			// app, so the list stays where it is.
			sideBar.setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListener() {

				@Override
				public void onTouchingLetterChanged(String s) {

					int position = itemAdapter.getPositionForSection(s
							.charAt(0));
					if (position != -1) {
						listView.setSelection(position);
					}

				}
			});

			listView.setOnItemClickListener(this);

			// A long click outside edit mode opens a two-item dialog: index 0 opens the review
			// path, index 1 opens the system app-details screen. In edit mode the long click is
			// consumed and does nothing.
			listView.setOnItemLongClickListener(new OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent,
						View view, final int position, long id) {
					if (!isEditbleMode) {
						MaterialSimpleListAdapter adapter = new MaterialSimpleListAdapter(
								UninstallActivity.this);
						adapter.add(new MaterialSimpleListItem.Builder(
								UninstallActivity.this).content("评论")
								.icon(R.mipmap.review)
								.backgroundColor(Color.WHITE).build());
						adapter.add(new MaterialSimpleListItem.Builder(
								UninstallActivity.this).content("应用信息")
								.icon(R.mipmap.info)
								.backgroundColor(Color.WHITE).build());
						new MaterialDialog.Builder(UninstallActivity.this)
								.adapter(adapter, new MaterialDialog.ListCallback() {
									@Override
									public void onSelection(
											MaterialDialog dialog, View v,
											int i, CharSequence chars) {
										String webUrl = "";
										switch (i) {
										case 0:

											// Line breaks are stripped from the stored URL; if
											// nothing is left, the URL is looked up by package
											// name in LocalAppBeanCache instead.
											webUrl = applicationItemInfoList
													.get(position).getWebUrl()
													.replaceAll("\n\r", "")
													.replaceAll("\n", "");
											if (webUrl.length() == 0) {
												webUrl = LocalAppBeanCache
														.getInstance()
														.getWebUrl(
																applicationItemInfoList
																		.get(position)
																		.getPackageName());
											}
											if (!AppConfig.getInstance()
													.getIsNetConnetion()) {
												Toast.makeText(
														UninstallActivity.this,
														"网络不可用",
														Toast.LENGTH_LONG)
														.show();
											} else if (webUrl.length() == 0) {
												Toast.makeText(
														UninstallActivity.this,
														"应用未收录,不能评论",
														Toast.LENGTH_LONG)
														.show();
											} else {
												Item item = new Item();
												// The item ID is the text after "id=", e.g.
												// ".../detail?id=123" gives "123".
												item.setID(webUrl
														.substring(webUrl
																.indexOf("id=") + 3));
												item.setPackageName(applicationItemInfoList
														.get(position)
														.getPackageName());

												item.setName(applicationItemInfoList
														.get(position)
														.getName()
														+ " v"
														+ applicationItemInfoList
																.get(position)
																.getVersion());
												// Checks run in the order game, soft, app, so a URL
												// that holds both "game" and "app" is typed "game";
												// a URL with none of them leaves the type unset.
												if (webUrl.indexOf("game") != -1) {
													item.setAppType("game");
												} else if (webUrl
														.indexOf("soft") != -1) {
													item.setAppType("soft");
												} else if (webUrl
														.indexOf("app") != -1) {
													item.setAppType("app");
												}
												// Index 1 is set only on the review path; the plain
												// row click in onItemClick leaves it at its default.
												item.setIndex(1);
												Tools.jumpDetail(
														UninstallActivity.this,
														item);
											}
											break;

										case 1:
											showInstalledAppDetails(
													UninstallActivity.this,
													applicationItemInfoList.get(
															position)
															.getPackageName());
											break;

										}
										dialog.dismiss();
									}
								}).theme(Theme.LIGHT).show();
					}
					return true;
				}
			});

			// The AsyncTask loads apps with the parent activity's context when this activity is
			// hosted inside one, and otherwise with its own.
			Context context;
			if (getParent() != null) {
				context = getParent();
			} else {
				context = this;
			}

			AsyncClass async = new AsyncClass(context);
			async.execute();

		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (isEditbleMode) {
			boolean selected = applicationItemInfoList.get(position).isSelected() ? false
					: true;
			CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
			checkBox.setChecked(selected);
			applicationItemInfoList.get(position).setSelected(selected);
			setActionModeTitle();
		} else {
			String webUrl = applicationItemInfoList.get(position).getWebUrl()
					.replaceAll("\n\r", "").replaceAll("\n", "");
			if (webUrl.length() == 0) {
				webUrl = LocalAppBeanCache.getInstance().getWebUrl(
						applicationItemInfoList.get(position).getPackageName());
			}
			if (!AppConfig.getInstance().getIsNetConnetion()) {
				Toast.makeText(UninstallActivity.this, "网络不可用",
						Toast.LENGTH_LONG).show();
			} else if (webUrl.length() == 0) {
				Toast.makeText(UninstallActivity.this, "应用未收录,不能查看详细信息",
						Toast.LENGTH_LONG).show();
			} else {
				Item item = new Item();
				item.setID(webUrl.substring(webUrl.indexOf("id=") + 3));
				item.setPackageName(applicationItemInfoList.get(position)
						.getPackageName());

				item.setName(applicationItemInfoList.get(position).getName()
						+ " v"
						+ applicationItemInfoList.get(position).getVersion());
				if (webUrl.indexOf("game") != -1) {
					item.setAppType("game");
				} else if (webUrl.indexOf("soft") != -1) {
					item.setAppType("soft");
				} else if (webUrl.indexOf("app") != -1) {
					item.setAppType("app");
				}
				Tools.jumpDetail(UninstallActivity.this, item);
			}
		}

	}

	private void showInstalledAppDetails(Context activity,
			String packageName) {
		Intent intent = new Intent();
		final int apiLevel = Build.VERSION.SDK_INT;
		if (apiLevel >= Build.VERSION_CODES.GINGERBREAD) { // 2.3（ApiLevel 9）以上
			intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			Uri uri = Uri.fromParts(SCHEME, packageName, null);
			intent.setData(uri);
		} else { // 2.3以下
			final String appPkgName = (apiLevel == Build.VERSION_CODES.FROYO ? APP_PKG_NAME_22
					: APP_PKG_NAME_21);
			intent.setAction(Intent.ACTION_VIEW);
			intent.setClassName(APP_DETAILS_PACKAGE_NAME,
					APP_DETAILS_CLASS_NAME);
			intent.putExtra(appPkgName, packageName);
		}

		activity.startActivity(intent);
	}

	/**
	 * Saves the mode in shared preferences and in AppConfig, so the handler and the adapter read
	 * the new mode, then posts SORT to rebuild the list and moves the menu check mark.
	 */
	public void sort(int sortMode) {

		SharedPreferencesUtils.getInstance(getApplicationContext())
				.putExtra("uninstall_sort", sortMode);
		AppConfig.getInstance().setUninstall_sort(sortMode);
		Tools.sendMessage(uninstallHandler, MSGInfo.SORT);
		setMenuItemChck();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.sort, menu);
		nameMenuItem = menu.findItem(R.id.title);
		timeMenuItem = menu.findItem(R.id.time);
		sizeMenuItem = menu.findItem(R.id.size);
		setMenuItemChck();
		return true;
	}

	/**
	 * Only the item for the current mode is made checkable and checked; the other two are made
	 * uncheckable so no stale check mark stays. It needs the menu items from onCreateOptionsMenu
	 * to exist first.
	 */
	private void setMenuItemChck() {

		switch (AppConfig.getInstance().getUninstall_sort()) {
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

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {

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

		// Edit mode starts only when there are apps to select. The callback is created on first
		// use and reused for later sessions.
		case R.id.edit:
			if (applicationItemInfoList != null
					&& applicationItemInfoList.size() > 0) {
				if (actionModeCallback == null) {
					actionModeCallback = new ActionMode.Callback() {

						@Override
						public boolean onCreateActionMode(ActionMode mode,
								Menu menu) {
							Tools.print("onCreateActionMode");
							mode.getMenuInflater().inflate(R.menu.uninstall,
									menu);
							menu.findItem(R.id.uninstall).setShowAsAction(
									MenuItem.SHOW_AS_ACTION_ALWAYS);
							menu.findItem(R.id.all_selecte).setShowAsAction(
									MenuItem.SHOW_AS_ACTION_ALWAYS);
							return true;
						}

						@Override
						public boolean onPrepareActionMode(ActionMode mode,
								Menu menu) {

							// Edit mode is switched on here rather than in onCreateActionMode, and
							// the list is redrawn so every row swaps its button for a checkbox.
							isEditbleMode = true;
							actionMode = mode;
							notifyListview();

							return true;
						}

						@Override
						public boolean onActionItemClicked(ActionMode mode,
								MenuItem menuItem) {
							switch (menuItem.getItemId()) {
							case R.id.all_selecte:
								isAllSelcted = !isAllSelcted;
								Tools.print("isAllSelcted ="+ isAllSelcted);
								allChoose(isAllSelcted);
								break;
							case R.id.uninstall:
								uninstallSelected();
								break;
							}
							// Returning false leaves the action mode open after select-all;
							// uninstall closes it itself.
							return false;
						}

						@Override
						public void onDestroyActionMode(ActionMode mode) {
							// Leaving edit mode clears every selection and the select-all toggle,
							// so the next session starts empty and the rows go back to showing
							// buttons.
							isEditbleMode = false;
							actionMode = null;
							if (applicationItemInfoList != null) {
								Iterator<ApplicationItemInfo> iterator = applicationItemInfoList
										.iterator();
								while (iterator.hasNext()) {
									ApplicationItemInfo applicationItemInfo = iterator
											.next();
									applicationItemInfo.setSelected(false);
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
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Sets the same flag on every app, redraws so the checkboxes follow, and updates the count in
	 * the title.
	 */
	private void allChoose(boolean selected) {
		Iterator<ApplicationItemInfo> iterator = applicationItemInfoList
				.iterator();
		while (iterator.hasNext()) {
			ApplicationItemInfo info = iterator.next();
			info.setSelected(selected);
		}
		notifyListview();
		setActionModeTitle();
	}

	private void notifyListview() {
		if (itemAdapter != null) {
			// Section keys are rebuilt before notifying, so the header array length matches the
			// current list.
			itemAdapter.getSectionLetters();
			itemAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * A positive count shows it in the title; a count of zero clears the title.
	 */
	private void setActionModeTitle() {
		int num = getSelectedCount();
		if (num > 0) {
			if (actionModeCallback != null && actionMode != null) {
				actionMode.setTitle("已选中:" + num);
			}
		} else {
			actionMode.setTitle("");
		}

	}

	private int getSelectedCount() {
		int num = 0;
		if (applicationItemInfoList != null) {
			Iterator<ApplicationItemInfo> iterator = applicationItemInfoList
					.iterator();
			while (iterator.hasNext()) {
				ApplicationItemInfo info = iterator.next();
				if (info.isSelected()) {
					num++;
				}
			}
		}
		return num;
	}

	/**
	 * The selected apps are copied out first, because finishing the action mode clears every
	 * selected flag. Then one system uninstall request is started for each copied package, e.g.
	 * three selected apps start three delete intents in a row.
	 */
	private void uninstallSelected() {
		ArrayList<ApplicationItemInfo> temp = new ArrayList<ApplicationItemInfo>();
		Iterator<ApplicationItemInfo> iterator = applicationItemInfoList
				.iterator();
		ApplicationItemInfo itemInfo;
		while (iterator.hasNext()) {
			itemInfo = iterator.next();
			if (itemInfo.isSelected()) {
				temp.add(itemInfo);
			}
		}
		if (temp.size() > 0) {
			if (actionMode != null) {
				actionMode.finish();
			}

			iterator = temp.iterator();
			while (iterator.hasNext()) {
				ApplicationItemInfo info = iterator.next();
				String pName = info.getPackageName();
				Uri packageURI = Uri.parse("package:" + pName);
				Intent intent = new Intent(Intent.ACTION_DELETE, packageURI);
				startActivity(intent);
			}
		} else {
			// With nothing selected the action mode stays open and only a short toast is shown.
			Toast.makeText(UninstallActivity.this, "请选择需要卸载的应用", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Runs on the thread that created the activity, so every list change it makes happens on the
	 * UI thread.
	 */
	public class UninstallHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// This case has no break, so it falls into the skin case and the list is redrawn
			// twice.
			case MSGInfo.NOTIFY_DATA_SET_CHANGED:
				notifyListview();
			case MSGInfo.Skin_CHANGED_NOTIFY_DATA:
				notifyListview();
				break;

			case MSGInfo.SORT:

				// SORT reloads the installed apps and sorts them with the comparator, which reads
				// the mode saved by sort(). The side bar is shown only for name sort with at least
				// one app, and the adapter is set again so the list rebinds from the new data.
				applicationItemInfoList = new ArrayList<ApplicationItemInfo>();

				List<ApplicationItemInfo> applicationInstallItemInfoList = LocalAppCache
						.getInstance().getLocalApplicationInfo(
								UninstallActivity.this, MSGInfo.APP_INSTALL);
				Collections.sort(applicationInstallItemInfoList, myComparator);

				applicationItemInfoList.addAll(applicationInstallItemInfoList);

				if (AppConfig.getInstance().getUninstall_sort() == MSGInfo.Sort_Name
						&& applicationItemInfoList.size() > 0) {
					sideBar.setVisibility(View.VISIBLE);
				} else {
					sideBar.setVisibility(View.GONE);
				}
				if (itemAdapter != null) {
					itemAdapter.getSectionLetters();
					listView.setAdapter(itemAdapter);
				} else {
					itemAdapter = new ApplicationItemAdapter(getBaseContext());
					listView.setAdapter(itemAdapter);
				}
				break;

			case MSGInfo.REFRESH:
				// REFRESH keeps the selection across a reload: it remembers selected package
				// names, reloads and sorts, then marks rows with the same package names again,
				// e.g. a selected app that is uninstalled simply no longer appears.
				ArrayList<String> temp = new ArrayList<String>();
				Iterator<ApplicationItemInfo> iterator = applicationItemInfoList
						.iterator();
				ApplicationItemInfo itemInfo;
				while (iterator.hasNext()) {
					itemInfo = iterator.next();
					if (itemInfo.isSelected()) {
						temp.add(itemInfo.getPackageName());
					}
				}
				applicationItemInfoList = new ArrayList<ApplicationItemInfo>();
				List<ApplicationItemInfo> reloadedList = LocalAppCache
						.getInstance().getLocalApplicationInfo(
								UninstallActivity.this, MSGInfo.APP_INSTALL);
				Collections
						.sort(reloadedList, myComparator);
				applicationItemInfoList.addAll(reloadedList);
				iterator = applicationItemInfoList.iterator();
				while (iterator.hasNext()) {
					itemInfo = iterator.next();
					if (temp.contains(itemInfo.getPackageName())) {
						itemInfo.setSelected(true);
					}
				}
				// The new size goes in arg1 of UPDATE_COUNT so the title and side bar follow the
				// reloaded list.
				Tools.sendMessage(uninstallHandler, MSGInfo.UPDATE_COUNT,
						applicationItemInfoList.size());
				EB.getInstance().send(EventItem.MAIN_OBJECT, EventItem.COUNT);
				if (itemAdapter != null) {
					itemAdapter.getSectionLetters();
					itemAdapter.notifyDataSetChanged();
				}
				break;

			case MSGInfo.UPDATE_COUNT:
				// The title shows the installed count; the side bar appears only under name sort
				// and only when arg1 is at least 1.
				UninstallActivity.this.setTitle("已安装:" + msg.arg1);
				if (AppConfig.getInstance().getUninstall_sort() == MSGInfo.Sort_Name) {
					if (msg.arg1 < 1) {
						sideBar.setVisibility(View.GONE);
					} else {
						sideBar.setVisibility(View.VISIBLE);
					}
				} else {
					sideBar.setVisibility(View.GONE);
				}

				break;

			}
		}
	}

	/**
	 * Reads the activity's applicationItemInfoList directly, so that list must be non-null before
	 * the adapter is built. Section keys in mSectionLetters have one entry per row: the first
	 * character is the header grouping key and the rest is the header text.
	 */
	public class ApplicationItemAdapter extends BaseAdapter implements
			StickyListHeadersAdapter, SectionIndexer {

		private String[] mSectionLetters;
		private LayoutInflater layoutInflater;

		public ApplicationItemAdapter(Context context) {
			super();
			layoutInflater = LayoutInflater.from(context);
			getSectionLetters();

		}

		/**
		 * Each key's first character orders and groups the rows, and substring(1) is the visible
		 * header. Under name sort the first sort letter is doubled, e.g. "C" gives "CC", with id
		 * 'C' and header text "C"; a null row gets "#", which has no text after its first
		 * character.
		 */
		private void getSectionLetters() {
			mSectionLetters = null;
			mSectionLetters = new String[applicationItemInfoList.size()];

			if (AppConfig.getInstance().getUninstall_sort() == MSGInfo.Sort_Name) {
				for (int i = 0; i < applicationItemInfoList.size(); i++) {
					if (applicationItemInfoList.get(i) == null) {
						mSectionLetters[i] = "#";
					} else {
						mSectionLetters[i] = applicationItemInfoList.get(i)
								.getSortLetters().substring(0, 1)
								+ applicationItemInfoList.get(i)
										.getSortLetters().substring(0, 1);
					}
				}
			} else if (AppConfig.getInstance().getUninstall_sort() == MSGInfo.Sort_Time) {
				for (int i = 0; i < applicationItemInfoList.size(); i++) {
					if (applicationItemInfoList.get(i) == null) {
						mSectionLetters[i] = "f一年前";
					} else {
						// Age is now minus install time in ms; a stored time of 0 is treated as
						// unknown. Whole days are used.length / 86,400,000, e.g. 3 days gives 3,
						// which falls in the "within a week" band 'c'. A future time also gives a
						// value of at most 0 and lands in 'a'.
						long used = System.currentTimeMillis()
								- applicationItemInfoList.get(i).getTime();
								if (applicationItemInfoList.get(i).getTime() == 0L) {
									used = 0L;
								}
						if (used <= 0) {
							mSectionLetters[i] = "a未知";
						} else if (used / (24 * 60 * 60 * 1000) <= 1) {
							mSectionLetters[i] = "b一天内";
						} else if (used / (24 * 60 * 60 * 1000) <= 7) {
							mSectionLetters[i] = "c一周内";
						} else if (used / (24 * 60 * 60 * 1000) <= 30) {
							mSectionLetters[i] = "d一个月内";
						} else if (used / (24 * 60 * 60 * 1000) <= 360) {
							mSectionLetters[i] = "e一年内";
						} else {
							mSectionLetters[i] = "f一年前";
						}
					}
				}
			} else if (AppConfig.getInstance().getUninstall_sort() == MSGInfo.Sort_Size) {
				for (int i = 0; i < applicationItemInfoList.size(); i++) {
					if (applicationItemInfoList.get(i) == null) {
						mSectionLetters[i] = "a<1m";
					} else {
						// Size bands use decimal megabytes: under 10,000,000, under 50,000,000,
						// under 100,000,000, and above. For example a 30,000,000-byte package
						// falls in band 'b'.
						if (applicationItemInfoList.get(i).getFileSize() < 10 * 1000 * 1000) {
							mSectionLetters[i] = "a安装包大小0~10m";
						} else if (applicationItemInfoList.get(i).getFileSize() < 50 * 1000 * 1000) {
							mSectionLetters[i] = "b安装包大小10~50m";
						} else if (applicationItemInfoList.get(i).getFileSize() < 100 * 1000 * 1000) {
							mSectionLetters[i] = "c安装包大小50~100m";
						} else {
							mSectionLetters[i] = "d安装包大于100m";
						}
					}
				}
			}

		}

		@Override
		public int getCount() {
			return applicationItemInfoList.size();
		}

		@Override
		public Object getItem(int position) {
			return applicationItemInfoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup viewGroup) {
			// General ListView optimization code.
			ViewHolder holder;
			if (view == null) {
				view = layoutInflater.inflate(R.layout.uninstall_item,
						null);
				holder = new ViewHolder();
				holder.icon = (ImageView) view.findViewById(R.id.icon);
				holder.name = (TextView) view.findViewById(R.id.name);
				holder.middle = (TextView) view.findViewById(R.id.middle);
				holder.down = (TextView) view.findViewById(R.id.down);
				holder.state = (TextView) view.findViewById(R.id.state);
				holder.button = (TextView) view.findViewById(R.id.button);
				holder.checkbox = (AppCompatCheckBox) view.findViewById(R.id.checkbox);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			if (!isEditbleMode) {
				holder.checkbox.setVisibility(View.GONE);
				holder.button.setVisibility(View.VISIBLE);
				holder.button.setTextColor(SkinManager.getManager().getColor());
				if (applicationItemInfoList.get(position).isSysApp()) {
					holder.button.setText("不可卸载");
					holder.button.setEnabled(false);
				} else {
					holder.button.setText("卸载");
					holder.button.setEnabled(true);
				}
			} else {
				holder.checkbox.setSupportButtonTintList(SkinManager.getManager().getPressStateList());
				holder.button.setVisibility(View.GONE);
				holder.checkbox.setVisibility(View.VISIBLE);
				holder.checkbox.setChecked(applicationItemInfoList.get(position)
						.isSelected());
			}

			holder.button.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String pName = applicationItemInfoList.get(position)
							.getPackageName();
					Uri packageURI = Uri.parse("package:" + pName);
					Intent intent = new Intent(Intent.ACTION_DELETE,
							packageURI);
					startActivity(intent);
				}
			});
			holder.icon.setImageDrawable(applicationItemInfoList
					.get(position).getIcon());
			holder.name.setText(applicationItemInfoList.get(position)
					.getName().trim());
			holder.middle.setText("v"
					+ applicationItemInfoList.get(position).getVersion());
			holder.state.setText(""
					+ applicationItemInfoList.get(position).getAppDate());
			holder.down.setText(FileUtil
					.getHumanSize(applicationItemInfoList.get(position)
							.getFileSize()));
			return view;
		}

		/**
		 * Only the upper bound is checked; the list is mutated in place and the view is notified.
		 */
		public void remove(int position) {
			if (position < applicationItemInfoList.size()) {
				applicationItemInfoList.remove(position);
				notifyDataSetChanged();
			}
		}

		private class ViewHolder {
			ImageView icon;
			TextView name;
			TextView middle;
			TextView down;
			TextView state;
			TextView button;
			AppCompatCheckBox checkbox;
		}

		@Override
		public int getPositionForSection(int sectionIndex) {

			String sortStr;
			char firstChar;

			for (int i = 0; i < getCount(); i++) {
				sortStr = applicationItemInfoList.get(i).getSortLetters();
				firstChar = sortStr.toUpperCase().charAt(0);
				if (firstChar == sectionIndex) {
					return i;
				}
			}

			return -1;

		}

		@Override
		public int getSectionForPosition(int position) {
			// Returns the first sort character as its int code, the same form
			// getPositionForSection accepts.
			return applicationItemInfoList.get(position).getSortLetters().charAt(0);
		}

		@Override
		public Object[] getSections() {
			return mSectionLetters;
		}

		@Override
		public View getHeaderView(int position, View convertView,
				ViewGroup parent) {
			HeaderViewHolder holder;
			if (convertView == null) {
				holder = new HeaderViewHolder();
				convertView = layoutInflater
						.inflate(R.layout.header, parent, false);
				holder.text = (TextView) convertView.findViewById(R.id.text);
				convertView.setTag(holder);
			} else {
				holder = (HeaderViewHolder) convertView.getTag();
			}
			// header text is the section label without its leading sort key
			String headerChar = "";
			if (mSectionLetters != null
					&& mSectionLetters.length > position
					&& mSectionLetters[position].length() > 0) {
				headerChar = mSectionLetters[position].substring(1);
			}
			holder.text.setText(headerChar);
			return convertView;
		}

		@Override
		public long getHeaderId(int position) {
			return ((mSectionLetters != null)
					&& (mSectionLetters.length > 0)
					&& (mSectionLetters.length > position) && (mSectionLetters[position] != null)) ? mSectionLetters[position]
					.charAt(0) : 0;
		}

	}

	class HeaderViewHolder {
		TextView text;

	}

	/**
	 * Builds the first list on a worker thread and attaches it on the UI thread; the result it
	 * passes on is the itemAdapter field.
	 */
	class AsyncClass extends AsyncTask<Object, Object, ApplicationItemAdapter> {
		private Context context;

		public AsyncClass(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			if (undefindedView != null) {
				undefindedView.setVisibility(View.VISIBLE);
			}

		}

		@Override
		protected ApplicationItemAdapter doInBackground(Object... params) {
			// Any exception while loading is swallowed, so itemAdapter may stay null and the list
			// empty; onPostExecute checks for that before using it.
			try {
				applicationItemInfoList = new ArrayList<ApplicationItemInfo>();

				List<ApplicationItemInfo> applicationInstallItemInfoList = LocalAppCache
						.getInstance().getLocalApplicationInfo(context, MSGInfo.APP_INSTALL);
				Collections.sort(applicationInstallItemInfoList, myComparator);

				applicationItemInfoList.addAll(applicationInstallItemInfoList);

				if (itemAdapter == null) {
					itemAdapter = new ApplicationItemAdapter(getBaseContext());
				}
				// Posts the count event so the main screen can update its installed-app count.
				EB.getInstance().send(EventItem.MAIN_OBJECT, EventItem.COUNT);
			} catch (Exception e) {
			}
			return itemAdapter;
		}

		@Override
		protected void onPostExecute(ApplicationItemAdapter result) {
			// The list view is null once onDestroy has run, so a load that finishes after the
			// screen closes does nothing. The first load sets the adapter; later loads rebuild the
			// keys and redraw.
			if (listView != null) {
				if (listView != null && listView.getAdapter() == null) {
					if (itemAdapter != null) {
						listView.setAdapter(itemAdapter);
					}
				} else {
					if (itemAdapter != null) {
						itemAdapter.getSectionLetters();
						itemAdapter.notifyDataSetChanged();

					}
				}
				Tools.sendMessage(uninstallHandler, MSGInfo.UPDATE_COUNT,
						applicationItemInfoList.size());

				if (undefindedView != null) {
					undefindedView.setVisibility(View.GONE);
				}
			}
		}
	}
}
