/*
 * A RelativeLayout that turns taps into account actions: taps on the avatar, background or sign-in
 * button send a logged-out user to LoginActivity, and otherwise open profile editing, the
 * change-background chooser or a sign-in request. The chooser starts a camera or gallery activity
 * for a result through the hosting Activity, so the Context must be an Activity. The picked image
 * comes back later as an EDIT_BACKGROUND event carrying a file path. Views are looked up once in
 * onFinishInflate, so the setters only work after inflation.
 */
package cn.com.zennerio.domian;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.zennerio.market.EditInfoAc;
import cn.com.zennerio.market.LoginActivity;
import cn.com.zennerio.utils.InternalStorageContentProvider;
import cn.com.zennerio.utils.JUtils;
import cn.com.zennerio.utils.MyLog;
import cn.com.zennerio.utils.Tools;
import cn.com.zennerio.utils.UploadResult;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListAdapter;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListItem;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import de.greenrobot.event.EventBus;

import java.io.File;

import okhttp3.Call;

import cn.com.zennerio.market.R;

/**
 * Drawer header that shows the avatar, background, name, level and sign-in button. It registers
 * itself on EventBus to receive the result of a background image pick, until it is detached.
 */
public class NavigationHead extends RelativeLayout implements
		View.OnClickListener {
	private Context mContext;
	private TextView singinButton;
	private SimpleDraweeView mIcon;
	private SimpleDraweeView mBackground;
	private TextView mName;
	private View levelArea;
	private TextView iconStateWrap;

	/**
	 * Fixed camera output file under LocalDir's icon directory; each photo taken through the
	 * chooser while external storage is mounted writes to this same path.
	 */
	private File mFileTemp = new File(LocalDir.getInstance().getIconFile() + File.separator
			+ "sjly_user_background.png");

	public NavigationHead(Context context) {
		super(context);
		mContext = context;
	}

	public NavigationHead(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public NavigationHead(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;

	}

	public TextView getSinginButton() {
		return singinButton;
	}

	public SimpleDraweeView getmIcon() {
		return mIcon;
	}

	public SimpleDraweeView getmBackgroundn() {
		return mBackground;
	}

	public TextView getmName() {
		return mName;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Must run before any click or setter use, because it fills the view fields that those
		// methods dereference.
		Init_View();
		// Registered while attached: unregistered when detached, registered again on a new attach.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// onFinishInflate already registered, and greenrobot EventBus throws on a second register
		// of the same subscriber, so the first attach after inflation must skip this.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		EventBus.getDefault().unregister(this);
		super.onDetachedFromWindow();
	}

	/**
	 * Always shows the button; the label comes from the cached sign-in flag in SjlyUserInfo, with
	 * no server check.
	 */
	public void setSigninButtonState() {
		singinButton.setVisibility(View.VISIBLE);
		if (SjlyUserInfo.getInstance().isSignined()) {
			singinButton.setText("已签到");
		} else {
			singinButton.setText("签到");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.icon:
			if (!SjlyUserInfo.getInstance().isLogined()) {
				mContext.startActivity(new Intent(mContext, LoginActivity.class));
			} else {
				Intent intent = new Intent(mContext, EditInfoAc.class);
				intent.putExtra("nickname", SjlyUserInfo.getInstance().getNickName());
				intent.putExtra("email", SjlyUserInfo.getInstance().getEmail());
				intent.putExtra("url", SjlyUserInfo.getInstance().getHeadIcon());
				mContext.startActivity(intent);
			}
			break;
		case cn.com.zennerio.market.R.id.background:
			if (SjlyUserInfo.getInstance().isLogined()) {
				// From Android M on, the chooser opens only if write permission is already held;
				// otherwise a permission request is made and nothing opens now, though a later
				// LOCAL_PHOTO event handled below opens it.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if (verifyStoragePermissions(EventItem.REQUEST_LOCAL_GALLERY)) {
						showDialog();
					}
				} else {
					showDialog();
				}
			} else {
				mContext.startActivity(new Intent(mContext, LoginActivity.class));
			}
			break;
		case cn.com.zennerio.market.R.id.signin:
			if (!SjlyUserInfo.getInstance().isLogined()) {
				mContext.startActivity(new Intent(mContext, LoginActivity.class));
			} else {
				// The sign-in state is the local flag, so a tap after a successful sign-in only
				// toasts instead of calling the server again.
				if (!SjlyUserInfo.getInstance().isSignined()) {
					requestSignin();
				} else {
					JUtils.Toast("你已签到过了");
				}
			}
			break;
		case cn.com.zennerio.market.R.id.level:

			// Tapping the level area needs no login; the dialog appears only when a level offset
			// text has been loaded.
			if (SjlyUserInfo.getInstance().getLevelOffset() != null) {
				new MaterialDialog.Builder(mContext)
						.title(SjlyUserInfo.getInstance().getNickName())
						.content(SjlyUserInfo.getInstance().getLevelOffset())
						.show();
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Sends a GET to the sign-in URL with the JSESSIONID appended as is, with no separator added.
	 * A network error is only logged; a parsed success sets the shared signed-in flag and relabels
	 * the button, while a failure toasts the server's text as returned.
	 */
	private void requestSignin() {
		OkHttpUtils
				.get()
				.url(SJLYURLS.getInstance().getSignin()
						+ SjlyUserInfo.getInstance().getJsessionID())
				.build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e) {
						Tools.print("onError =" + e.getMessage());
					}

					@Override
					public void onResponse(String response) {
						Tools.print("response =" + response);
						UploadResult result = new UploadResult();
						result.parseResult(response);
						if (result.isResult()) {
							SjlyUserInfo.getInstance().setSignined(true);
							singinButton.setText("已签到");
							// Prefer the server's message; fall back to a fixed success text when
							// it is null or empty.
							if (!TextUtils.isEmpty(result.getText())) {
								JUtils.Toast(result.getText());
							} else {
								JUtils.Toast("签到成功");
							}
						} else {
							JUtils.Toast(result.getText());
						}
					}
				});
	}

	/**
	 * A null or empty state hides both the text and the level area, which also removes the level
	 * area's click target; any non-empty text shows both.
	 */
	public void setIconState(String iconState) {
		if (!TextUtils.isEmpty(iconState)) {
			levelArea.setVisibility(View.VISIBLE);
			iconStateWrap.setVisibility(View.VISIBLE);
			iconStateWrap.setText(iconState);
		} else {

			levelArea.setVisibility(View.GONE);
			iconStateWrap.setVisibility(View.GONE);
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	private boolean verifyStoragePermissions(int requstCode) {
		boolean isPermission = false;
		// Check if we have write permission
		String[] PERMISSIONS_STORAGE = { Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE };
		int permission = mContext.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (permission != PackageManager.PERMISSION_GRANTED) {
			Activity activity = (Activity) mContext;
			activity.requestPermissions(PERMISSIONS_STORAGE, requstCode);
		} else {
			return true;
		}
		return isPermission;
	}

	/**
	 * Item positions follow the add order: which 0 is the camera entry and 1 the gallery entry,
	 * matched by the switch in onSelection.
	 */
	private void showDialog() {
		MaterialSimpleListAdapter adapter = new MaterialSimpleListAdapter(mContext);
		adapter.add(new MaterialSimpleListItem.Builder(mContext).content("拍照")
				.icon(cn.com.zennerio.market.R.mipmap.camera).backgroundColor(Color.WHITE).build());
		adapter.add(new MaterialSimpleListItem.Builder(mContext).content("相册")
				.icon(cn.com.zennerio.market.R.mipmap.local_photo).backgroundColor(Color.WHITE).build());
		new MaterialDialog.Builder(mContext)
				.adapter(adapter, new MaterialDialog.ListCallback() {
					@Override
					public void onSelection(MaterialDialog dialog, View itemView, int which,
							CharSequence text) {
						Activity activity = (Activity) mContext;
						Uri imageCaptureUri = null;
						switch (which) {
						case 0:
							// 拍照
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							try {
								String state = Environment.getExternalStorageState();
								// Mounted storage sends the photo to mFileTemp as a file URI.
								if (Environment.MEDIA_MOUNTED.equals(state)) {
									imageCaptureUri = Uri.fromFile(mFileTemp);
								} else {
									// no external storage: write the picture through the internal provider
									imageCaptureUri = InternalStorageContentProvider.CONTENT_URI;
								}
								intent.putExtra(MediaStore.EXTRA_OUTPUT, imageCaptureUri);
								intent.putExtra("return-data", true);
								// The result goes to the hosting Activity's onActivityResult under
								// REQUEST_OPEN_CAMERA; this view does not read it.
								activity.startActivityForResult(intent, EventItem.REQUEST_OPEN_CAMERA);
							} catch (ActivityNotFoundException e) {
								MyLog.log("takePictrue cannot take picture =" + e.getMessage());
							}
							break;
						case 1:
							Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
							photoPickerIntent.setType("image/*");
							activity.startActivityForResult(photoPickerIntent, EventItem.REQUEST_LOCAL_GALLERY);
							break;
						}
						dialog.dismiss();
					}
				}).title("更换背景").theme(Theme.LIGHT).show();
	}

	/**
	 * Each ID must exist in the inflated layout; a missing one leaves its field null and the
	 * setOnClickListener calls below throw.
	 */
	private void Init_View() {
		mIcon = (SimpleDraweeView) findViewById(R.id.icon);

		mBackground = (SimpleDraweeView) findViewById(cn.com.zennerio.market.R.id.background);

		mName = (TextView) findViewById(cn.com.zennerio.market.R.id.name);
		singinButton = (TextView) findViewById(cn.com.zennerio.market.R.id.signin);

		iconStateWrap = (TextView) findViewById(cn.com.zennerio.market.R.id.icon_state_wrap);
		levelArea = findViewById(cn.com.zennerio.market.R.id.level);
		mIcon.setOnClickListener(this);
		mBackground.setOnClickListener(this);
		singinButton.setOnClickListener(this);
		levelArea.setOnClickListener(this);
	}

	/**
	 * 从相册选择背景图片结果处理
	 *
	 */
	public void onEventMainThread(EventItem item) {
		// Events meant for other receivers share the bus and are ignored here.
		if (item.getReceiveObject() == EventItem.NEVIGATION_HEAD_OBJECT) {
			switch (item.getMessageType()) {
			case EventItem.LOCAL_PHOTO:
				if (SjlyUserInfo.getInstance().isLogined()) {
					showDialog();
				} else {
					mContext.startActivity(new Intent(mContext, LoginActivity.class));
				}
				break;
			case EventItem.EDIT_BACKGROUND:
				String path = (String) item.getOb();
				ImagePipeline imagePipeline = Fresco.getImagePipeline();
				Uri uri = Uri.parse("file://" + path);
				imagePipeline.evictFromMemoryCache(uri);
				imagePipeline.evictFromDiskCache(uri);
				mBackground.setImageURI(uri);
				break;
			default:
				break;
			}
		}
	}

}
