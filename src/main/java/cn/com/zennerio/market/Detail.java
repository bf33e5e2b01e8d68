/*
 * Shows one app's detail screen: a collapsing header with icon, title and info lines above three
 * tab pages (introduction, reviews, related community posts). onCreate reads the Item from the
 * launching intent and builds the three fragments. Each fragment gets a URL derived from the
 * item's type or package. It then inflates the views and wires the pager to the tabs. The public
 * reSetBaseInfo takes fetched AppDetail data to fill in header text, tab counts and download
 * actions, and marks the data complete. The app bar's scroll offset, tracked in onOffsetChanged,
 * decides when the download button floats and whether the current page may pull to refresh.
 */
package cn.com.zennerio.market;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.zennerio.domian.AppDetail;
import cn.com.zennerio.domian.AppField;
import cn.com.zennerio.domian.EventItem;
import cn.com.zennerio.domian.Item;
import cn.com.zennerio.domian.SJLYURLS;
import cn.com.zennerio.domian.SettingItem;
import cn.com.zennerio.domian.SjlyUserInfo;
import cn.com.zennerio.fragment.BaseFragment;
import cn.com.zennerio.fragment.Community;
import cn.com.zennerio.fragment.DetailInfo;
import cn.com.zennerio.utils.DownLoadUtils;
import cn.com.zennerio.utils.JUtils;
import cn.com.zennerio.utils.SkinManager;
import cn.com.zennerio.utils.StringUtil;
import cn.com.zennerio.utils.Tools;

import com.afollestad.materialdialogs.color.CircleView;
import com.facebook.drawee.view.SimpleDraweeView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import qiu.niorgai.StatusBarCompat;

public class Detail extends BaseAppcompact implements
		AppBarLayout.OnOffsetChangedListener {
	private Toolbar mToolbar;
	private ViewPager mViewPager;
	private TabLayout mTablayout;

	private CollapsingToolbarLayout collapsingToolbarLayout;
	private SimpleDraweeView icon;
	private AppCompatButton downloadButton;
	private TextView lineInfo;

	private FloatingActionButton downloadFab;

	/**
	 * Fragments in tab order; a position in this list equals the pager and tab position, so it
	 * must stay aligned with mViewpagerTitles.
	 */
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private MyFragmentPagerAdapter fragmentPagerAdapter;

	private ArrayList<String> mViewpagerTitles;

	private int appBarOffset;// 用于记录AppbarLayout的偏移量
	private Item item;
	/**
	 * Page to open on start, copied from the item's index; 1 and 2 also make the matching
	 * community page load at once through its "quickrun" argument.
	 */
	private int index;
	/**
	 * Starts as the launching item's package and is replaced in reSetBaseInfo; while empty, the
	 * web and store menu entries are disabled.
	 */
	private String packageName;
	/**
	 * Becomes true only once reSetBaseInfo has run; publishing from the related community tab
	 * waits for it.
	 */
	private boolean isAllInfo;
	private FloatingActionButton sendContent;

	private DownLoadUtils downLoadUtils;
	private AppBarLayout mAppBarLayout;
	private boolean isShowed;

	/**
	 * Applies the current skin colour to the bars and tints both floating buttons, with a darker
	 * shade from shiftColorDown for the status bar. It dereferences every view, so it must run
	 * after initView has looked them up.
	 */
	@Override
	void setSkin() {
		StatusBarCompat.setStatusBarColor(this,
				CircleView.shiftColorDown(SkinManager.getManager()
						.getColor()));
		sendContent.setBackgroundTintList(SkinManager.getManager()
				.getPressStateList());
		downloadFab.setBackgroundTintList(SkinManager.getManager()
				.getPressStateList());
		collapsingToolbarLayout.setBackgroundColor(SkinManager.getManager()
				.getColor());
		mToolbar.setBackgroundColor(SkinManager.getManager().getColor());
		mTablayout.setBackgroundColor(SkinManager.getManager().getColor());
	}

	/**
	 * Registers with EventBus first so the unregister in onDestroy always has a match, even when
	 * initData finishes the activity early; with item still null no views are inflated and the
	 * rest is skipped.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		initData();
		if (item == null)
			return;
		initView();
		showUI();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	private void showUI() {
		fragmentPagerAdapter = new MyFragmentPagerAdapter(
				getSupportFragmentManager(), mViewpagerTitles);
		mTablayout.setTabsFromPagerAdapter(fragmentPagerAdapter);
		mViewPager.setAdapter(fragmentPagerAdapter);
		// 保存了所有页面
		mViewPager.setOffscreenPageLimit(mViewpagerTitles.size());
		mTablayout.setupWithViewPager(mViewPager);
		// This replaces the listener installed by setupWithViewPager, so selection must move the
		// pager itself; the floating buttons are then switched for the new tab.
		mTablayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				mViewPager.setCurrentItem(tab.getPosition());
				if (sendContent != null) {
					switchFloatingActionButton();
				}
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {

			}

			// Reselecting the current tab scrolls its page back to the top when that fragment is a
			// BaseFragment.
			@Override
			public void onTabReselected(TabLayout.Tab tab) {
				if (fragments != null && fragments.size() > 0) {
					Fragment fragment = fragments.get(tab.getPosition());
					Class<?> clazzChild = fragment.getClass();
					Class<?> clazzParent = BaseFragment.class;
					if (clazzParent.isAssignableFrom(clazzChild)) {
						((BaseFragment) fragment).scrollToTop();
					}
				}

			}
		});

		// The titles list holds three entries, so the tab strip is shown and the pager jumps to
		// the item's index; the next check repeats the jump for any positive index, e.g. index 2
		// opens the related community page.
		if (mViewpagerTitles.size() > 1) {
			mTablayout.setVisibility(View.VISIBLE);
			mViewPager.setCurrentItem(item.getIndex());
		}
		if (index > 0) {
			mViewPager.setCurrentItem(index);
		}

	}

	public void showSendContent(int index) {
	}

	/**
	 * Tab 0 hides the send button and shows the download button only when the app bar is fully
	 * expanded (offset 0). Tabs 1 and 2 show the send button with a tab-specific icon and hide the
	 * download button. Any other position changes nothing.
	 */
	private void switchFloatingActionButton() {
		if (mTablayout != null) {
			switch (mTablayout.getSelectedTabPosition()) {
			case 0:
				sendContent.hide();
				isShowed = false;
				if (appBarOffset == 0) {
					downloadFab.show();
				}
				break;
			case 1:
				sendContent.setImageResource(R.mipmap.white_community);
				sendContent.show();
				downloadFab.hide();
				break;
			case 2:
				sendContent.setImageResource(R.mipmap.white_add);
				sendContent.show();
				downloadFab.hide();
				break;
			}

		}
	}

	/**
	 * Fills the header from fetched detail data. Title and icon are overwritten only when the
	 * launching item had none. Review and community counts go through Integer.valueOf, so they
	 * must be numeric strings; a count of 0 leaves the plain tab title. Download actions are wired
	 * only if at least one download URL exists. Finally the item takes the fetched package, icon
	 * and name, and isAllInfo is set.
	 */
	public void reSetBaseInfo(final AppDetail info) {
		if (item.getTitle() == null || item.getTitle().trim().length() == 0) {
			collapsingToolbarLayout.setTitle(info.getName());
		}
		if (SettingItem.getInstance().isShowIcon()
				&& (item.getIcon() == null || item.getIcon().trim().length() == 0)) {
			icon.setImageURI(Uri.parse(info.getIcon()));
		}
		lineInfo.setText(info.getLineinfo() + "\n" + info.getBaseInfo());
		if (Integer.valueOf(info.getReviewcount()).intValue() > 0) {
			mTablayout.getTabAt(1).setText(
					"评论(" + info.getReviewcount() + ")");
		}
		if (Integer.valueOf(info.getRelativeCommunityCount()).intValue() > 0) {
			mTablayout.getTabAt(2).setText(
					"发现(" + info.getRelativeCommunityCount() + ")");
		}
		if (info.getDownloadUrls() != null && info.getDownloadUrls().size() > 0) {
			downloadButton.setVisibility(View.VISIBLE);
			downloadButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getBaseContext(),
							DownloadListActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("info", info);
					intent.putExtras(bundle);
					startActivity(intent);
					Tools.print("info name2 =" + info.getName());
				}
			});

			// The floating button replays the header button's click, so both open the same
			// download list with this AppDetail.
			downloadFab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					downloadButton.performClick();
				}
			});

		}

		packageName = info.getPackageName();// 以详情返回的包名为准
		// The item's copy is updated as well, so later publish actions use the fetched package and
		// names.
		item.setPackageName(packageName);
		item.setIcon(info.getIcon());
		item.setTitle(info.getName());
		isAllInfo = true;
	}

	/**
	 * Without a serialized "item" extra the activity finishes and returns with item still null,
	 * which onCreate checks before touching views. Otherwise it builds the three pages. The order
	 * they are added here defines tab positions 0 to 2 and must match the titles list.
	 */
	private void initData() {

		Bundle bundle = getIntent().getExtras();

		if (bundle != null && bundle.getSerializable("item") != null) {
			this.item = (Item) bundle.getSerializable("item");
			this.packageName = item.getPackageName();
			this.index = item.getIndex();
		} else {
			this.finish();
			Toast.makeText(getBaseContext(), "页面出错关闭", Toast.LENGTH_SHORT).show();
			return;
		}
		mViewpagerTitles = new ArrayList<String>();
		mViewpagerTitles.add("简介");
		mViewpagerTitles.add("评论");
		mViewpagerTitles.add("发现");

		Fragment detailInfo = new DetailInfo();
		Bundle detailInfoBundle = new Bundle();
		detailInfoBundle.putString("url", getDetailInfoUrl());
		detailInfoBundle.putString("package", packageName);
		detailInfo.setArguments(detailInfoBundle);

		Community comunity = new Community();
		Bundle comunityBundle = new Bundle();
		comunityBundle.putString("url", getCommunityUrl());
		comunityBundle.putBoolean("comefromdetail", true);
		// "quickrun" is true only for the page the screen opens on: index 1 for reviews, index 2
		// for related posts.
		comunityBundle.putBoolean("quickrun", index == 1);
		comunity.setArguments(comunityBundle);

		Community realtiveAppCommunity = new Community();
		Bundle realtiveAppCommunityBundle = new Bundle();
		realtiveAppCommunityBundle.putString("url",
				getRelativeAppCommunityUrl());
		realtiveAppCommunityBundle.putBoolean("comefromdetail", false);
		realtiveAppCommunityBundle.putBoolean("quickrun", (index == 2));
		realtiveAppCommunity.setArguments(realtiveAppCommunityBundle);

		fragments.add(detailInfo);
		fragments.add(comunity);
		fragments.add(realtiveAppCommunity);
	}

	/**
	 * Picks the endpoint by app type. An empty type looks up by package name, while "soft", "game"
	 * and "app" append the item ID to their own base. Any other type returns null. For example,
	 * type "game" with ID 42 gives the game detail base followed by 42.
	 */
	private String getDetailInfoUrl() {
		String url = null;
		String appType = item.getAppType();
		if (TextUtils.isEmpty(appType)) {
			url = SJLYURLS.getInstance().getDetailInfoViaPackage()
					+ item.getPackageName();
		} else if (appType.equals("soft")) {
			url = SJLYURLS.getInstance().getSoftDetail() + item.getID();
		} else if (appType.equals("game")) {
			url = SJLYURLS.getInstance().getGameDetail() + item.getID();
		} else if (appType.equals("app")) {
			url = SJLYURLS.getInstance().getAppDetail() + item.getID();
		}
		return url;
	}

	/**
	 * Uses the same type dispatch as the detail URL. Typed items share one comment base with the
	 * ID and a "&type=" suffix naming the type, untyped items use the package lookup, and unknown
	 * types give null. The send button reuses this string as the item's compare URL.
	 */
	private String getCommunityUrl() {
		String url = null;
		String appType = item.getAppType();
		if (TextUtils.isEmpty(appType)) {
			url = SJLYURLS.getInstance().getCommunityViaPackage()
					+ item.getPackageName();
		} else if (appType.equals("soft")) {
			url = SJLYURLS.getInstance().getCommentInfo() + item.getID()
					+ "&type=soft";
		} else if (appType.equals("game")) {
			url = SJLYURLS.getInstance().getCommentInfo() + item.getID()
					+ "&type=game";
		} else if (appType.equals("app")) {
			url = SJLYURLS.getInstance().getCommentInfo() + item.getID()
					+ "&type=app";
		}
		return url;
	}

	/**
	 * Puts the session ID from SjlyUserInfo right after the base, then adds either "&package=" for
	 * untyped items or "&appid=" and "&apptype=" for the three known types; unknown types give
	 * null. The session ID is read on each call, so the URL built in initData and the one built
	 * when publishing can differ if the login changed in between.
	 */
	private String getRelativeAppCommunityUrl() {
		String url = null;
		String appType = item.getAppType();
		if (TextUtils.isEmpty(appType)) {
			url = SJLYURLS.getInstance().getRelativeAppCommunity()
					+ SjlyUserInfo.getInstance().getJsessionID() + "&package="
					+ item.getPackageName();
		} else if (appType.equals("soft")) {
			url = SJLYURLS.getInstance().getRelativeAppCommunity()
					+ SjlyUserInfo.getInstance().getJsessionID() + "&appid="
					+ item.getID() + "&apptype=soft";
		} else if (appType.equals("game")) {
			url = SJLYURLS.getInstance().getRelativeAppCommunity()
					+ SjlyUserInfo.getInstance().getJsessionID() + "&appid="
					+ item.getID() + "&apptype=game";
		} else if (appType.equals("app")) {
			url = SJLYURLS.getInstance().getRelativeAppCommunity()
					+ SjlyUserInfo.getInstance().getJsessionID() + "&appid="
					+ item.getID() + "&apptype=app";
		}
		return url;
	}

	/**
	 * Inflates the layout and looks up every view, then calls setSkin last. It must run before
	 * showUI, which uses the pager and tabs found here.
	 */
	private void initView() {
		setContentView(R.layout.detail);
		icon = (SimpleDraweeView) findViewById(R.id.icon);
		collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar_layout);
		lineInfo = (TextView) findViewById(R.id.info);
		downloadButton = (AppCompatButton) findViewById(R.id.download);

		mAppBarLayout = (AppBarLayout) findViewById(R.id.appbar);
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		mTablayout = (TabLayout) findViewById(R.id.tabs);
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		downloadFab = (FloatingActionButton) findViewById(R.id.download_fab);
		mToolbar.setTitle(item.getName());

		sendContent = (FloatingActionButton) findViewById(R.id.send_content);
		// The send button starts hidden because the first tab shows the download button instead.
		sendContent.hide();

		setSupportActionBar(mToolbar);
		mToolbar.setNavigationIcon(R.mipmap.navigation_back);
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		// 标题与图标赋值
		if (item.getTitle() != null) {
			collapsingToolbarLayout.setTitle(StringUtil.getEmptyStringIfNull(item
					.getTitle()));
		} else {
			collapsingToolbarLayout.setTitle("");
		}

		// When icons are turned off in settings the view is removed from the layout. Otherwise it
		// loads only if the item carries an icon, leaving reSetBaseInfo to supply one later.
		if (!SettingItem.getInstance().isShowIcon()) {
			icon.setVisibility(View.GONE);
		} else if (item.getIcon() != null) {
			icon.setImageURI(Uri.parse(item.getIcon()));
		}

		// Tab 1 sends a review through Tools.sendContent after stamping the item with its type,
		// ID, compare URL and content type. Tab 2 walks a chain: without a login it opens the
		// login screen; without publish rights it shows the publish message. Otherwise Publish
		// opens only when no publish task runs and reSetBaseInfo has completed, else a
		// running-task toast appears.
		sendContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mTablayout != null) {
					if (mTablayout.getSelectedTabPosition() == 1) {// 评论
						item.setOutterAppType(item.getAppType());
						item.setOutterAppID(item.getID());
						item.setCompareUrl(getCommunityUrl());
						item.setContentType("review");
						Tools.sendContent(Detail.this, item);
					} else if (mTablayout.getSelectedTabPosition() == 2) {// 发现
						if (SjlyUserInfo.getInstance().isLogined()) {
							if (SjlyUserInfo.getInstance().isCanPublish()) {
								if (!AppField.isRunPublic && isAllInfo) {
									Intent intent = new Intent(getBaseContext(),
											Publish.class);
									Bundle bundle = new Bundle();
									// A fresh Item is passed instead of the shown one, carrying
									// the related community URL plus the app's package, icon,
									// title and size.
									Item tempItem = new Item();
									tempItem.setCompareUrl(getRelativeAppCommunityUrl());
									tempItem.setContentType("discuss");
									tempItem.setPackageName(packageName);
									Tools.print("item.getIcon() ="
											+ item.getIcon());
									tempItem.setIcon(item.getIcon());
									tempItem.setAppName(item.getTitle());
									tempItem.setSize(item.getMiddle());
									tempItem.setComefromDetail(true);
									bundle.putSerializable("item", tempItem);
									intent.putExtras(bundle);
									startActivity(intent);
								} else {
									JUtils.Toast("发布任务正在运行中...");
								}
							} else {
								JUtils.Toast(SjlyUserInfo.getInstance()
										.getPublishInfo());
							}
						} else {
							startActivity(new Intent(getBaseContext(),
									LoginActivity.class));
						}
					}
				}
			}
		});
		setSkin();
	}

	/**
	 * verticalOffset is 0 when the bar is fully expanded and equals minus the total scroll range
	 * when fully collapsed. With a range of 300, offset -300 sums to 0, so on page 0 the download
	 * button shows; offset 0 hides it again. Offsets in between leave the button as it is.
	 */
	@Override
	public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
		this.appBarOffset = verticalOffset;
		if ((appBarLayout.getTotalScrollRange() + verticalOffset) == 0) {
			if (mViewPager != null && mViewPager.getCurrentItem() == 0) {
				if (!downloadFab.isShown()) {
					downloadFab.show();
				}
			}
		} else {
			if (verticalOffset == 0 && mViewPager != null
					&& mViewPager.getCurrentItem() == 0) {
				if (downloadFab.isShown()) {
					downloadFab.hide();
				}
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Added here and removed in onStop so offset updates arrive only while the screen is
		// started; the null check covers the case where initView never ran.
		if (mAppBarLayout != null) {
			mAppBarLayout.addOnOffsetChangedListener(this);
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mAppBarLayout != null) {
			mAppBarLayout.removeOnOffsetChangedListener(this);
		}
	}

	// 仅在AppBarLayout完全展开时允许当前页面下拉刷新
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On down, up and cancel, the current page may refresh only when appBarOffset is 0. Every
		// page is cast to BaseFragment here, so all three must extend it. The event then always
		// continues to normal dispatch.
		final int action = MotionEventCompat.getActionMasked(ev);
		switch (action) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: {
			if (fragments != null) {
				BaseFragment baseFragment = (BaseFragment) fragments
						.get(mViewPager.getCurrentItem());
				if (appBarOffset == 0) {
					baseFragment.setSwipeToRefreshEnabled(true);
				} else {
					baseFragment.setSwipeToRefreshEnabled(false);
				}
			}
			break;
		}
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.detail_menu, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Both the web and the store entries build their target from the package name, so they are
		// disabled while it is empty.
		if (TextUtils.isEmpty(packageName)) {
			menu.findItem(R.id.web).setEnabled(false);
			menu.findItem(R.id.play).setEnabled(false);
		} else {
			menu.findItem(R.id.web).setEnabled(true);
			menu.findItem(R.id.play).setEnabled(true);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch (id) {
		case R.id.search:
			startActivity(new Intent(getBaseContext(), Search.class));
			break;
		case R.id.downloading:
			startActivity(new Intent(getBaseContext(),
					DownloadStateActivity.class));
			break;
		// Opens the web info base with the package name appended in whatever app handles
		// ACTION_VIEW.
		case R.id.web:
			Uri uri = Uri.parse(SJLYURLS.getInstance().getWebInfo()
					+ packageName);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
			break;
		case R.id.play:
			goGooglePlay(packageName);
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * The intent names the store app's activity by class. If that activity is absent,
	 * startActivity throws ActivityNotFoundException, which is caught here and shown as a toast.
	 * FLAG_ACTIVITY_NEW_TASK starts it in its own task.
	 */
	private void goGooglePlay(String packageID) {
		try {
			Intent browserIntent = new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id="
							+ packageID));
			browserIntent.setClassName("com.android.vending",
					"com.android.vending.AssetBrowserActivity");
			browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(browserIntent);
		} catch (Exception e) {
			Toast.makeText(getBaseContext(), "没有安装GooglePlay",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Serves fragments from the outer list and titles from the given list at the same position, so
	 * both lists need equal size and order; the page count comes from fragments.
	 */
	private class MyFragmentPagerAdapter extends FragmentPagerAdapter {

		ArrayList<String> titles;

		public MyFragmentPagerAdapter(FragmentManager fm,
				ArrayList<String> titles) {
			super(fm);
			this.titles = titles;
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles.get(position);
		}
	}

	/**
	 * EventBus calls this on the main thread for each posted EventItem; only items addressed to
	 * DETAIL_OBJECT pass the check.
	 */
	public void onEventMainThread(EventItem item) {
		if (EventItem.DETAIL_OBJECT == item.getReceiveObject()) {
			item.getMessageType();
		}
	}

}
