/*
 * Presents a bottom-anchored compose sheet where a logged-in user writes a comment, reply or
 * private message with emoji, attached local images and inserted app links, then posts it as a
 * multipart form. onCreate reads the target from the "item" extra, builds the emoji pager and
 * restores any draft kept in the static AppField fields; onDestroy writes the draft back there
 * unless the post succeeded. Pressing send calls runUpload, which moves send onto an executor
 * thread, where images are compressed when rotated or oversized and getUrl picks the endpoint by
 * content type. The OkHttp callback re-enables the controls and finishes the sheet on a positive
 * result, while child screens for pictures, followed users and apps report back through
 * onActivityResult by request code.
 */
package cn.com.zennerio.market;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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
import cn.com.zennerio.utils.MyLog;
import cn.com.zennerio.utils.StringUtil;
import cn.com.zennerio.utils.Tools;
import cn.com.zennerio.utils.UploadResult;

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
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 *回复内容
 */
public class SubmitReview extends BaseAppcompact implements View.OnClickListener, AdapterView.OnItemClickListener {
	private ImageView emoji;
	private ImageView localImage;
	private ImageView send;
	private ImageView webApk;
	private LinearLayout indicator;
	private RecyclerView imageRecyclerview;
	private ArrayList<View> pageViews;
	private ViewPager viewPager;
	private View rootView;
	private ArrayList<ImageView> pointViews;
	private List<List<ChatEmoji>> emojis;
	private List<EmojiAdapter> faceAdapters;
	private ArrayList<String> localImageArrayList;
	private ImageRecycleViewAdapter imageRecycleViewAdapter;
	private SimpleDraweeView icon;
	private String infoName;
	/**
	 * Index into faceAdapters of the emoji page on screen; it is the pager position minus one,
	 * because page 0 of pageViews is a blank spacer.
	 */
	private int current = 0;
	private View viewpagerContain;
	private AppCompatEditText input;
	private ProgressBar bar;
	private LayoutInflater inflater;
	/**
	 * Request codes used to tell child screens' results apart in onActivityResult.
	 */
	private final int request_myconcern = 10;
	private final int request_local_image = 99;
	private final int request_chose_tag = 100;
	private final int request_chose_apk = 103;
	private final int request_chose_web_apk = 104;
	private final int request_edit_pictrue = 102;
	/**
	 * Selected tags; send joins their values with commas into the "tag" parameter for non-private
	 * posts.
	 */
	private ArrayList<Item> tags = new ArrayList<>();
	private String appType;
	private String appId;
	private String replyName;
	/**
	 * Id sent as "replyid"; onCreate falls back to "0" when no item id exists or when it equals
	 * the app id.
	 */
	private String repyId;
	private String compareUrl;
	/**
	 * Selects both the endpoint in getUrl and the parameter set in send; the shown code handles
	 * "discuss", "review" and "private".
	 */
	private String contentType;
	private int newSize;
	/**
	 * Byte limit: larger image files are recompressed before upload, and zipImage keeps lowering
	 * JPEG quality until its output is at or under it.
	 */
	private final int imageMaxSize = 84280;
	private String hintContent;
	private Dialog mDialog;
	private String memberID;
	/**
	 * Set only after the server accepts the post, so that onDestroy discards the draft instead of
	 * saving it.
	 */
	private boolean isSuccess;
	private String appPackageName;

	@Override
	void setSkin() {

	}

	@Override protected void onDestroy() {
		super.onDestroy();

		// Unless the post went through, the typed text and image list are kept in static AppField
		// fields, so the next SubmitReview restores them in inflaterTempInfo.
		if (!isSuccess) {
			saveTempInfo();
		} else {
			AppField.tempText = "";

			// Clearing empties the list object itself; when the images were restored from the
			// draft, localImageArrayList refers to that same list.
			if (AppField.tempLocalImages != null) {
				AppField.tempLocalImages.clear();
			}
		}

		AppManager.getAppManager().finishActivity(this);
		mDialog = null;
		inflater = null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without extras or without the item, contentType stays null, and onCreate finishes after
		// building the views.
		Bundle bundle = getIntent().getExtras();

		if (bundle != null) {
			Item item = (Item) bundle.getSerializable("item");

			if (item != null) {
				contentType = item.getContentType();
				repyId = item.getID();

				// When the logged-in user wrote the item being answered, the post goes to its
				// parent with a plain comment hint, rather than as a reply to themselves.
				if (SjlyUserInfo.getInstance().getId() != null && SjlyUserInfo.getInstance().getId().equals(item.getMemberID())) { // 楼主回复评论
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
				memberID = item.getMemberID();
			} else {
				JUtils.Toast("服务器出错,暂时不能提交评论");
			}
		} else {
			JUtils.Toast("服务器出错,暂时不能提交评论");
		}

		// A reply id equal to the app id, or none at all, becomes "0"; for example, an item whose
		// ID matches its OutterAppID posts with replyid "0".
		if ((repyId != null) && repyId.equals(appId)) {
			repyId = "0";
		} else if (repyId == null) {
			repyId = "0";
		}

		Tools.print( "contentType =" + contentType);
		Tools.print( "repyId =" + repyId);
		Tools.print( "appType =" + appType);
		Tools.print( "appId =" + appId);
		Tools.print( "replyName =" + replyName);
		Tools.print( "compareUrl =" + compareUrl);
		Tools.print( "packagename =" + appPackageName);
		// Order matters: initWindow sets the content view that findView searches, initEmoji fills
		// pageViews for initPoint and initData, and initEvent reads the restored draft text to
		// enable send.
		initWindow();
		findView(); initEmoji(); initPoint(); initData(); initEvent();

		if (contentType == null) // nothing to answer: send() would have no content type
			finish();
	}

	/**
	 * Locks every input and shows the progress bar while an upload runs; onBackPressed checks this
	 * bar's visibility to block leaving mid-upload.
	 */
	private void disenableState() {
		send.setEnabled(false);
		bar.setVisibility(View.VISIBLE);
		emoji.setEnabled(false);
		localImage.setEnabled(false);
		webApk.setEnabled(false);
		imageRecyclerview.setEnabled(false);
		input.setEnabled(false);
	}

	/**
	 * Reverse of disenableState, called from the network callbacks whether the post succeeded or
	 * failed.
	 */
	private void enableState() {
		send.setEnabled(true);
		bar.setVisibility(View.GONE);
		emoji.setEnabled(true);
		localImage.setEnabled(true);
		webApk.setEnabled(true);
		imageRecyclerview.setEnabled(true);
		input.setEnabled(true);
	}

	private void initWindow() {
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		setContentView(R.layout.submit_review);

		// Stretches the window across the screen, anchors it to the bottom and turns off dimming,
		// so the activity sits as a sheet over the previous screen.
		WindowManager.LayoutParams params = getWindow().getAttributes(); //获取对话框当前的参数值
		params.width = JUtils.getScreenWidth();
		params.alpha = 1.0f;
		params.dimAmount = 0;
		getWindow().setAttributes(params);
		getWindow().setGravity(Gravity.BOTTOM);
		setTitle(null);
	}

	private void initEvent() {
		switchHint();

		// Send starts enabled only when restored draft text exists.
		if (input.getText().toString().length() > 0) {
			send.setEnabled(true);
		} else {
			send.setEnabled(false);
		}

		rootView.setOnClickListener(this);
		localImage.setOnClickListener(this);
		emoji.setOnClickListener(this);
		send.setOnClickListener(this);
		webApk.setOnClickListener(this);
		input.setOnClickListener(this);
		input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Gaining focus hides the emoji panel unless the soft input mode is
				// SOFT_INPUT_STATE_UNCHANGED, the same check the input click in onClick makes.
				if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED) {
					viewpagerContain.setVisibility(View.GONE);
				}
			}
		});
		input.addTextChangedListener( new TextWatcher() {
				// Records where the last edit started and how many characters it inserted, so
				// afterTextChanged can look at exactly the inserted character.
				int newAddCount = 0;
				int mStart = 0;

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					mStart = start;
					newAddCount = count;
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
					  int count, int after) {
				}

				@SuppressLint("NewApi")
				@Override
				public void afterTextChanged(Editable s) {
					if (newAddCount == 1) { // 输入单个"@"时打开关注列表
						// Typing '@' after "hi " gives start 3 and count 1, and charAt(3) is '@',
						// so the followed-users list opens; pasting "@x" gives count 2 and opens
						// nothing.
						if (s.charAt(mStart) == '@' && SjlyUserInfo.getInstance().isLogined()) {
							Intent intent = new Intent(getBaseContext(), MyConcernList.class);
							intent.putExtra("url", SJLYURLS.getInstance().getMyConcern() + SjlyUserInfo.getInstance().getJsessionID());
							startActivityForResult(intent, request_myconcern);
						}
					}
					
					// An emptied field disables send, restores the hint and hides the cursor.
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

	/**
	 * Uses the reply hint built in onCreate, or a generic prompt when none was set, either for the
	 * user's own item or when the nickname is missing.
	 */
	private void switchHint() {
		if (hintContent == null) {
			input.setHint("我来说两句...");
		} else {
			input.setHint(hintContent);
		}
	}

	private void findView() {
		rootView = findViewById(R.id.root);
		input = (AppCompatEditText) findViewById(R.id.input);
		emoji = (ImageView) findViewById(R.id.emoji);
		localImage = (ImageView) findViewById(R.id.image);
		send = (ImageView) findViewById(R.id.send);
		viewpagerContain = findViewById(R.id.viewpager_contain);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		indicator = (LinearLayout) findViewById(R.id.indicator);
		rootView = findViewById(R.id.root);
		webApk = (ImageView) findViewById(R.id.web_apk);
		bar = (ProgressBar) findViewById(R.id.progreebar);
		imageRecyclerview = (RecyclerView) findViewById(R.id.recyclerview_image);
		// The draft is restored here, before initEvent adds its text watcher, so setting the
		// restored text doesn't run the '@' check.
		inflaterTempInfo(); setSkin();
	}

	private void inflaterTempInfo() {
		autoResumeTempLocalImages(); autoResumeTempText();
	}

	private void autoResumeTempText() {
		input.setText(AppField.tempText);
		input.setSelection(input.getText().length());
	}

	public void autoResumeTempLocalImages() {
		ArrayList<String> panddingDelArraylist = null;

		if (AppField.tempLocalImages != null && AppField.tempLocalImages.size() > 0) { // 自動去除不存在的圖片
			for (String path : AppField.tempLocalImages) {
				File localImageFile = new File(path);

				if (!localImageFile.exists()) {
					// Missing paths are gathered first and removed afterwards, because removing
					// from the list inside its for-each loop would throw
					// ConcurrentModificationException.
					if (panddingDelArraylist == null) panddingDelArraylist = new ArrayList<>();

					panddingDelArraylist.add(path);
				}
			}

			if (panddingDelArraylist != null && panddingDelArraylist.size() > 0) {
				for (String pendingDelPath : panddingDelArraylist) {
					AppField.tempLocalImages.remove(pendingDelPath);
				}
			}

			// The field now refers to the same list object as AppField.tempLocalImages, so later
			// edits also change the stored draft list.
			localImageArrayList = AppField.tempLocalImages;
		}

		if (localImageArrayList != null && localImageArrayList.size() > 0) {
			setLocalImageAdapter();
		}
	}

	// 装填表情数据
	private void initEmoji() {
		// Each inner list fills one grid page; with the blank page added before and after, pager
		// page i+1 shows group i.
		emojis = FaceConversionUtil.getInstace().emojiLists;
		pageViews = new ArrayList<>();
		// 左侧添加空页
		View leftBlankPage = new View(getBaseContext());
		leftBlankPage.setBackgroundColor(Color.TRANSPARENT);
		pageViews.add(leftBlankPage);
		
		faceAdapters = new ArrayList<>();
		
		for (int i = 0; i < emojis.size(); i++) {
			GridView view = new GridView(getBaseContext());
			EmojiAdapter adapter = new EmojiAdapter(getBaseContext(), emojis.get(i));
			view.setAdapter(adapter);
			faceAdapters.add(adapter);
			// Seven columns per page; cell taps on every grid come back to onItemClick, which uses
			// current to find the right adapter.
			view.setOnItemClickListener(this);
			view.setNumColumns(7);
			view.setBackgroundColor(Color.TRANSPARENT);
			view.setHorizontalSpacing(1);
			view.setVerticalSpacing(1);
			view.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			view.setCacheColorHint(Color.TRANSPARENT);
			view.setPadding(5, 0, 5, 0);
			view.setSelector(new ColorDrawable(Color.TRANSPARENT));
			view.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT));
			view.setGravity(Gravity.CENTER);
			pageViews.add(view);
		}

		// 右侧添加空页面
		View rightBlankPage = new View(getBaseContext());
		rightBlankPage.setBackgroundColor(Color.TRANSPARENT);
		pageViews.add(rightBlankPage);
	}

	//初始化emoji点
	private void initPoint() {
		pointViews = new ArrayList<>();
		ImageView imageView;

		// One dot per pager page, including the blank spacers whose dots are hidden; with three
		// emoji groups there are five dots, and dots 0 and 4 are gone.
		for (int i = 0; i < pageViews.size(); i++) {
			imageView = new ImageView(getBaseContext());
			imageView.setBackgroundResource(R.drawable.dot_normal);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
			layoutParams.leftMargin = 10;
			layoutParams.rightMargin = 10;
			layoutParams.width = 8;
			layoutParams.height = 8; // 默认选中第1+1页
			indicator.addView(imageView, layoutParams);

			if ((i == 0) || (i == (pageViews.size() - 1)))
				imageView.setVisibility(View.GONE);

			// Dot 1 is highlighted to match the starting page that initData selects.
			if (i == 1) {
				imageView.setBackgroundResource(R.drawable.dot_focused);
			}

			pointViews.add(imageView);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both picture results replace the attachment list with the one the child screen returns;
		// a null extra keeps the current list.
		if (requestCode == request_local_image && resultCode == RESULT_OK) {
			ArrayList<String> temp = (ArrayList<String>) data.getSerializableExtra("selected");

			if (temp != null)
				localImageArrayList = temp;

			setLocalImageAdapter();
		} else if (requestCode == request_edit_pictrue && resultCode == RESULT_OK) {
			ArrayList<String> temp = (ArrayList<String>) data.getSerializableExtra("selected");

			if (temp != null)
				localImageArrayList = temp;

			if (localImageArrayList != null && localImageArrayList.size() > 0) {
				imageRecyclerview.setVisibility(View.VISIBLE);
			} else {
				imageRecyclerview.setVisibility(View.GONE);
			}

			// The adapter reads the localImageArrayList field on every bind, so notifying is
			// enough after the field points to a new list.
			if (imageRecycleViewAdapter != null) imageRecycleViewAdapter.notifyDataSetChanged();
		} else if (requestCode == request_myconcern && resultCode == RESULT_OK) {
			String nickName = (String) data.getSerializableExtra("nickname");
			// Inserts the chosen nickname plus a space at the cursor, right after the '@' that
			// opened the list.
			input.getEditableText().insert(input.getSelectionStart(), nickName + " ");
		} else if (requestCode == request_chose_web_apk && resultCode == RESULT_OK) {
			ArrayList<String> packaNames = data.getStringArrayListExtra("packanames");
			ArrayList<String> appNames = data.getStringArrayListExtra("appnames");

			// Only a non-empty package list is inserted; appNames must be at least as long, since
			// insetAppWeb indexes both lists by the same position.
			if (packaNames != null && packaNames.size() > 0) {
				insetAppWeb(appNames, packaNames);
			} else {
				Tools.print("packaNames is null");
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Creates the horizontal strip on first use and wires taps to the full-screen viewer in edit
	 * mode, whose result returns as request_edit_pictrue; later calls only refresh it.
	 */
	private void setLocalImageAdapter() {
		if (localImageArrayList != null && localImageArrayList.size() > 0) {
			imageRecyclerview.setVisibility(View.VISIBLE);
		} else {
			imageRecyclerview.setVisibility(View.GONE);
		}

		if (imageRecycleViewAdapter == null) {
			imageRecycleViewAdapter = new ImageRecycleViewAdapter();
			LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getBaseContext());
			linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
			imageRecyclerview.setLayoutManager(linearLayoutManager);
			imageRecyclerview.addItemDecoration(new RecyclerViewDecoration(10, 3));
			imageRecyclerview.setAdapter(imageRecycleViewAdapter);
			RecyclerItemClickSupport.addTo(imageRecyclerview).setOnItemClickListener( new RecyclerItemClickSupport.OnItemClickListener() {
				@Override
				public void onItemClicked(RecyclerView recyclerView, int position, View v) {

					Intent intent = new Intent(getBaseContext(), MaxImageViewpager.class);
					intent.putStringArrayListExtra("pic", localImageArrayList);
					intent.putExtra("index", position);
					intent.putExtra("editblemode", true);
					startActivityForResult(intent, request_edit_pictrue);
				}
			});
		} else {
			imageRecycleViewAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		EmojiAdapter emojiAdapter = faceAdapters.get(current);
		ChatEmoji emoji = (ChatEmoji) emojiAdapter.getItem(position);

		// The delete cell removes a whole bracketed code when the cursor sits after ']' and a '['
		// lies before it, otherwise one character; in "ab[x]" with the cursor at 5,
		// lastIndexOf('[', 4) is 2, so characters 2 to 5 go and "ab" remains.
		if (emoji.getId() == R.drawable.face_del_icon) {
			int selection = input.getSelectionStart();
			String text = input.getText().toString();
			
			if (selection > 0) {
				String charBeforeCursor = text.substring(selection - 1, selection);
				int start = text.lastIndexOf("[", selection - 1);
				
				if ("]".equals(charBeforeCursor) && start >= 0) {
					int end = selection;
					input.getText().delete(start, end);
					return;
				}

				 input.getText().delete(selection - 1, selection);
			}
		}

		// Text after the cursor is cut, the emoji span appended, the tail appended back and the
		// cursor placed after the span; a 3-character span at 2 in "abcd" gives "ab", the span and
		// "cd", with the cursor at 5.
		if (!TextUtils.isEmpty(emoji.getCharacter())) {
			SpannableString spannableString = FaceConversionUtil.getInstace().addEmoji(getBaseContext(), emoji.getId(), emoji.getCharacter());
			int selection = input.getSelectionStart();
			String text = input.getText().toString();
			
			if (text.length() > selection) {
				CharSequence last = input.getText().subSequence(selection, text.length());
				input.getText().delete(selection, text.length()); input.append(spannableString); input.append(last);
				input.setSelection(spannableString.length() +  selection);
			} else
				input.append(spannableString);
		}
		Tools.print("position =" + position);
	}

	private void initData() {
		ViewPagerAdapter vpAdapter = new ViewPagerAdapter(pageViews);
		viewPager.setAdapter(vpAdapter);
		// Start on the first emoji page, since page 0 is the blank spacer; current 0 is that
		// page's adapter index.
		viewPager.setCurrentItem(1);
		current = 0;
		viewPager.setOnPageChangeListener( new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					// Landing on a blank edge page bounces the pager to its neighbour: page 0
					// moves to page 1, and the last page moves back one; setCurrentItem then calls
					// this listener again for the real page, correcting current.
					current = position - 1;
					drawPoint(position);
					// 滑到两侧空页时退回相邻的表情页
					if (position == pointViews.size() - 1 || position == 0) {
						if (position == 0) {
							viewPager.setCurrentItem(position + 1);
							pointViews.get(1).setBackgroundResource(R.drawable.dot_focused);
						} else {
							viewPager.setCurrentItem(position - 1);
							pointViews.get(position - 1).setBackgroundResource(R.drawable.dot_focused);
						}
					}
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});
	}

	/**
	 *绘制指示器
	 */
	public void drawPoint(int index) {
		// Index 0 is skipped because dot 0 belongs to the hidden left spacer page.
		for (int i = 1; i < pointViews.size(); i++) {
			if (index == i) {
				pointViews.get(i).setBackgroundResource(R.drawable.dot_focused);
			} else {
				pointViews.get(i).setBackgroundResource(R.drawable.dot_normal);
			}
		}
	}

	/**
	 * 点击事件监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Passes the current selection to the picker, whose reply returns under
			// request_local_image.
			case R.id.image: Intent intent = new Intent(getBaseContext(), LocalPictrue.class); intent.putStringArrayListExtra("selected", localImageArrayList);
				startActivityForResult(intent, request_local_image);
				break;
				case R.id.send: runUpload();
				break;

				case R.id.web_apk: intent = new Intent(getBaseContext(), ChoseApk.class);
				intent.putExtra("is_web", true);
				startActivityForResult(intent, request_chose_web_apk);
				break;

				case R.id.input: if (getWindow().getAttributes().softInputMode !=
					WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED) {
					viewpagerContain.setVisibility(View.GONE);
				}
				break;
				
				// Toggles the emoji panel, hiding the keyboard first when opening it.
				case R.id.emoji: if (viewpagerContain.getVisibility() == View.GONE) {
						hideSoftKeyBoard(); viewpagerContain.setVisibility(View.VISIBLE);
					} else {
						viewpagerContain.setVisibility(View.GONE);
					}
					break;
						// A tap on the surrounding area acts like Back, which onBackPressed
						// ignores while an upload runs.
						case R.id.root: case R.id.inner: Tools.print( "click root");
						onBackPressed();
						break; default: break;
		}
	}

	private void hideSoftKeyBoard() {
		View view = getCurrentFocus();

		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Each content type has a plain and a file-upload address, chosen by whether images are
	 * attached; any other type yields null.
	 */
	public String getUrl(boolean haveImage) {
		String url = null;

		if ("discuss".equals(contentType)) {
			if (haveImage) {
				Tools.print( "getSendContentWithFiletoCommunity");
				url = SJLYURLS.getInstance().getSendContentWithFiletoCommunity();
			} else {
				url = SJLYURLS.getInstance().getSendContenttoCommunity();
				Tools.print( "getSendContenttoCommunity");
			}
		} else if ("review".equals(contentType)) {
			if (haveImage) {
				url = SJLYURLS.getInstance().getSendContentWithFiletoDetail();
				Tools.print( "getSendContentWithFiletoDetail");
			} else {
				url = SJLYURLS.getInstance().getSendContenttoDetail();
				Tools.print( "getSendContenttoDetail");
			}
		} else if ("private".equals(contentType)) {
			if (haveImage) {
				url = SJLYURLS.getInstance().getFriendChatWithImage();
				Tools.print( "getFriendChatWithImage");
			} else {
				url = SJLYURLS.getInstance().getFriendChat();
				Tools.print( "getFriendChat");
			}
		}

		return url;
	}

	private void runUpload() {
		// Logged-out users are sent to the login screen and nothing is posted; otherwise the
		// controls are locked on the UI thread before send runs on the shared executor, keeping
		// file compression off the UI thread.
		if (!SjlyUserInfo.getInstance().isLogined()) {
			Intent intent = new Intent(getBaseContext(),
					LoginActivity.class);
			startActivity(intent);
		} else {
			disenableState();
			AppConfig.getInstance().getExecutorService().execute(new Runnable() {
					@Override
					public void run() {
						send();
					}
				});
		}
	}

	private void send() {
		String url;
		boolean haveImage = false;

		String deviceSuffix = "";

		// Device model, system release and app version are appended to the content only for
		// non-private posts whose appId is "21220".
		if (!contentType.equals("private")) {
			if (appId != null && appId.equals("21220")) {
				deviceSuffix = " (手机:" + android.os.Build.MODEL + ";系统:"
										+ android.os.Build.VERSION.RELEASE + ";版本:"
										+ AppConfig.getInstance().getSoftVersion() + ")";
			}
		}

		Tools.print( "content =" + input.getText().toString());
		Tools.print( "sn =" + StringUtil.getEmptyStringIfNull(AppConfig.getInstance().getphoneSn()));
		long sizeReadFile = 0;

		// fileSize
		PostFormBuilder postFormBuilder = OkHttpUtils.post();

		// Private messages carry only mmid, content and images; the other types also send serial
		// number, phone model and reply id.
		if (!contentType.equals( "private")) {
			postFormBuilder.addParams("sn", StringUtil.getEmptyStringIfNull(AppConfig.getInstance().getphoneSn()));
			postFormBuilder.addParams("phone", StringUtil.getEmptyStringIfNull(android.os.Build.MODEL));
			postFormBuilder.addParams("replyid", repyId);
		}

		Tools.print( "contentType =" + contentType);
		if ("review".equals(contentType)) {
			postFormBuilder.addParams("apptype", StringUtil.getEmptyStringIfNull(appType));
			postFormBuilder.addParams("appid", StringUtil.getEmptyStringIfNull(appId));
			postFormBuilder.addParams("package", StringUtil.getEmptyStringIfNull(appPackageName));
			Tools.print( "add appType =" + appType);
			Tools.print( "add appId =" + appId);
			Tools.print( "add package =" + appPackageName);
		} else if ("private".equals(contentType)) {
			postFormBuilder.addParams("mmid", memberID );
			Tools.print( "memberID =" + memberID);
		}

		// Tag values are joined with commas and the last comma dropped: values "a" and "b" build
		// "a,b," and send "a,b".
		if (!contentType.equals("private") && tags != null && tags.size() > 0) {
			StringBuilder builder = new StringBuilder();

			for (Item item: tags) {
				builder.append(item.getValue() + ",");
			}

			String tag = builder.subSequence(0, builder.length() - 1).toString(); Tools.print( "tag =" + tag);
			postFormBuilder.addParams("tag", tag);
		}

		// Content is trimmed and emoji filtered by filterImeEmoticon before the device suffix is
		// added.
		postFormBuilder.addParams("content", filterImeEmoticon(input.getText().toString()) + deviceSuffix);

		if (localImageArrayList != null && localImageArrayList.size() > 0) {
			haveImage = true; Tools.print( "image");
			for (int i = 0; i < localImageArrayList.size(); i++) {
				File readFile = new File(localImageArrayList.get(i));
				sizeReadFile = readFile.length();

				// Temporary copies are named by the source path's hashCode in the download temp
				// dir, so the same path always maps to the same file.
				String toFilePath = LocalDir.getInstance().getDownTempDir() + File.separator + (localImageArrayList.get(i)).hashCode() + "." + FileUtil.getFileExtendName(localImageArrayList.get(i));
				int degree = getBitmapDegree(localImageArrayList.get(i));
				// 有旋转或超过大小时先压缩，失败则上传原图
				if (degree > 0 || sizeReadFile > imageMaxSize) {
					zipImage(localImageArrayList.get(i), toFilePath, degree, sizeReadFile);

					if (!FileUtil.CheckIsFile(toFilePath)) {
						toFilePath = localImageArrayList.get(i);
					}
				} else {
					toFilePath = localImageArrayList.get(i);
				}

				Tools.print( "toFilePath =" + toFilePath);
				// Each image goes in its own part, image_0, image_1 and so on in list order; the
				// first is the one the adapter labels as cover.
				postFormBuilder.addFile("image_" + i, "image_" + i + ".png", new File(toFilePath));
			}
		}

		// The session id is appended directly to the endpoint address.
		url = getUrl(haveImage) + SjlyUserInfo.getInstance().getJsessionID();
		postFormBuilder.url(url).build().execute( new StringCallback() {
				long startTime = 0;

				@Override
				public String parseNetworkResponse(Response response) throws IOException {
					// Posting through the send view puts enableState on the UI thread; it is
					// queued before the body is parsed into a string.
					send.post( new Runnable() {
							@Override
							public void run() {
								enableState();
							}
						});

					return super.parseNetworkResponse(response);
				}

				@Override
				public void onError(Call call, Exception e) {
					Tools.print( "onError Thread name =" + Thread.currentThread().getName());
					Tools.print( "onError??????? =" + e.getMessage());
					enableState();
				}

				@Override
				public void onResponse(String response) {
					Tools.print( "submitReview response=" + response); enableState();
					if (!TextUtils.isEmpty(response)) {
						UploadResult uploadResult = new UploadResult(); uploadResult.parseResult(response);

						// On success the community and friend-chat listeners get event 18 with
						// compareUrl, isSuccess makes onDestroy drop the draft, and the sheet
						// closes; otherwise the server's message is shown.
						if (uploadResult.isResult()) {
							EB.getInstance().send(EventItem.COMMUNITY_OBJECT, 18, SubmitReview.this.compareUrl);
							EB.getInstance().send(EventItem.FRIENDCHAT_OBJECT, 18, SubmitReview.this.compareUrl);
							Tools.print("compareUrl =" + SubmitReview.this.compareUrl); isSuccess = true;
							finish();
						} else {
							JUtils.Toast(uploadResult.getText()); Tools.print("promptText =" + uploadResult.getText());
						}
					}
				}

				@Override
				public void inProgress(float progress) {
					super.inProgress(progress);
					Tools.print( "progress =" + progress);
					Tools.print( "inProgress Thread name =" + Thread.currentThread().getName());

					if (bar != null) {
						// Progress is treated as a fraction scaled onto a 0–1000 bar, so 0.25
						// shows as 250.
						bar.setMax(1000);
						bar.setProgress((int) (1000 * progress));
					}
				}
		});
	}

	// 获取图片角度
	private int getBitmapDegree(String path) {
		// Returns the clockwise rotation the EXIF orientation asks for; normal, flipped or
		// unreadable files give 0 and are not rotated.
		int degree = 0;

		try { // 从指定路径下读取图片，并获取其EXIF信息
			ExifInterface exifInterface = new ExifInterface(path); // 获取图片的旋转信息
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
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

						default: break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return degree;
	}

	private void zipImage(String srcPath, String savePath, int rotate, long flieSize) {
		// An upright file under the size limit needs nothing; send calls this only for rotated or
		// oversized files.
		if (rotate == 0 && flieSize < imageMaxSize) return;

		BitmapFactory.Options newOpts = new BitmapFactory.Options(); // 开始读入图片，此时把options.inJustDecodeBounds 设回true了
		// The first decode reads only the dimensions, which are needed to choose inSampleSize
		// before the real, memory-heavy decode.
		newOpts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, newOpts); // 此时返回bm为空
		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight; // 现在主流手机比较多是800*480分辨率，所以高和宽我们设置为
		float hh = 800f; // 这里设置高度为800f
		float ww = 480f; // 这里设置宽度为480f
		int be = 1; //be=1表示不缩放

		// The sample size is the longer side divided by 480 for landscape or by 800 for portrait,
		// truncated and never below 1. Example: 1920×1080 gives 4, and 1080×1920 gives 2. Square
		// images are taken by their width.
		if (w >= h && w > ww) { // 如果宽度大的话根据宽度固定大小缩放
			be = (int) (newOpts.outWidth / ww);
		} else if (w < h && h > hh) { //如果高度高的话根据高度固定大小缩放
			be = (int) (newOpts.outHeight / hh);
		}

		if (be <= 0) be = 1;

		newOpts.inSampleSize = be; // 设置缩放比例
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts); // 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
		if (rotate > 0) {
			Matrix matrix = new Matrix();
			matrix.setRotate(rotate);
			// Rotating by the EXIF degree makes the uploaded pixels upright, because the JPEG
			// written by Bitmap.compress carries no EXIF orientation.
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		}

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		// The first loop pass re-encodes at quality 100, then 90 down to 0, stopping once the
		// output is at or under imageMaxSize, or after quality 0 even if still larger.
		int options = 100;

		// 循环判断如果压缩后图片是否大于84.3kb,大于继续压缩
		while (baos.toByteArray().length > imageMaxSize && options >= 0) { // 重置baos即清空baos
			baos.reset(); // 这里压缩options%，把压缩后的数据存放到baos中
			bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos); //每次都减少10
			options -= 10;
		}

		try { // 创建文件保存图片
			// A write failure is only logged; send then checks whether a file exists at savePath
			// before choosing which file to upload.
			FileOutputStream fos = new FileOutputStream(savePath); // 将压缩好的图片写进文件输出流
			fos.write(baos.toByteArray()); // 刷新输出流
			fos.flush(); // 关闭输出流
			fos.close();
		} catch (Exception e) {
			MyLog.log("UploadUtil.ZipImage.err=" + e.getMessage());
			e.printStackTrace();
		}

		try {
			baos.close();
		} catch (Exception err) {
		} //关闭的时候如果错误忽略
	}

	private String filterImeEmoticon(String content) { //消除字符串两边的空格
		// Trimming runs first, so a message of only spaces is sent as empty content.
		String temp = content.trim();

		if (EmojiUtil.containsEmoji(temp)) { //过滤所有的emoji表情包
			temp = EmojiUtil.filterEmoji(temp);
		}

		return temp;
	}

	/**
	 * Builds one line per chosen app (name, space, link prefix plus package, space, newline) and
	 * inserts the block at the cursor the same way onItemClick inserts an emoji, leaving the
	 * cursor after it.
	 */
	private void insetAppWeb(ArrayList<String> appNames, ArrayList<String> packaNames) {
		StringBuilder pengddingString = new StringBuilder();

		for (int i = 0; i < packaNames.size(); i++) {
			pengddingString.append(appNames.get(i) + " " + SJLYURLS.getInstance().getInputAutoInsetUrl() + packaNames.get(i) + " \n");
		}

		int selection = input.getSelectionStart();
		String text = input.getText().toString();
		String content = pengddingString.toString();

		if (text.length() > selection) {
			CharSequence last = input.getText().subSequence(selection, text.length());
			input.getText().delete(selection, text.length()); input.append(content); input.append(last);
			input.setSelection(content.length() + selection);
		} else
			input.append(content);
	}

	@Override
	public void onBackPressed() {
		Tools.print("保存了 1");

		// While the progress bar is visible an upload is running and Back does nothing; otherwise
		// the first Back closes an open emoji panel and the next one leaves.
		if (bar != null && bar.getVisibility() == View.GONE) {
			if (viewpagerContain.getVisibility() == View.VISIBLE) {
				viewpagerContain.setVisibility(View.GONE);
			} else {
				super.onBackPressed();
			}
		}

		Tools.print("保存了 3");
	}

	/**紀錄會員回復時的內容*/
	private void saveTempInfo() { // 是否有文字
		// Stores the list reference, not a copy, so the next sheet restores this same list object.
		AppField.tempText = input.getText().toString();
		AppField.tempLocalImages = localImageArrayList; // 是否有图片
	}

	/**
	 * Shows the attached images in list order, reading localImageArrayList on every bind, so
	 * replacing the field and notifying is enough.
	 */
	public class ImageRecycleViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = inflater.inflate(R.layout.editble_imageview, parent, false);
			return new ViewHolder(view);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
			ViewHolder viewHolder = (ViewHolder) holder;
			viewHolder.icon.setImageURI(Uri.parse("file://" + localImageArrayList.get(position)));
			// Only the first image shows the cover label, matching the cover menu action, which
			// moves an image to the front.
			if (position == 0) {
				viewHolder.label.setVisibility(View.VISIBLE);
			} else {
				viewHolder.label.setVisibility(View.GONE);
			}

			viewHolder.del.setVisibility(View.VISIBLE);
			viewHolder.del.setOnClickListener( new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Delete removes the image at the bound position, and cover moves it to
						// index 0; both refresh the whole strip, and removing the last image hides
						// it.
						PopupMenu pop = new PopupMenu(SubmitReview.this, v);
						MenuInflater inflater = pop.getMenuInflater();
						inflater.inflate(R.menu.image_popmenu, pop.getMenu());
						pop.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
								@Override
								public boolean onMenuItemClick(MenuItem item) {
									switch (item.getItemId()) {
										case R.id.del: if (localImageArrayList != null && localImageArrayList.size() > 0) {
											localImageArrayList.remove(localImageArrayList.get(position));
											notifyDataSetChanged();

											if (localImageArrayList.size() == 0) {
												imageRecyclerview.setVisibility(View.GONE);
											}
										}

										break;

										case R.id.cover: String url = localImageArrayList.get(position);
										if (localImageArrayList != null && localImageArrayList.size() > 0) {
											localImageArrayList.remove(url);
											localImageArrayList.add(0, url);
											notifyDataSetChanged();
										}
										break; default: break;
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
			ImageView del;
			TextView label;

			public ViewHolder(View view) {
				super(view);
				icon = (SimpleDraweeView) view.findViewById(R.id.icon);
				label = (TextView) view.findViewById(R.id.cover);
				del = (ImageView) view.findViewById(R.id.more);
			}
		}
	}
}
