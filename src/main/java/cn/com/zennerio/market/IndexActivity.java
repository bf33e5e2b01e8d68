package cn.com.zennerio.market;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import cn.com.zennerio.cache.AppConfig;
import cn.com.zennerio.cache.AppManager;
import cn.com.zennerio.cache.LocalAppCache;
import cn.com.zennerio.domian.AllHandler;
import cn.com.zennerio.domian.EB;
import cn.com.zennerio.domian.EventItem;
import cn.com.zennerio.domian.Item;
import cn.com.zennerio.domian.LocalDir;
import cn.com.zennerio.domian.MSGInfo;
import cn.com.zennerio.domian.NavigationHead;
import cn.com.zennerio.domian.SJLYURLS;
import cn.com.zennerio.domian.SjlyUserInfo;
import cn.com.zennerio.domian.Tag;
import cn.com.zennerio.domian.WrapInfo;
import cn.com.zennerio.fragment.AppCategory;
import cn.com.zennerio.fragment.AppsRecyclerviewFragment;
import cn.com.zennerio.fragment.Community;
import cn.com.zennerio.fragment.TagCategory;
import cn.com.zennerio.noti.NotificationService;
import cn.com.zennerio.service.MarketService;
import cn.com.zennerio.utils.JUtils;
import cn.com.zennerio.utils.ReviewDialogFragment;
import cn.com.zennerio.utils.SharedPreferencesUtils;
import cn.com.zennerio.utils.SkinManager;
import cn.com.zennerio.utils.StringUtil;
import cn.com.zennerio.utils.Tools;
import cn.com.zennerio.utils.UploadInfo;
import cn.com.zennerio.utils.UploadResult;
import cn.com.zennerio.utils.UploadUtil;

import com.afollestad.materialdialogs.color.CircleView;
import com.afollestad.materialdialogs.color.ColorChooserDialog;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import qiu.niorgai.StatusBarCompat;
import simplecropimage.CropImage;

/**
 * 主界面: 首页各标签页、侧滑菜单(头部为NavigationHead)，同时是AllHandler中的主Handler
 */
public class IndexActivity extends BaseAppcompact implements NavigationView.OnNavigationItemSelectedListener, ColorChooserDialog.ColorCallback {
	private static final int REQUEST_CROP = 2002;
	private Toolbar mToolbar;
	private TabLayout mTablayout;
	private ViewPager mViewPager;
	private DrawerLayout mDrawer;
	private NavigationView mNavigation;
	private NavigationHead mHead;
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private ArrayList<String> titles = new ArrayList<String>();
	private File mBackgroundFile = new File(LocalDir.getInstance().getIconFile() + File.separator
			+ "sjly_user_background.png");

	private Handler mainHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSGInfo.TOAST:
				JUtils.Toast((String) msg.obj);
				break;
			case MSGInfo.SYSPACKAGE:
				// 服务器下发的系统应用前缀，保存后下次启动读回
				SharedPreferencesUtils.getInstance(getBaseContext()).putExtra("sys_app", AppConfig.getInstance().getSysPackage());
				break;
			case 130:
				JUtils.Toast("存储位置: " + LocalDir.getInstance().getRootPath());
				break;
			case MSGInfo.NEWREPLYCOUNT:
				// 推送来的私信数，由侧滑菜单接管
				if (AppConfig.getInstance().getPrivateMessageCount() > 0) {
					SjlyUserInfo.getInstance().setNewPrivateMessageCount(AppConfig.getInstance().getPrivateMessageCount());
					AppConfig.getInstance().setPrivateMessageCount(0);
				}
				break;
			}
			updateCount();
		}
	};

	@Override
	void setSkin() {
		StatusBarCompat.setStatusBarColor(this, CircleView.shiftColorDown(SkinManager.getManager().getColor()));
		mToolbar.setBackgroundColor(SkinManager.getManager().getColor());
		mTablayout.setBackgroundColor(SkinManager.getManager().getColor());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.index);
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		mTablayout = (TabLayout) findViewById(R.id.tabs);
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mDrawer = (DrawerLayout) findViewById(R.id.drawer);
		mNavigation = (NavigationView) findViewById(R.id.navigation);
		mHead = (NavigationHead) mNavigation.getHeaderView(0);
		mToolbar.setTitle(R.string.app_name);
		setSupportActionBar(mToolbar);
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, mDrawer, mToolbar, R.string.app_name, R.string.app_name);
		mDrawer.addDrawerListener(toggle);
		toggle.syncState();
		mNavigation.setNavigationItemSelectedListener(this);
		AllHandler.getInstance().setMainHandler(mainHandler);
		EventBus.getDefault().register(this);
		startService(new Intent(this, NotificationService.class));
		startService(new Intent(this, MarketService.class));

		SJLYURLS urls = SJLYURLS.getInstance();
		addPage("发现", new AppsRecyclerviewFragment(), urls.getIndex());
		addPage("新品", new AppsRecyclerviewFragment(), urls.getNewApp());
		addPage("必备", new AppsRecyclerviewFragment(), urls.getNecessary());
		addPage("软件", new AppCategory(), urls.getSofCategorytUrl());
		addPage("游戏", new AppCategory(), urls.getGameCategoryUrl());
		addPage("话题", new TagCategory(), "http://wap.tagmarket.example/android/faxian_tag_category.jsp");
		addPage("社区", new Community(), urls.getFaxianUrl() + StringUtil.getEmptyStringIfNull(SjlyUserInfo.getInstance().getJsessionID()));
		mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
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
		});
		mViewPager.setOffscreenPageLimit(fragments.size());
		mTablayout.setupWithViewPager(mViewPager);
		setSkin();
		refreshUser();
	}

	private void addPage(String title, Fragment fragment, String url) {
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		bundle.putString("title", title);
		bundle.putBoolean("quickrun", fragments.isEmpty());
		fragment.setArguments(bundle);
		fragments.add(fragment);
		titles.add(title);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		if (AllHandler.getInstance().getMainHandler() == mainHandler)
			AllHandler.getInstance().setMainHandler(null);
		AppManager.getAppManager().finishActivity(this);
	}

	/**
	 * 头部的名字、头像、签到、等级和侧滑菜单中的数量
	 */
	private void refreshUser() {
		SjlyUserInfo user = SjlyUserInfo.getInstance();
		if (user.isLogined()) {
			mHead.getmName().setText(user.getNickName());
			mHead.getmIcon().setImageURI(Uri.parse(user.getHeadIcon()));
			if (user.getBackgroundIcon() != null && user.getBackgroundIcon().length() > 0)
				mHead.getmBackgroundn().setImageURI(Uri.parse(user.getBackgroundIcon()));
			mHead.setSigninButtonState();
			mHead.setIconState(user.getIconState());
		} else {
			mHead.getmName().setText("点击头像登录");
			mHead.getmIcon().setImageURI(null);
			mHead.getSinginButton().setVisibility(android.view.View.GONE);
			mHead.setIconState(null);
		}
		updateCount();
	}

	private void updateCount() {
		Menu menu = mNavigation.getMenu();
		int update = LocalAppCache.getInstance().getAppUpdateCount();
		menu.findItem(R.id.nav_update).setTitle(update > 0 ? "可更新(" + update + ")" : "可更新");
		int message = SjlyUserInfo.getInstance().getNewPrivateMessageCount();
		menu.findItem(R.id.nav_message).setTitle(message > 0 ? "私信(" + message + ")" : "私信");
	}

	public void onEventMainThread(EventItem eventItem) {
		if (eventItem.getReceiveObject() != EventItem.MAIN_OBJECT)
			return;
		switch (eventItem.getMessageType()) {
		case EventItem.HEAD:
			// Photo: the new avatar's URL
			SjlyUserInfo.getInstance().setHeadIcon((String) eventItem.getOb());
		case EventItem.LOGIN_SUCCESS:
		case EventItem.EXIT_LOGIN:
		case EventItem.CHANGE_NICKNAME:
			refreshUser();
			break;
		case EventItem.UPDATE_USER_MESSAGE_COUNT:
		case EventItem.COUNT:
			updateCount();
			break;
		case EventItem.BRIGHTNESS:
			Tools.setBrightness(this, (Float) eventItem.getOb());
			break;
		}
	}

	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		int id = item.getItemId();
		mDrawer.closeDrawer(GravityCompat.START);
		if (id == R.id.nav_update) {
			startActivity(new Intent(this, AppUpdateActivity.class));
		} else if (id == R.id.nav_installed) {
			startActivity(new Intent(this, UninstallActivity.class));
		} else if (id == R.id.nav_download) {
			startActivity(new Intent(this, DownloadStateActivity.class));
		} else if (id == R.id.nav_file) {
			startActivity(new Intent(this, FileManager.class));
		} else if (id == R.id.nav_setting) {
			startActivity(new Intent(this, SettingAc.class));
		} else if (id == R.id.nav_search) {
			startActivity(new Intent(this, Search.class));
		} else if (id == R.id.nav_exit) {
			Tools.ExitApp(this);
		} else if (id == R.id.nav_skin) {
			new ColorChooserDialog.Builder(this, R.string.skin).show();
		} else if (!SjlyUserInfo.getInstance().isLogined()) {
			startActivity(new Intent(this, LoginActivity.class));
		} else if (id == R.id.nav_message) {
			startActivity(new Intent(this, MyPrivateMessage.class));
		} else if (id == R.id.nav_publish) {
			Item publish = new Item();
			publish.setPublish(true);
			publish.setCompareUrl(fragments.get(titles.indexOf("社区")).getArguments().getString("url"));
			Bundle bundle = new Bundle();
			bundle.putSerializable("item", publish);
			ReviewDialogFragment dialog = new ReviewDialogFragment();
			dialog.setArguments(bundle);
			dialog.show(getFragmentManager(), "publish");
		} else {
			String session = SjlyUserInfo.getInstance().getJsessionID();
			SJLYURLS urls = SJLYURLS.getInstance();
			WrapInfo wrapInfo = new WrapInfo();
			ArrayList<Tag> tags = new ArrayList<Tag>();
			if (id == R.id.nav_concern) {
				tags.add(newTag("关注", "friend", urls.getMyConcern() + session));
				tags.get(0).setDel(true);
			} else if (id == R.id.nav_fans) {
				tags.add(newTag("粉丝", "friend", urls.getConcernMe() + session));
				tags.get(0).setDel(true);
			} else if (id == R.id.nav_collection) {
				tags.add(newTag("应用", "list", urls.getMyCollectionApp() + session));
				tags.add(newTag("帖子", "community", urls.getMyCollectionReviewOrCommunity() + session));
				tags.add(newTag("专题", "list", urls.getMyCollectionSpecial() + session));
			} else if (id == R.id.nav_record) {
				tags.add(newTag("下载记录", "list", urls.getDownloadRecord() + session));
			}
			wrapInfo.setName(item.getTitle().toString());
			wrapInfo.setTags(tags);
			Intent intent = new Intent(this, WrapContentActivity.class);
			intent.putExtra("data", wrapInfo);
			startActivity(intent);
		}
		return true;
	}

	/**
	 * 换肤: 保存新颜色，主界面重新着色，再通知列表(1002)、社区(1006)和设置(1007)
	 */
	@Override
	public void onColorSelection(ColorChooserDialog dialog, int selectedColor) {
		SkinManager.getManager().setColor(selectedColor);
		setSkin();
		EB.getInstance().send(EventItem.APP_OBJECT, EventItem.SKIN);
		EB.getInstance().send(EventItem.COMMUNITY_OBJECT, EventItem.SKIN);
		EB.getInstance().send(EventItem.SETTING_OBJECT, EventItem.SKIN);
	}

	private Tag newTag(String name, String type, String url) {
		Tag tag = new Tag();
		tag.setName(name);
		tag.setType(type);
		tag.setUrl(url);
		return tag;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == EventItem.REQUEST_LOCAL_GALLERY && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			EB.getInstance().send(EventItem.NEVIGATION_HEAD_OBJECT, EventItem.LOCAL_PHOTO);
		}
	}

	/**
	 * 头部背景: 相册(2000)或相机(2001)得到的图片先裁剪，再交给NavigationHead
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK)
			return;
		switch (requestCode) {
		case EventItem.REQUEST_LOCAL_GALLERY:
			try {
				InputStream inputStream = getContentResolver().openInputStream(data.getData());
				mBackgroundFile.createNewFile();
				Tools.writeFile(inputStream, mBackgroundFile);
			} catch (Exception e) {
				JUtils.Toast("图片读取失败");
				return;
			}
		case EventItem.REQUEST_OPEN_CAMERA:
			Intent intent = new Intent(this, CropImage.class);
			intent.putExtra("image-path", mBackgroundFile.getPath());
			intent.putExtra("scale", true);
			intent.putExtra("aspectX", 16);
			intent.putExtra("aspectY", 9);
			intent.putExtra("outputX", AppConfig.getInstance().getPhoneWidth());
			intent.putExtra("outputY", AppConfig.getInstance().getPhoneWidth() * 9 / 16);
			startActivityForResult(intent, REQUEST_CROP);
			break;
		case REQUEST_CROP:
			EB.getInstance().send(EventItem.NEVIGATION_HEAD_OBJECT, EventItem.EDIT_BACKGROUND, data.getStringExtra("image-path"));
			uploadBackground(new File(data.getStringExtra("image-path")));
			break;
		}
	}

	/**
	 * 新背景上传到服务器(文件字段PictureFile，同头像)，成功后会员信息换成服务器给的地址
	 */
	private void uploadBackground(final File file) {
		AppConfig.getInstance().getExecutorService().execute(new Runnable() {
			@Override
			public void run() {
				UploadInfo info = new UploadInfo();
				info.setFile(file);
				info.setImage(true);
				info.setFileTextName("PictureFile");
				final UploadResult result = UploadUtil.getInstance().post("http://wap.market.example/app/user_upload_background.jsp?jsessionid="
						+ SjlyUserInfo.getInstance().getJsessionID(), new HashMap<String, String>(), info);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (result != null && result.isResult())
							SjlyUserInfo.getInstance().setBackgroundIcon(result.getText());
						else
							JUtils.Toast(result == null ? "背景上传失败" : result.getText());
					}
				});
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mDrawer.isDrawerOpen(GravityCompat.START)) {
				mDrawer.closeDrawer(GravityCompat.START);
			} else {
				Tools.ConfirmExit(this);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
