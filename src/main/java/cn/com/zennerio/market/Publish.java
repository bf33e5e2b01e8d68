/*
 * Screen for writing and sending a community post or reply, with text, inline emoji, '@' mentions,
 * tags, local images and an optional attached app. onCreate reads the Item extra to set the reply
 * target, then builds the view, the emoji pages and their dots, and the listeners, in that order.
 * Drafts live across visits in static AppField fields: onBackPressed saves them, inflaterTempInfo
 * restores them and a successful send clears them. Sending goes through runUpload, which on a
 * worker thread may ask the server whether the apk file is wanted. It then calls send, which
 * builds one form POST with the images and files and reports progress to a bar or a notification.
 */
package cn.com.zennerio.market;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.zennerio.cache.AppConfig;
import cn.com.zennerio.cache.AppManager;
import cn.com.zennerio.domian.AppField;
import cn.com.zennerio.domian.EB;
import cn.com.zennerio.domian.EmojiAdapter;
import cn.com.zennerio.domian.EventItem;
import cn.com.zennerio.domian.Item;
import cn.com.zennerio.domian.LocalDir;
import cn.com.zennerio.domian.RecyclerViewDecoration;
import cn.com.zennerio.domian.SJLYURLS;
import cn.com.zennerio.domian.SjlyUserInfo;
import cn.com.zennerio.utils.EmojiUtil;
import cn.com.zennerio.utils.FileUtil;
import cn.com.zennerio.utils.JUtils;
import cn.com.zennerio.utils.MD5Util;
import cn.com.zennerio.utils.MyLog;
import cn.com.zennerio.utils.NotifyUtil;
import cn.com.zennerio.utils.SkinManager;
import cn.com.zennerio.utils.StringUtil;
import cn.com.zennerio.utils.Tools;
import cn.com.zennerio.utils.UploadResult;

import com.afollestad.materialdialogs.color.CircleView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.rohit.recycleritemclicksupport.RecyclerItemClickSupport;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import facedemo.ChatEmoji;
import facedemo.FaceConversionUtil;
import facedemo.ViewPagerAdapter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import me.kaede.tagview.OnTagClickListener;
import me.kaede.tagview.OnTagDeleteListener;
import me.kaede.tagview.Tag;
import me.kaede.tagview.TagView;

import okhttp3.Call;
import okhttp3.Response;

import qiu.niorgai.StatusBarCompat;

/**
 * Also acts as the click listener for the editor's buttons and as the item listener for every
 * emoji grid page.
 */
public class Publish extends BaseAppcompact implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private ScrollView scrollView;
	private EditText input;
	private ImageView emoji;
	private ImageView localImage;
	private ImageView send;
	private ImageView tag;
	private ImageView addFile;
	private ImageView close;
	private TextView publicOrPrivate;
	private ImageView webApk;
	private SimpleDraweeView apkIcon;
	private TextView apkName;
	private LinearLayout indicator;
	private LinearLayout linearLayout;
	private View viewpagerContain;
	private ViewPager viewPager;
	private ViewGroup apkArea;
	private AppCompatCheckBox checkBox;
	private TextView apkState;

	private LayoutInflater inflater;
	private List<EmojiAdapter> faceAdapters;
	private List<List<ChatEmoji>> emojis;
	private ArrayList<View> pageViews;
	private ArrayList<ImageView> pointViews;
	/**
	 * Index into faceAdapters of the emoji page on screen. It is the pager position minus one,
	 * because page 0 is a blank spacer.
	 */
	private int current = 0;

	/**
	 * Request codes for startActivityForResult. onActivityResult dispatches on them, so each must
	 * stay distinct.
	 */
	private final int request_myconcern = 10;
	private final int request_local_image = 99;
	private final int request_chose_tag = 100;
	private final int request_chose_apk = 103;
	private final int request_chose_web_apk = 104;
	private final int request_edit_pictrue = 102;

	/**
	 * Chosen tags, in the same order as the chips in tagViews, so a chip position indexes this
	 * list. After a restore this is the very list held in AppField.tempTags.
	 */
	private ArrayList<Item> tags = new ArrayList<Item>();
	private TagView tagViews;
	/**
	 * Paths of chosen images. The adapter and the full-screen viewer use this list, and after a
	 * restore it is the same list object as AppField.tempPublicLocalImages. It stays null until
	 * images are chosen or restored.
	 */
	private ArrayList<String> localImageArrayList;

	private ImageRecycleViewAdapter imageRecycleViewAdapter;

	private RecyclerView imageRecyclerview;

	/**
	 * Byte threshold. An image file larger than this, or one that is rotated, is re-encoded before
	 * upload, and zipImage lowers the JPEG quality until the output fits.
	 */
	private final int imageMaxSize = 84280;

	/**
	 * contentType, the reply id and the app fields are copied from the launching Item in onCreate
	 * and read by send when it builds the form.
	 */
	private String contentType;
	private String repyId;
	private String appType;
	private String appId;
	private String replyName;
	private String hintContent;
	private String compareUrl;
	private String uploadApkName;
	private String appName;
	private String appIconUrl;
	private String appPackageName;
	private String packageName;
	/**
	 * True when the Item was flagged as coming from a detail screen. The app area then shows that
	 * app, and the draft is neither restored nor saved.
	 */
	private boolean isComefromDetail;
	/**
	 * Set when the user moves the upload to the background; from then on inProgress stops driving
	 * the bar.
	 */
	private boolean isBackGround;
	private TextView backGroundButton;
	private Toolbar toolbar;
	private Item item;
	private Dialog mDialog;
	private ProgressBar bar;
	/**
	 * App attached to the post. When the screen is launched from a detail screen this is the same
	 * object as item, and getAppAllInfo fills it in.
	 */
	private Item apkItem;

	@Override
	void setSkin() {
		checkBox.setSupportButtonTintList(SkinManager.getManager()
				.getPressStateList());
		toolbar.setBackgroundColor(SkinManager.getManager().getColor());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			StatusBarCompat.setStatusBarColor(this,
					CircleView.shiftColorDown(SkinManager.getManager()
							.getColor()));

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
		mDialog = null;
		inflater = null;

	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no extras, or no Item among them, the screen shows an error and closes before any
		// view is built, so the init methods below can assume item is set.
		Bundle bundle = null;
		if ((bundle = getIntent().getExtras()) != null) {
			item = (Item) bundle.getSerializable("item");
			if (item != null) {
				contentType = item.getContentType();
				repyId = item.getID();
				// A reply to one's own entry becomes a comment on its parent, with a generic hint.
				// Otherwise the hint names the author being replied to.
				if (SjlyUserInfo.getInstance().getId() != null
						&& SjlyUserInfo.getInstance().getId()
								.equals(item.getMemberID())) {
					repyId = item.getParent();
					hintContent = "发表评论";
				} else {
					replyName = item.getNickName();
					if (replyName != null)
						hintContent = "回复 " + replyName;
				}
				appType = item.getOutterAppType();
				appId = item.getOutterAppID();
				compareUrl = item.getCompareUrl();
				appPackageName = item.getPackageName();
				if (item.isComefromDetail()) {
					isComefromDetail = true;
					apkItem = item;
				}
				// repyId is never null after this. It falls back to "0" when it is missing or
				// equal to the app id; for example, an ID of "500" with an outer app id of "500"
				// gives "0".
				if (repyId != null && repyId.equals(appId)) {
					repyId = "0";
				} else if (repyId == null) {
					repyId = "0";
				}
				Tools.print("contentType =" + contentType);
				Tools.print("repyId =" + repyId);
				Tools.print("appType =" + appType);
				Tools.print("appId =" + appId);
				Tools.print("replyName =" + replyName);
				Tools.print("compareUrl =" + compareUrl);
				Tools.print("packagename =" + appPackageName);
				Tools.print("appiconurl =" + appIconUrl);
				Tools.print("appname =" + appName);

				// Order matters here. initWindow sets the layout that findView looks up, initEmoji
				// builds the pageViews that initPoint counts, initData needs both, and initEvent
				// needs the bound views.
				initWindow();
				findView();
				initEmoji();
				initPoint();
				initData();
				initEvent();
			} else {
				JUtils.Toast("服务器出错,暂时不能提交评论");
				finish();
			}
		} else {
			JUtils.Toast("服务器出错,暂时不能提交评论");
			finish();
		}

	}

	/**
	 * Locks the editor while a send is in flight: the send button is hidden and the background
	 * button and progress bar are shown. enableState undoes each of these.
	 */
	private void disenableState() {
		send.setVisibility(View.GONE);
		backGroundButton.setVisibility(View.VISIBLE);
		bar.setVisibility(View.VISIBLE);
		emoji.setEnabled(false);
		localImage.setEnabled(false);
		tag.setEnabled(false);
		webApk.setEnabled(false);
		publicOrPrivate.setEnabled(false);
		addFile.setEnabled(false);
		apkArea.setEnabled(false);
		tagViews.setEnabled(false);
		imageRecyclerview.setEnabled(false);
		input.setEnabled(false);
		Tools.print("disenableState");

	}

	private void enableState() {
		send.setVisibility(View.VISIBLE);

		backGroundButton.setVisibility(View.GONE);
		bar.setVisibility(View.GONE);
		emoji.setEnabled(true);
		localImage.setEnabled(true);
		tag.setEnabled(true);
		webApk.setEnabled(true);
		publicOrPrivate.setEnabled(true);
		addFile.setEnabled(true);
		apkArea.setEnabled(true);
		tagViews.setEnabled(true);
		imageRecyclerview.setEnabled(true);
		input.setEnabled(true);
	}

	/**
	 * Applies the app's own brightness unless system brightness is chosen, then inflates the
	 * layout. This must run before findView.
	 */
	private void initWindow() {
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		if (!AppConfig.getInstance().isSystemBrightness())
			Tools.setBrightness(this, AppConfig.getInstance().getBrightness());
		setContentView(R.layout.publish);
	}

	/**
	 * Posting the scroll defers it until after the pending layout pass, so views that were just
	 * made visible are included in the scroll range.
	 */
	private void scrollToBottom() {
		Tools.print("执行scrolltobottom");
		scrollView.post(new Runnable() {
			@Override
			public void run() {
				scrollView.fullScroll(ScrollView.FOCUS_DOWN);
			}
		});

	}

	/**
	 * Sets the hint and the initial send-button state from any restored text, then registers the
	 * listeners for the buttons, the upload checkbox, focus changes and typing.
	 */
	private void initEvent() {
		switchHint();
		if (input.getText().toString().length() > 0) {
			send.setEnabled(true);
		} else {
			send.setEnabled(false);
		}

		apkArea.setOnClickListener(this);
		localImage.setOnClickListener(this);
		emoji.setOnClickListener(this);
		send.setOnClickListener(this);
		tag.setOnClickListener(this);
		addFile.setOnClickListener(this);
		close.setOnClickListener(this);
		webApk.setOnClickListener(this);
		publicOrPrivate.setOnClickListener(this);
		input.setOnClickListener(this);
		backGroundButton.setOnClickListener(this);

		// The checkbox decides whether runUpload checks for, and may upload, the apk file itself;
		// the label only mirrors its state.
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					apkState.setText("上传apk文件");
				} else {
					apkState.setText("不上传apk文件");
				}

			}
		});

		input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// While the window has a soft input mode set, focusing the editor hides the emoji
				// panel.
				if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
					viewpagerContain.setVisibility(View.GONE);
				}
			}
		});

		// onTextChanged records where the last edit began and how many characters it inserted, for
		// afterTextChanged to inspect.
		input.addTextChangedListener(new TextWatcher() {
			int newAddCount = 0;
			int mStart = 0;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				mStart = start;
				newAddCount = count;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only a single inserted character counts. Typing '@' while logged in opens the
				// followed-users list, whose result inserts a nickname at the cursor. Pasting text
				// that contains '@' inserts several characters and does not trigger it.
				if (newAddCount == 1) {
					if (s.charAt(mStart) == '@'
							&& SjlyUserInfo.getInstance().isLogined()) {
						Intent intent = new Intent(getBaseContext(),
								MyConcernList.class);
						intent.putExtra("url",
								SJLYURLS.getInstance().getMyConcern()
										+ SjlyUserInfo.getInstance()
												.getJsessionID());
						startActivityForResult(intent, request_myconcern);
					}
				}

				// Empty text disables sending, hides the cursor and puts the hint back.
				if (s.toString().length() != 0) {
					send.setEnabled(true);
					input.setCursorVisible(true);

				} else {
					send.setEnabled(false);
					switchHint();
					input.setCursorVisible(false);
				}
			}
		});

	}

	private void switchHint() {
		// A null hint means onCreate found no nickname to reply to, so the default hint is used.
		if (hintContent == null) {
			input.setHint("我来说两句...");
		} else
			input.setHint(hintContent);
	}

	/**
	 * Binds every view and shows the upload checkbox only to users allowed to upload files. It
	 * then sets up the toolbar, fills in the app area or the restored draft, and applies the skin;
	 * setSkin needs checkBox and toolbar to be bound first.
	 */
	private void findView() {
		scrollView = (ScrollView) findViewById(R.id.scrollview);
		input = (EditText) findViewById(R.id.input);
		emoji = (ImageView) findViewById(R.id.emoji);
		tag = (ImageView) findViewById(R.id.tag);
		tagViews = (TagView) findViewById(R.id.tagview);
		addFile = (ImageView) findViewById(R.id.additional);
		localImage = (ImageView) findViewById(R.id.image);
		send = (ImageView) findViewById(R.id.send);
		viewpagerContain = findViewById(R.id.viewpager_contain);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		apkArea = (ViewGroup) findViewById(R.id.apk_area);
		close = (ImageView) findViewById(R.id.close);
		linearLayout = (LinearLayout) findViewById(R.id.linear);
		apkIcon = (SimpleDraweeView) findViewById(R.id.apk_icon);
		apkName = (TextView) findViewById(R.id.apk_name);
		indicator = (LinearLayout) findViewById(R.id.indicator);
		webApk = (ImageView) findViewById(R.id.web_apk);
		publicOrPrivate = (TextView) findViewById(R.id.public_or_private);
		imageRecyclerview = (RecyclerView) findViewById(R.id.recyclerview_image);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		backGroundButton = (TextView) findViewById(R.id.background_run);
		bar = (ProgressBar) findViewById(R.id.progreebar);
		checkBox = (AppCompatCheckBox) findViewById(R.id.checkbox);
		apkState = (TextView) findViewById(R.id.apk_state);

		if (SjlyUserInfo.getInstance().isCanUploadFile()) {
			checkBox.setVisibility(View.VISIBLE);
			apkState.setVisibility(View.VISIBLE);
		}

		setTitle("发布");
		setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(R.mipmap.navigation_back);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		inflaterTempInfo();
		setSkin();
	}

	private void inflaterTempInfo() {

		// From a detail screen the app area is fixed to that app: the add and remove buttons are
		// hidden, and getAppAllInfo fills apkItem from the installed package. If the app is not
		// installed, the upload checkbox is hidden, which send reads as the signal to send only
		// the package name.
		if (apkItem != null && isComefromDetail) {
			apkArea.setVisibility(View.VISIBLE);
			uploadApkName = apkItem.getAppName();

			addFile.setVisibility(View.GONE);
			close.setVisibility(View.GONE);

			if (!getAppAllInfo(item.getPackageName())) {
				checkBox.setVisibility(View.GONE);
				apkState.setText("未安装此应用");
				apkName.setText(apkItem.getAppName());
				apkIcon.setImageURI(Uri.parse(apkItem.getIcon()));
				apkName.setText(apkItem.getAppName());
			} else if (SjlyUserInfo.getInstance().isCanUploadFile()) {
				Tools.clearCacheFromFresco("file://" + apkItem.getIcon());
				apkName.setText(apkItem.getAppName() + "(" + apkItem.getSize()
						+ ")");
				apkIcon.setImageURI(Uri.parse("file://" + apkItem.getIcon()));
				Tools.print("~~~~ apkItem.getIcon() =" + apkItem.getIcon());
			} else {
				apkName.setText(apkItem.getAppName());
				apkState.setText("不上传apk文件");
			}
		} else {
			autoResumeTempLocalImages();
			autoResumeTempText();
			autoResumeTempTags();

			autoResumeTempUploadApk();
		}

	}

	private void autoResumeTempUploadApk() {
		// Restores the attached app only if one was saved. The size is shown only to users allowed
		// to upload files.
		if (AppField.tempApk != null) {
			apkItem = AppField.tempApk;
			Tools.clearCacheFromFresco("file://" + apkItem.getIcon());
			apkIcon.setImageURI(Uri.parse("file://" + apkItem.getIcon()));
			if (SjlyUserInfo.getInstance().isCanUploadFile()) {
				apkName.setText(apkItem.getName() + "(" + apkItem.getSize()
						+ ")");
			} else {
				apkName.setText(apkItem.getName());
			}
			apkArea.setVisibility(View.VISIBLE);
			uploadApkName = apkItem.getName();
		}

	}

	private void autoResumeTempTags() {
		// Restoring adopts the saved list object itself, so tag edits made here also change
		// AppField.tempTags.
		if (AppField.tempTags != null && AppField.tempTags.size() > 0) {
			tags = AppField.tempTags;
			setTag();
			setTagListener();
			tagViews.setVisibility(View.VISIBLE);
		}

	}

	private void autoResumeTempText() {
		input.setText(AppField.tempPublicText);
		input.setSelection(input.getText().length());
	}

	/**
	 * Drops saved paths whose files no longer exist, then adopts the saved list itself. The
	 * missing paths are collected first and removed afterwards, because removing from a list while
	 * its iterator is running throws ConcurrentModificationException.
	 */
	public void autoResumeTempLocalImages() {
		ArrayList<String> panddingDelArraylist = null;

		if (AppField.tempPublicLocalImages != null
				&& AppField.tempPublicLocalImages.size() > 0) {

			Iterator<String> iterator = AppField.tempPublicLocalImages
					.iterator();
			while (iterator.hasNext()) {
				String path = iterator.next();
				File localImageFile = new File(path);
				if (!localImageFile.exists()) {
					if (panddingDelArraylist == null)
						panddingDelArraylist = new ArrayList<String>();
					panddingDelArraylist.add(path);
				}
			}
			if (panddingDelArraylist != null && panddingDelArraylist.size() > 0) {
				iterator = panddingDelArraylist.iterator();
				while (iterator.hasNext()) {
					String pendingDelPath = iterator.next();
					AppField.tempPublicLocalImages.remove(pendingDelPath);
				}
			}
			localImageArrayList = AppField.tempPublicLocalImages;

		}

		// localImageArrayList may already be set, or may be null; the image strip is set up only
		// when there is something to show.
		if (localImageArrayList != null && localImageArrayList.size() > 0) {
			setLocalImageAdapter();
		}
	}

	/**
	 * Builds the emoji pages: a blank page, one seven-column grid per emoji list, then another
	 * blank page. With three emoji lists pageViews holds five views, and grid page p uses
	 * faceAdapters[p - 1]. Every grid reports its clicks to onItemClick.
	 */
	private void initEmoji() {
		emojis = FaceConversionUtil.getInstace().emojiLists;
		pageViews = new ArrayList<View>();
		View leftBlankPage = new View(getBaseContext());
		leftBlankPage.setBackgroundColor(Color.TRANSPARENT);
		pageViews.add(leftBlankPage);
		faceAdapters = new ArrayList<EmojiAdapter>();
		for (int i = 0; i < emojis.size(); i++) {
			GridView gridview = new GridView(getBaseContext());
			EmojiAdapter adapter = new EmojiAdapter(getBaseContext(),
					emojis.get(i));
			gridview.setAdapter(adapter);
			faceAdapters.add(adapter);
			gridview.setOnItemClickListener(this);
			gridview.setNumColumns(7);
			gridview.setBackgroundColor(Color.TRANSPARENT);
			gridview.setHorizontalSpacing(1);
			gridview.setVerticalSpacing(1);
			gridview.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			gridview.setCacheColorHint(Color.TRANSPARENT);
			gridview.setPadding(5, 0, 5, 0);
			gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
			gridview.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT));
			gridview.setGravity(Gravity.CENTER);
			pageViews.add(gridview);
		}

		View rightBlankPage = new View(getBaseContext());
		rightBlankPage.setBackgroundColor(Color.TRANSPARENT);
		pageViews.add(rightBlankPage);
	}

	/**
	 * Adds one dot per page to the indicator. The dots for the two blank pages are hidden and dot
	 * 1, the first grid, starts focused, so pointViews indices match pager positions.
	 */
	private void initPoint() {
		pointViews = new ArrayList<ImageView>();
		ImageView imageView;
		for (int i = 0; i < pageViews.size(); i++) {
			imageView = new ImageView(getBaseContext());
			imageView.setBackgroundResource(R.drawable.dot_normal);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
			layoutParams.leftMargin = 10;
			layoutParams.rightMargin = 10;
			layoutParams.width = 8;
			layoutParams.height = 8;
			indicator.addView(imageView, layoutParams);
			if (i == 0 || i == pageViews.size() - 1) {
				imageView.setVisibility(View.GONE);
			}
			if (i == 1) {
				imageView.setBackgroundResource(R.drawable.dot_focused);
			}
			pointViews.add(imageView);
		}
	}

	/**
	 * Rebuilds every chip from tags in list order, so chip positions line up with list indices for
	 * the click and delete listeners.
	 */
	private void setTag() {
		tagViews.removeAllTags();
		Tag tag;
		for (Item item : tags) {
			tag = new Tag(item.getName());
			tag.isDeletable = true;
			tagViews.addTag(tag);
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Dispatches on the request code. Results other than RESULT_OK fall through here and are
		// still passed to the superclass.
		if (requestCode == request_local_image && resultCode == RESULT_OK) {

			ArrayList<String> temp = (ArrayList<String>) data
					.getSerializableExtra("selected");
			// A null selection keeps the previous list; the strip is refreshed in either case.
			if (temp != null) {
				localImageArrayList = temp;
			}
			setLocalImageAdapter();
		} else if (requestCode == request_chose_tag && resultCode == RESULT_OK) {

			ArrayList<Item> tempTags = (ArrayList<Item>) data.getExtras()
					.getSerializable("list");
			// A null list from the tag picker means every tag was cleared, so the chip view is
			// emptied and hidden.
			if (tempTags == null) {
				tags.clear();
				if (tagViews.getVisibility() == View.VISIBLE
						&& tagViews.getTags().size() > 0) {
					tagViews.removeAllTags();
					tagViews.setVisibility(View.GONE);
				}
			} else {
				tags = tempTags;
				setTag();
				setTagListener();
				tagViews.setVisibility(View.VISIBLE);
			}
			scrollToBottom();

		} else if (requestCode == request_chose_apk && resultCode == RESULT_OK) {
			// The picked app replaces any earlier one. The Fresco cache entry for its icon path is
			// cleared first, so a reused path shows the new image.
			apkItem = (Item) data.getSerializableExtra("item");
			if (apkItem != null) {
				Tools.clearCacheFromFresco("file://" + apkItem.getIcon());
				apkIcon.setImageURI(Uri.parse("file://" + apkItem.getIcon()));
				if (SjlyUserInfo.getInstance().isCanUploadFile()) {
					apkName.setText(apkItem.getName() + "(" + apkItem.getSize()
							+ ")");
				} else {
					apkName.setText(apkItem.getName());
				}
				apkArea.setVisibility(View.VISIBLE);
				uploadApkName = apkItem.getName();
				scrollToBottom();
			} else {
				Tools.print("item null");
			}

		} else if (requestCode == request_edit_pictrue
				&& resultCode == RESULT_OK) {
			// The full-screen viewer in edit mode may return a changed list; an empty list hides
			// the strip.
			ArrayList<String> temp = (ArrayList<String>) data
					.getSerializableExtra("selected");
			if (temp != null)
				localImageArrayList = temp;
			if (localImageArrayList != null && localImageArrayList.size() > 0) {
				imageRecyclerview.setVisibility(View.VISIBLE);
				if (imageRecycleViewAdapter != null)
					imageRecycleViewAdapter.notifyDataSetChanged();
			} else {
				imageRecyclerview.setVisibility(View.GONE);
			}
			scrollToBottom();

		} else if (requestCode == request_myconcern && resultCode == RESULT_OK) {
			// Inserts the chosen nickname at the cursor, followed by a space.
			String nickName = (String) data.getSerializableExtra("nickname");
			input.getEditableText().insert(input.getSelectionStart(),
					nickName + " ");
		} else if (requestCode == request_chose_web_apk
				&& resultCode == RESULT_OK) {
			ArrayList<String> packaNames = data
					.getStringArrayListExtra("packanames");
			ArrayList<String> appNames = data
					.getStringArrayListExtra("appnames");
			// Each picked app becomes one line of text with a link, inserted at the cursor by
			// insetAppWeb.
			if (packaNames != null && packaNames.size() > 0) {
				insetAppWeb(appNames, packaNames);
			} else {
				Tools.print("packaNames is null");
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Creates the horizontal image strip once; later calls only refresh it. Tapping an image opens
	 * the full-screen viewer in edit mode at that index, and its result returns as
	 * request_edit_pictrue. The adapter reads the field on every bind, so assigning a new list and
	 * calling notifyDataSetChanged is enough.
	 */
	private void setLocalImageAdapter() {
		if (localImageArrayList != null && localImageArrayList.size() > 0)
			imageRecyclerview.setVisibility(View.VISIBLE);
		else
			imageRecyclerview.setVisibility(View.GONE);

		if (imageRecycleViewAdapter == null) {
			imageRecycleViewAdapter = new ImageRecycleViewAdapter();
			LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
					getBaseContext());
			linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
			imageRecyclerview.setLayoutManager(linearLayoutManager);
			imageRecyclerview.addItemDecoration(new RecyclerViewDecoration(10,
					3));
			imageRecyclerview.setAdapter(imageRecycleViewAdapter);
			RecyclerItemClickSupport.addTo(imageRecyclerview)
					.setOnItemClickListener(
							new RecyclerItemClickSupport.OnItemClickListener() {
								@Override
								public void onItemClicked(
										RecyclerView recyclerView,
										int position, View v) {
									Intent intent = new Intent(
											getBaseContext(),
											MaxImageViewpager.class);
									intent.putStringArrayListExtra("pic",
											localImageArrayList);
									intent.putExtra("index", position);
									intent.putExtra("editblemode", true);
									startActivityForResult(intent,
											request_edit_pictrue);
								}
							});
		} else {
			imageRecycleViewAdapter.notifyDataSetChanged();
		}
		scrollToBottom();

	}

	/**
	 * Keeps tags in step with the chips. A click removes both the chip and the list entry at that
	 * position, while the delete callback removes only the list entry.
	 */
	private void setTagListener() {
		tagViews.setOnTagClickListener(new OnTagClickListener() {
			@Override
			public void onTagClick(Tag tag, int position) {
				tagViews.remove(position);
				tags.remove(position);
			}
		});

		tagViews.setOnTagDeleteListener(new OnTagDeleteListener() {
			@Override
			public void onTagDeleted(Tag tag, int position) {
				tags.remove(position);
			}
		});
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// current picks the adapter of the emoji page on screen, so position indexes that page's
		// emoji.
		ChatEmoji emoji = (ChatEmoji) faceAdapters.get(current).getItem(
				position);
		// The delete key removes a whole "[...]" token when the character before the cursor is
		// "]" and a "[" comes before it, otherwise a single character.
		if (emoji.getId() == R.drawable.face_del_icon) {
			int selection = input.getSelectionStart();
			String text = input.getText().toString();
			if (selection > 0) {
				String tail = text.substring(selection - 1);
				if ("]".equals(tail) && text.lastIndexOf("[") >= 0) {
					int start = text.lastIndexOf("[");
					int end = selection;
					input.getText().delete(start, end);
					return;
				}
				input.getText().delete(selection - 1, selection);
			}
		}
		// Inserts the emoji span at the cursor: the text after the cursor is cut off, the span and
		// then the cut text are appended, and the cursor is placed after the span. With "abcd",
		// cursor 2 and a span of length 4, the result is "ab", the span, then "cd", with the
		// cursor at 6.
		if (!TextUtils.isEmpty(emoji.getCharacter())) {
			SpannableString spannableString = FaceConversionUtil.getInstace()
					.addEmoji(getBaseContext(), emoji.getId(),
							emoji.getCharacter());
			int selection = input.getSelectionStart();
			String text = input.getText().toString();
			if (text.length() > selection) {
				CharSequence last = input.getText().subSequence(selection,
						text.length());
				input.getText().delete(selection, text.length());
				input.append(spannableString);
				input.append(last);

				input.setSelection(spannableString.length() + selection);
			} else
				input.append(spannableString);
		}
		Tools.print("position =" + position);
	}

	private void initData() {
		// Starts the pager on page 1, the first grid, skipping the leading blank page.
		viewPager.setAdapter(new ViewPagerAdapter(pageViews));
		viewPager.setCurrentItem(1);
		current = 0;
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrollStateChanged(int state) {

			}

			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			// Landing on either blank page bounces back to the nearest grid, and that programmatic
			// move fires onPageSelected again, which resets current. With five pages, swiping to
			// page 4 moves to page 3 and current becomes 2; swiping to page 0 moves to page 1 and
			// current returns to 0.
			public void onPageSelected(int position) {
				current = position - 1;
				drawPoint(position);
				if (position == pointViews.size() - 1 || position == 0) {
					if (position == 0) {
						viewPager.setCurrentItem(position + 1);
						pointViews.get(1).setBackgroundResource(
								R.drawable.dot_focused);
					} else {
						viewPager.setCurrentItem(position - 1);
						pointViews.get(position - 1).setBackgroundResource(
								R.drawable.dot_focused);
					}
				}
			}
		});
	}

	/**
	 * Focuses the dot at index and clears the others. Dot 0 is skipped because it belongs to the
	 * hidden leading blank page.
	 */
	public void drawPoint(int index) {
		for (int i = 1; i < pointViews.size(); i++) {
			if (index == i) {
				pointViews.get(i).setBackgroundResource(R.drawable.dot_focused);
			} else {
				pointViews.get(i).setBackgroundResource(R.drawable.dot_normal);
			}
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linear:
			input.setFocusable(true);
			Tools.print("linear click");
			break;
		case R.id.public_or_private:
			// The label text is the visibility state. send posts gkbz as "1" when the label
			// contains "公开" and reads the same label again after a successful response.
			if (publicOrPrivate.getText().toString().contains("公开")) {
				publicOrPrivate.setText("私有");
			} else {
				publicOrPrivate.setText("公开");
			}
			break;
		case R.id.additional:
			Intent intent_apk = new Intent(getBaseContext(), ChoseApk.class);
			startActivityForResult(intent_apk, request_chose_apk);
			break;
		case R.id.root:
		case R.id.inner:
			onBackPressed();
			break;
		// Closes the screen without cancelling the request. isBackGround makes inProgress switch
		// from the bar to a notification for apk uploads.
		case R.id.background_run:
			isBackGround = true;
			finish();
			JUtils.Toast("后台上传中...");
			break;

		case R.id.close:
			// Hides the app area and unchecks the upload box. apkItem stays set, but runUpload,
			// send and saveTempInfo use it only while the area is visible.
			apkArea.setVisibility(View.GONE);
			checkBox.setChecked(false);
			break;
		case R.id.tag:
			Intent intent_chose_tag = new Intent(getBaseContext(),
					ChoseTag.class);
			Bundle bundle = new Bundle();
			// The current tags go to the picker so it can preselect them; its result replaces the
			// list.
			bundle.putSerializable("list", tags);
			intent_chose_tag.putExtras(bundle);
			startActivityForResult(intent_chose_tag, request_chose_tag);
			break;
		case R.id.web_apk:
			Intent chose_web_apk = new Intent(getBaseContext(), ChoseApk.class);
			chose_web_apk.putExtra("is_web", true);
			startActivityForResult(chose_web_apk, request_chose_web_apk);
			break;
		case R.id.input:
			if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
				viewpagerContain.setVisibility(View.GONE);
			}
			break;
		case R.id.emoji:
			// Toggles the emoji panel, hiding the keyboard before showing the panel.
			if (viewpagerContain.getVisibility() == View.GONE) {
				hideSoftKeyBoard();
				viewpagerContain.setVisibility(View.VISIBLE);
			} else {
				viewpagerContain.setVisibility(View.GONE);
			}
			break;
		case R.id.image:
			Intent intent = new Intent(getBaseContext(), LocalPictrue.class);
			// The current selection goes to the picker, which returns the whole new selection.
			intent.putStringArrayListExtra("selected", localImageArrayList);
			startActivityForResult(intent, request_local_image);
			break;
		case R.id.send:
			runUpload();
			break;
		default:
			break;
		}
	}

	private void hideSoftKeyBoard() {
		View v = getCurrentFocus();
		if (v != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}

	}

	/**
	 * Picks the endpoint for a post with files or a text-only post; the caller appends the session
	 * id.
	 */
	public String getUrl(boolean isWithFile) {
		String url;
		if (isWithFile) {
			Tools.print("getSendContentWithFiletoCommunity");
			url = SJLYURLS.getInstance().getSendContentWithFiletoCommunity();
		} else {
			url = SJLYURLS.getInstance().getSendContenttoCommunity();
			Tools.print("getSendContenttoCommunity");
		}

		return url;
	}

	/**
	 * Locks the editor, then either opens the login screen and unlocks, or moves the work to the
	 * shared executor. If an apk is attached and the upload box is checked, it first asks the
	 * server, using the session and the apk's MD5, whether the file itself is wanted. A positive
	 * result calls send(true); a negative result, a failed request or no apk calls send(false).
	 */
	private void runUpload() {
		disenableState();
		if (!SjlyUserInfo.getInstance().isLogined()) {
			startActivity(new Intent(getBaseContext(), LoginActivity.class));
			enableState();
		} else {
			AppConfig.getInstance().getExecutorService().execute(new Runnable() {
				public void run() {
					if (apkArea.getVisibility() == View.VISIBLE
							&& checkBox.isChecked()) {

						OkHttpUtils
								.get()
								.url(SJLYURLS.getInstance().getUploadApkMd5()
										+ SjlyUserInfo.getInstance()
												.getJsessionID()
										+ "&md5="
										+ MD5Util.getMD5(apkItem.getSource()))
								.build()
								.execute(
										new StringCallback() {

										public void onError(Call call,
												Exception e) {
											send(false);

										}

										public void onResponse(
												String response) {
											UploadResult result = new UploadResult();
											result.parseResult(response);
											if (result.isResult()) {
												Tools.print("需要上传apk");
												send(true);
											} else {
												Tools.print("不需要上传apk");
												send(false);
											}
										}
									});

					} else {
						Tools.print("没有apk选项");
						send(false);
					}
				}
			});

		}

	}

	private void tagAnimator() {
		// Spins the tag button once around its X axis over 600 ms.
		ObjectAnimator.ofFloat(tag, "rotationX", 0, 360).setDuration(600)
				.start();
	}

	private void send(final boolean isAddApkFile) {
		// Builds and posts the form. isAddApkFile attaches the apk file itself, while the icon and
		// images set isWithFile, and either flag selects the file endpoint. AppField.isRunPublic
		// stays true until a response or an error clears it.
		AppField.isRunPublic = true;
		boolean isWithFile = false;
		String deviceSuffix = "";
		// Posts for the app with id "21220" get the device model, OS release and app version
		// appended to the content.
		if (appId != null && appId.equals("21220")) {
			deviceSuffix = " (手机:" + Build.MODEL + ";系统:" + Build.VERSION.RELEASE + ";版本:"
					+ AppConfig.getInstance().getSoftVersion() + ")";
		}
		Tools.print("content =" + input.getText().toString());
		Tools.print("sn ="
				+ StringUtil.getEmptyStringIfNull(AppConfig.getInstance()
						.getphoneSn()));
		PostFormBuilder postFormBuilder = OkHttpUtils.post();
		postFormBuilder.addParams("sn", StringUtil
				.getEmptyStringIfNull(AppConfig.getInstance().getphoneSn()));
		postFormBuilder.addParams("phone",
				StringUtil.getEmptyStringIfNull(Build.MODEL));

		// replyid is the value settled in onCreate, which is "0" when there is no target.
		postFormBuilder.addParams("replyid", repyId);
		postFormBuilder.addParams("gkbz",
				publicOrPrivate.getText().toString().contains("公开") ? "1" : "0");

		Tools.print("contentType =" + contentType);
		// For reviews the app fields go in here; the apk branch below then keeps this "package".
		if ("review".equals(contentType)) {

			postFormBuilder.addParams("apptype",
					StringUtil.getEmptyStringIfNull(appType));
			postFormBuilder.addParams("appid",
					StringUtil.getEmptyStringIfNull(appId));
			postFormBuilder.addParams("package",
					StringUtil.getEmptyStringIfNull(appPackageName));
			Tools.print("add appType =" + appType);
			Tools.print("add appId =" + appId);
			Tools.print("add package =" + appPackageName);
		}

		// Tag values are joined with commas and the trailing comma is dropped, so values "3" and
		// "7" give "3,7". The size check means the trim never runs on an empty builder.
		if (tags != null && tags.size() > 0) {
			StringBuilder tagBuilder = new StringBuilder();
			for (Item item : tags) {
				tagBuilder.append(item.getValue() + ",");
			}
			String tag = tagBuilder.subSequence(0, tagBuilder.length() - 1)
					.toString();
			Tools.print("tag =" + tag);
			postFormBuilder.addParams("tag", tag);
		}

		if (apkArea.getVisibility() == View.VISIBLE && apkItem != null) {
			// From a detail screen with the upload box hidden (for example, when the app was not
			// found installed), only the package name and the content are sent.
			if (isComefromDetail && checkBox.getVisibility() == View.GONE) {
				if (!"review".equals(contentType)) postFormBuilder.addParams("package",
						StringUtil.getEmptyStringIfNull(apkItem
								.getPackageName()));
				postFormBuilder.addParams("content", filterImeEmoticon(input
						.getText().toString())
						+ deviceSuffix);
			} else {
				// Any other attached app sends its metadata and its icon as a file part, so the
				// file endpoint is used even when the apk itself is not uploaded.
				Tools.print("webApk");
				isWithFile = true;
				postFormBuilder.addParams("appname",
						StringUtil.getEmptyStringIfNull(uploadApkName));
				if (!"review".equals(contentType)) postFormBuilder.addParams("package",
						StringUtil.getEmptyStringIfNull(apkItem
								.getPackageName()));
				postFormBuilder.addParams("version",
						StringUtil.getEmptyStringIfNull(apkItem
								.getVersionName()));
				postFormBuilder.addParams("versioncode",
						StringUtil.getEmptyStringIfNull(""
								+ apkItem.getVersionCode()));
				postFormBuilder.addParams("permission",
						StringUtil.getEmptyStringIfNull(apkItem.getPermission()));
				postFormBuilder.addParams("signature",
						StringUtil.getEmptyStringIfNull(apkItem.getSignature()));

				postFormBuilder.addParams("content",
						filterImeEmoticon(input.getText().toString()) + deviceSuffix);

				postFormBuilder.addFile("icon", "icon.png",
						new File(apkItem.getIcon()));
				Tools.print("appname =" + apkItem.getName());
				Tools.print("package =" + apkItem.getPackageName());
				Tools.print("version =" + apkItem.getVersionName());
				Tools.print("versioncode =" + apkItem.getVersionCode());
				Tools.print("permission =" + apkItem.getPermission());
				Tools.print("signature =" + apkItem.getSignature());
				Tools.print("icon =" + apkItem.getIcon());

				// md5 is sent only when the apk path is known and the area is on screen. The apk
				// file itself is attached only when runUpload's server check asked for it.
				if (apkItem.getSource() != null && apkArea.isShown()) {
					postFormBuilder.addParams("md5",
							MD5Util.getMD5(apkItem.getSource()));
					Tools.print("md5 =" + MD5Util.getMD5(apkItem.getSource()));
					if (isAddApkFile) {
						isWithFile = true;
						postFormBuilder.addFile("apkfile", "webApk", new File(
								apkItem.getSource()));
						Tools.print("apkItem.getSource() ="
								+ apkItem.getSource());

					}
				}
			}

		} else {
			// With no app attached, the post carries only the filtered content.
			postFormBuilder.addParams("content", filterImeEmoticon(input
					.getText().toString()) + deviceSuffix);
		}

		// Each image is sent as part image_i. Rotated or oversized images are re-encoded into the
		// temp directory, named by the path's hash code plus its extension. If that file is not
		// produced, the original is sent instead.
		if (localImageArrayList != null && localImageArrayList.size() > 0) {
			isWithFile = true;
			Tools.print("image");
			File readFile = null;
			String toFilePath;
			for (int i = 0; i < localImageArrayList.size(); i++) {
				readFile = new File(localImageArrayList.get(i));
				toFilePath = LocalDir.getInstance().getDownTempDir()
						+ File.separator
						+ localImageArrayList.get(i).hashCode()
						+ "."
						+ FileUtil.getFileExtendName(localImageArrayList.get(i));
				int degree = getBitmapDegree(localImageArrayList.get(i));
				if (degree > 0 || readFile.length() > imageMaxSize) {

					zipImage(localImageArrayList.get(i), toFilePath, degree,
							readFile.length());
					if (!FileUtil.CheckIsFile(toFilePath)) {
						toFilePath = localImageArrayList.get(i);
						Tools.print("旋转压缩失败 =" + toFilePath);
					} else {
						Tools.print("旋转压缩完成 =" + toFilePath);
					}
				} else {
					toFilePath = localImageArrayList.get(i);
					Tools.print("无需压缩旋转 =" + toFilePath);
				}

				postFormBuilder.addFile("image_" + i, "image_" + i + ".png",
						new File(toFilePath));
			}
		}

		// The session id is appended to the chosen endpoint. The callback object keeps its own
		// copy of the apk name, its notification and its throttle time for this one upload.
		postFormBuilder
				.url(getUrl(isWithFile || isAddApkFile)
						+ SjlyUserInfo.getInstance().getJsessionID()).build()
				.execute(new StringCallback() {

					// Copied now, so the notification shows the name of the app in this upload
					// even if the field changes later.
					final String tempApkName = uploadApkName;
					NotifyUtil notifyUtil = null;
					long startTime = 0;

					@Override
					public String parseNetworkResponse(Response response)
							throws IOException {
						Tools.print("parseNetworkResponse Thread name ="
								+ Thread.currentThread().getName());
						Tools.print("parseNetworkResponse =" + response);
						// Clears the running flag and unlocks the editor as soon as a response
						// arrives. View.post runs enableState on the UI thread, whichever thread
						// calls this method.
						AppField.isRunPublic = false;
						send.post(new Runnable() {
							@Override
							public void run() {
								enableState();
							}
						});
						return super.parseNetworkResponse(response);
					}

					public void onError(Call call, Exception e) {
						Tools.print("onError Thread name ="
								+ Thread.currentThread().getName());
						Tools.print("onError??????? =" + e.getMessage());
						AppField.isRunPublic = false;
						enableState();
					}

					public void onResponse(String response) {
						Tools.print("response Thread name ="
								+ Thread.currentThread().getName());
						Tools.print("submitReview response=" + response);
						enableState();

						// An empty body is ignored. A positive result clears the drafts and closes
						// the screen; a negative one keeps the screen open and shows the server's
						// text.
						if (!TextUtils.isEmpty(response)) {
							UploadResult uploadResult = new UploadResult();
							uploadResult.parseResult(response);
							if (uploadResult.isResult()) {
								clearTempInfo();
								AppField.isRunPublic = false;
								if (publicOrPrivate.getText().toString()
										.contains("公开")) {
									Tools.print("compareUrl =" + compareUrl);
									EB.getInstance().send(EventItem.COMMUNITY_OBJECT, 18,
											compareUrl);
								}
								JUtils.Toast(uploadResult.getText());
								finish();
							} else {
								JUtils.Toast(uploadResult.getText());
								Tools.print("promptText ="
										+ uploadResult.getText());
							}
						}
					}

					@Override
					public void inProgress(float progress) {
						super.inProgress(progress);
						Tools.print("progress =" + progress);
						Tools.print("inProgress Thread name ="
								+ Thread.currentThread().getName());
						// Progress is a fraction scaled to 1000 steps, so 0.25 sets the bar to
						// 250. Once the screen has moved to the background, only apk uploads
						// report progress, through a notification.
						if (bar != null && !isBackGround) {
							bar.setMax(1000);
							bar.setProgress((int) (progress * 1000));
						} else {
							if (isAddApkFile) {
								// The notification is created on the first report and opens
								// IndexActivity when tapped. Later reports update it at most once
								// per second, and a fraction of 1 or more clears it.
								if (notifyUtil == null) {
									Intent intent = new Intent(getApplicationContext(), IndexActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
									PendingIntent pendingIntent = PendingIntent
											.getActivity(
													getApplicationContext(),
													1, intent,
													PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
									int notifyID = AppField
											.getIncreaseNotifyID();
									notifyUtil = new NotifyUtil(
											getApplicationContext(), notifyID);
									notifyUtil
											.notify_progress(
													pendingIntent,
													R.mipmap.notify_upload,
													"apk文件上传中...",
													tempApkName,
													"正在上传中", 1000,
													(int) (1000 * progress));

									startTime = System.currentTimeMillis();
								} else {
									long currentTime = System
											.currentTimeMillis();
									if (progress >= 1) {
										notifyUtil.update(0, 0);
										notifyUtil.clearCurrent();
									} else if (currentTime >= startTime + 1000) {
										startTime = currentTime;
										notifyUtil.update(1000,
												(int) (progress * 1000));
									}
								}
							}
						}

					}
				});
	}

	/**
	 * 读取照片旋转角度
	 * 
	 * @param path
	 *            照片路径
	 * @return 角度
	 */
	private int getBitmapDegree(String path) {
		// Only the three plain rotations map to degrees. Normal, flipped or missing orientation,
		// and any file ExifInterface cannot read, all give 0, which send treats as needing no
		// rotation.
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface
					.getAttributeInt(
							ExifInterface.TAG_ORIENTATION,
							ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			default:
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	private void zipImage(String srcPath, String savePath, int degree,
			long imageSize) {
		// Its own guard repeats send's check, so a call for a small, upright image writes nothing.
		// The output is always JPEG, whatever extension savePath carries.
		if (degree != 0 || imageSize >= imageMaxSize) {
			BitmapFactory.Options newOpts = new BitmapFactory.Options();
			// 开始读入图片，此时把options.inJustDecodeBounds 设回true了
			newOpts.inJustDecodeBounds = true;
			Bitmap bitmap;
			BitmapFactory.decodeFile(srcPath, newOpts);// 此时返回bm为空

			// The bounds-only decode has filled outWidth and outHeight; the flag must be reset so
			// the second decode returns pixels.
			newOpts.inJustDecodeBounds = false;
			int w = newOpts.outWidth;
			int h = newOpts.outHeight;
			float hh = 800f;// 这里设置高度为800f
			float ww = 480f;// 这里设置宽度为480f
			// 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
			int be = 1;// be=1表示不缩放
			// Sampling is driven by the longer side only: a 4000x3000 photo gives be = (int)(4000
			// / 480) = 8, a 3000x4000 one gives (int)(4000 / 800) = 5, and a square one is taken
			// by its width.
			if (w >= h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
				be = (int) (newOpts.outWidth / ww);
			} else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
				be = (int) (newOpts.outHeight / hh);
			}
			if (be <= 0)
				be = 1;
			newOpts.inSampleSize = be;// 设置缩放比例
			// 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
			bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
			// Rotation is applied after sampling, on the smaller bitmap. The JPEG written from the
			// bitmap has upright pixels and carries no orientation tag.
			if (degree > 0) {
				Matrix matrix = new Matrix();
				matrix.setRotate(degree);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
						bitmap.getHeight(), matrix, true);
			}
			// 压缩好比例大小后再进行质量压缩
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Starts at full quality; if that already fits within imageMaxSize the loop never
			// runs.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			int options = 100;
			// Quality goes 100, 100, 90, 80 and so on down to 0; the first pass inside the loop
			// repeats quality 100, so each loop pass costs one extra full encode before quality
			// actually drops.
			while (baos.toByteArray().length > imageMaxSize && options >= 0) {
				baos.reset();// 重置baos即清空baos
				bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
				options -= 10;// 每次都减少10
			}

			// A write failure is only logged; send then finds no file at savePath and uploads the
			// original.
			try {
				FileOutputStream fos = new FileOutputStream(savePath);
				fos.write(baos.toByteArray());
				fos.flush();
				fos.close();
			} catch (Exception e) {
				MyLog.log("UploadUtil.ZipImage.err=" + e.getMessage());
				e.printStackTrace();
			}
			try {
				baos.close();
			} catch (Exception e) {

			}
		}

	}

	private String filterImeEmoticon(String content) {
		// Trims the text, then removes whatever EmojiUtil detects as emoji.
		String temp = content.trim();
		if (EmojiUtil.containsEmoji(temp)) {
			temp = EmojiUtil.filterEmoji(temp);
		}
		return temp;
	}

	private void insetAppWeb(ArrayList<String> appNames,
			ArrayList<String> packaNames) {
		// Builds one line per app: the name, a space, the link base plus the package, then " \n".
		// The block is inserted at the cursor the same way onItemClick inserts an emoji. appNames
		// must be at least as long as packaNames.
		StringBuilder pengddingString = new StringBuilder();
		for (int i = 0; i < packaNames.size(); i++) {
			pengddingString.append(appNames.get(i) + " "
					+ SJLYURLS.getInstance().getInputAutoInsetUrl()
					+ packaNames.get(i) + " \n");
		}
		int selection = input.getSelectionStart();
		String text = input.getText().toString();
		String content = pengddingString.toString();
		if (text.length() > selection) {
			CharSequence last = input.getText().subSequence(selection,
					text.length());
			input.getText().delete(selection, text.length());
			input.append(content);
			input.append(last);
			input.setSelection(content.length() + selection);
		} else
			input.append(content);
	}

	@Override
	public void onBackPressed() {
		// The first back press only closes the emoji panel. A later one leaves the screen, saving
		// the draft unless the screen came from a detail screen.
		if (viewpagerContain.getVisibility() == View.VISIBLE) {
			viewpagerContain.setVisibility(View.GONE);
		} else {
			if (!isComefromDetail)
				saveTempInfo();
			super.onBackPressed();
		}
	}

	private void saveTempInfo() {
		// Stores references, not copies, so the statics and this screen share the same tag and
		// image lists. The app is saved only while its area is visible.
		AppField.tempPublicText = input.getText().toString();
		AppField.tempTags = tags;
		AppField.tempPublicLocalImages = localImageArrayList;
		if (apkArea.getVisibility() == View.VISIBLE) {
			AppField.tempApk = apkItem;
		} else {
			AppField.tempApk = null;
		}
	}

	private void clearTempInfo() {
		// Empties the saved lists in place rather than dropping them, which also empties any list
		// this screen shares with them.
		AppField.tempPublicText = "";
		if (AppField.tempTags != null)
			AppField.tempTags.clear();
		if (AppField.tempPublicLocalImages != null)
			AppField.tempPublicLocalImages.clear();
		AppField.tempApk = null;
	}

	/**
	 * Shows localImageArrayList as thumbnails. Each image's menu can delete it or move it to the
	 * front.
	 */
	public class ImageRecycleViewAdapter extends
			RecyclerView.Adapter<RecyclerView.ViewHolder> {

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int
				viewType) {
			View view = inflater.inflate(R.layout.editble_imageview, parent,
					false);
			return new ViewHolder(view);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, final int
				position) {
			ViewHolder viewHolder = (ViewHolder) holder;
			viewHolder.icon.setImageURI(Uri.parse("file://"
					+ localImageArrayList.get(position)));
			// Position 0 is labelled as the cover; send uploads it first, as image_0.
			if (position == 0) {
				viewHolder.label.setVisibility(View.VISIBLE);
			} else {
				viewHolder.label.setVisibility(View.GONE);
			}
			viewHolder.del.setVisibility(View.VISIBLE);
			viewHolder.del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					PopupMenu pop = new PopupMenu(Publish.this, v);
					pop.getMenuInflater().inflate(R.menu.image_popmenu,
							pop.getMenu());
					pop.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							switch (item.getItemId()) {
							case R.id.del:
								if (localImageArrayList != null
										&& localImageArrayList.size() > 0) {
									// Removal is by value, so if a path appears twice its first
									// occurrence is removed.
									localImageArrayList.remove(localImageArrayList
											.get(position));
									notifyDataSetChanged();
									if (localImageArrayList.size() == 0)
										imageRecyclerview
												.setVisibility(View.GONE);
								}
								break;
							case R.id.cover:
								String url = localImageArrayList.get(position);
								if (localImageArrayList != null
										&& localImageArrayList.size() > 0) {
									// Moving the path to index 0 makes it the cover.
									localImageArrayList.remove(url);
									localImageArrayList.add(0, url);
									notifyDataSetChanged();
								}
								break;
							}
							return false;
						}
					});
					pop.show();
				}
			});
		}

		@Override
		public int getItemCount() {
			return localImageArrayList.size();
		}

		class ViewHolder extends RecyclerView.ViewHolder {
			SimpleDraweeView icon;
			TextView label;
			ImageView del;

			public ViewHolder(View view) {
				super(view);
				icon = (SimpleDraweeView) view.findViewById(R.id.icon);
				label = (TextView) view.findViewById(R.id.cover);
				del = (ImageView) view.findViewById(R.id.more);

			}
		}
	}

	private boolean getAppAllInfo(String packageName) {
		// Looks up an installed package and copies into apkItem its label, version, signature, apk
		// path, readable size and permissions, plus an icon written to tmp.png in the temp
		// directory. It returns false for an empty name, or for a package that is not installed,
		// before anything is set. apkItem must be non-null.
		boolean result = false;
		PackageInfo packInfo = null;
		if (!TextUtils.isEmpty(packageName)) {
			try {
				packInfo = getPackageManager().getPackageInfo(packageName,
						PackageManager.GET_META_DATA
								| PackageManager.GET_SHARED_LIBRARY_FILES);
				String versionName = packInfo.versionName;// 应用版本名称
				int versionCode = packInfo.versionCode; // 应用版本号
				Tools.print("versionName =" + versionName);
				Tools.print("versionCode =" + versionCode);
				Tools.print("signatures =" + getAppSignature((packageName)));
				Tools.print("sourceDir =" + packInfo.applicationInfo.sourceDir);
				FileUtil.drawableTofile(
						getPackageManager().getApplicationIcon(
								packInfo.applicationInfo),
						LocalDir.getInstance().getDownTempDir()
								+ File.separator + "tmp.png");
				Tools.print("info.applicationInfo.name ="
						+ getPackageManager().getApplicationLabel(
								packInfo.applicationInfo).toString());
				apkItem.setAppName(getPackageManager().getApplicationLabel(
						packInfo.applicationInfo).toString());
				apkItem.setVersionName(versionName);
				apkItem.setVersionCode(versionCode);
				apkItem.setSignature(getAppSignature((packageName)));
				apkItem.setSource(packInfo.applicationInfo.sourceDir);
				apkItem.setSize(FileUtil.getHumanSize((new File(
						packInfo.applicationInfo.sourceDir).length())));
				apkItem.setIcon(LocalDir.getInstance().getDownTempDir()
						+ File.separator + "tmp.png");
				apkItem.setPermission(getPermisson(packageName));
				result = true;
			} catch (PackageManager.NameNotFoundException e) {

			}
		}
		return result;
	}

	public String getAppSignature(String packageName) {
		// Returns the first signing certificate as a hex character string, or null when the
		// package is not installed.
		String signature = null;
		PackageInfo packinfo;
		try {
			packinfo = getPackageManager().getPackageInfo(packageName,
					PackageManager.GET_SIGNATURES);
			// Signature类提供了有关数字签名的信息
			Signature[] sigs = packinfo.signatures;
			Signature sig = sigs[0]; // 取该应用的第一个signature
			signature = sig.toCharsString(); // 返回该signature对应的字符串
		} catch (PackageManager.NameNotFoundException e) {
			MyLog.log("LocalAppCache.getAppSignature", "getAppSignature Err:"
					+ e.getMessage());
		}
		return signature;
	}

	private String getPermisson(String packageID) {
		// Joins the requested permissions with ';': each is prefixed with ';' and the leading one
		// is cut off, so A and B give ";A;B" and then "A;B". No permissions, or an unknown
		// package, give an empty string.
		String returnValue = "";
		try {
			final PackageManager pm = getPackageManager();
			final PackageInfo pi = pm.getPackageInfo(packageID, 0);
			final String pkgName = pi.packageName;
			final PackageInfo pkgInfo = pm.getPackageInfo(pkgName,
					PackageManager.GET_PERMISSIONS);
			final String[] permissions = pkgInfo.requestedPermissions;
			if (permissions == null) {
				return returnValue;
			}
			for (int i = 0; i < permissions.length; i++) {
				returnValue = returnValue + ";" + permissions[i];
			}
		} catch (PackageManager.NameNotFoundException e) {
			MyLog.log("ChoseApk.class",
					"Could'nt retrieve permissions for package");
		}
		if (returnValue.startsWith(";"))
			returnValue = returnValue.substring(1, returnValue.length());
		return returnValue;
	}

}
