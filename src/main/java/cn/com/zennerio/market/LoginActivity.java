/*
 * Signs a user in with name and password or through QQ, then saves the session and tells other
 * pages. A tap on login checks the fields, posts the form on a worker thread and reports back
 * through LoginHandler, whose messages are handled on the main thread. Success runs loginSuccess;
 * failure re-enables the button and shows the server text. The handler is also registered in
 * AllHandler so another page can close this one. QQ login only fetches an openid and passes it to
 * RegisterActivity for binding.
 */
package cn.com.zennerio.market;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import cn.com.zennerio.cache.AppConfig;
import cn.com.zennerio.cache.AppManager;
import cn.com.zennerio.domian.AllHandler;
import cn.com.zennerio.domian.EB;
import cn.com.zennerio.domian.EventItem;
import cn.com.zennerio.domian.FilterEditText;
import cn.com.zennerio.domian.MSGInfo;
import cn.com.zennerio.domian.SJLYURLS;
import cn.com.zennerio.domian.SjlyUserInfo;
import cn.com.zennerio.utils.HttpUtil;
import cn.com.zennerio.utils.JUtils;
import cn.com.zennerio.utils.SharedPreferencesUtils;
import cn.com.zennerio.utils.SkinManager;
import cn.com.zennerio.utils.TextFilter;
import cn.com.zennerio.utils.Tools;
import cn.com.zennerio.utils.UploadResult;

import com.afollestad.materialdialogs.color.CircleView;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;

import qiu.niorgai.StatusBarCompat;

/**
 * 登录
 */
public class LoginActivity extends BaseAppcompact implements View.OnClickListener {

	private Toolbar mToolBar;
	private FilterEditText user;
	private FilterEditText password;
	private AppCompatButton loginButton;
	private ProgressBar bar;
	// 登录后要通知的页面：整数是EventBus的接收者，字符串只是来源说明
	private Object comefrom;
	/**
	 * Sent along with COLLECTION_STATE when the caller is APP_OBJECT; stays null when the intent
	 * has no extras.
	 */
	private String compareUrl;
	private LoginHandler loginHandler;

	/**
	 * 16 关闭登录页（注册成功时由RegisterActivity发送）；28 登录失败，29 登录成功，34 网络错误
	 */
	public static class LoginHandler extends Handler {
		/**
		 * Weak, so a pending message does not keep a closed page alive; handleMessage drops
		 * messages once the page is gone or finishing.
		 */
		private WeakReference<LoginActivity> activity;

		public LoginHandler(LoginActivity activity) {
			this.activity = new WeakReference<LoginActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			LoginActivity ac = activity.get();
			if (ac == null || ac.isFinishing())
				return;
			switch (msg.what) {
			case MSGInfo.CLOSE:
				ac.finish();
				break;
			case MSGInfo.FAIL:
				ac.enable();
				String info = (String) msg.obj;
				if (TextUtils.isEmpty(info))
					info = "登录失败";
				// Server text is routed by its content: text naming the password marks the
				// password field, text naming the user marks the name field, and anything else is
				// toasted. Example: a null or empty text becomes 登录失败, which contains neither word
				// and so is toasted.
				if (info.contains("密码"))
					ac.password.setError(info);
				else if (info.contains("用户"))
					ac.user.setError(info);
				else
					JUtils.Toast(info);
				break;
			// Sent by login() only after Tools.initUserInfo has taken in the server reply.
			case 29:
				ac.loginSuccess();
				break;
			case MSGInfo.ERROR:
				ac.enable();
				JUtils.Toast("网络错误，登录失败");
				break;
			}
		}
	}

	@Override
	void setSkin() {
		StatusBarCompat.setStatusBarColor(this, CircleView.shiftColorDown(SkinManager.getManager().getColor()));
		mToolBar.setBackgroundColor(SkinManager.getManager().getColor());
		Tools.setMaterialEditText(user);
		Tools.setMaterialEditText(password);
		loginButton.setSupportBackgroundTintList(SkinManager.getManager().getPressStateList());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.login);
		// Both extras are optional; without any extras, loginSuccess notifies only MAIN_OBJECT.
		if (getIntent().getExtras() != null) {
			comefrom = getIntent().getExtras().get("comefrom");
			compareUrl = getIntent().getStringExtra("compareurl");
		}
		mToolBar = (Toolbar) findViewById(R.id.toolbar);
		user = (FilterEditText) findViewById(R.id.user);
		// Only the name field gets the TextFilter; the password is sent as typed.
		user.setFilters(new InputFilter[] { new TextFilter() });
		password = (FilterEditText) findViewById(R.id.password);
		loginButton = (AppCompatButton) findViewById(R.id.login);
		bar = (ProgressBar) findViewById(R.id.progressbar);
		setSupportActionBar(mToolBar);
		setTitle("登录");
		mToolBar.setNavigationIcon(R.mipmap.navigation_back);
		mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		mToolBar.setTitleTextColor(getResources().getColor(R.color.white));
		loginButton.setOnClickListener(this);
		findViewById(R.id.register).setOnClickListener(this);
		findViewById(R.id.find_password).setOnClickListener(this);
		findViewById(R.id.qq).setOnClickListener(this);
		loginHandler = new LoginHandler(this);
		// Registered globally so RegisterActivity can send CLOSE to this page; onDestroy undoes
		// the registration.
		AllHandler.getInstance().setLoginHandler(loginHandler);
		setSkin();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared only if no newer LoginActivity has registered its own handler in the meantime.
		if (AllHandler.getInstance().getLoginHandler() == loginHandler)
			AllHandler.getInstance().setLoginHandler(null);
		AppManager.getAppManager().finishActivity(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login:
			login();
			break;
		case R.id.register:
			startActivity(new Intent(this, RegisterActivity.class));
			break;
		case R.id.find_password:
			String url = SJLYURLS.getInstance().getFindPassword();
			// Tries an outside browser first; if no app handles ACTION_VIEW for the link, the
			// in-app Detail_Web page shows it instead.
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} catch (ActivityNotFoundException e) {
				Intent intent = new Intent(this, Detail_Web.class);
				intent.putExtra("url", url);
				startActivity(intent);
			}
			break;
		case R.id.qq:
			AppConfig.getInstance().getTencent(this).login(this, "all", new QQLoginListener());
			break;
		}
	}

	/**
	 * Undoes the busy state that login() sets. It is called on failure and on network error, but
	 * not on success, because the page then finishes.
	 */
	private void enable() {
		loginButton.setEnabled(true);
		bar.setVisibility(View.GONE);
	}

	private void login() {
		final String name = user.getContent();
		final String pw = password.getText().toString();
		if (name.length() == 0) {
			user.setError("请输入用户名");
			return;
		}
		if (pw.length() == 0) {
			password.setError("请输入密码");
			return;
		}
		user.setError(null);
		password.setError(null);
		// The button stays disabled until a FAIL or ERROR message arrives, which prevents a second
		// request while one is running.
		loginButton.setEnabled(false);
		bar.setVisibility(View.VISIBLE);
		// Form body made of name, password and the phone serial from AppConfig. Each value is
		// URL-encoded, so an & or = inside a password cannot split the fields.
		final String param = "m=" + URLEncoder.encode(name) + "&p=" + URLEncoder.encode(pw) + "&s="
				+ URLEncoder.encode(AppConfig.getInstance().getphoneSn());
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = HttpUtil.sendPost(SJLYURLS.getInstance().getLoginURL(), param, 15);
				// A null or empty reply counts as a network error, not as a rejected login.
				if (TextUtils.isEmpty(result)) {
					Tools.sendMessage(loginHandler, MSGInfo.ERROR);
					return;
				}
				UploadResult uploadResult = new UploadResult();
				uploadResult.parseResult(result);
				if (uploadResult.isResult()) {
					// Runs before message 29 is sent, so loginSuccess reads the new data from
					// SjlyUserInfo.
					Tools.initUserInfo(result);
					Tools.sendMessage(loginHandler, 29);
				} else {
					Tools.sendMessage(loginHandler, MSGInfo.FAIL, uploadResult.getText());
				}
			}
		}).start();
	}

	/**
	 * 保存会话（启动时由SettingUtil读回），通知各页面，关闭
	 */
	private void loginSuccess() {
		// Runs on the main thread. It copies the session into the four preference keys that
		// MarketApplication clears when the session expires.
		SjlyUserInfo info = SjlyUserInfo.getInstance();
		info.setYunUserName(info.getName());
		SharedPreferencesUtils prefs = SharedPreferencesUtils.getInstance(this);
		prefs.putExtra("jsessionid", info.getJsessionID());
		prefs.putExtra("username", info.getName());
		prefs.putExtra("userid", info.getId());
		prefs.putExtra("yunuser", info.getName());
		JUtils.Toast("登录成功");
		EB.getInstance().send(EventItem.MAIN_OBJECT, EventItem.LOGIN_SUCCESS);
		// Only an Integer comefrom names an EventBus receiver; a String is ignored here.
		// APP_OBJECT gets COLLECTION_STATE with compareUrl, and any other receiver gets
		// LOGIN_SUCCESS.
		if (comefrom instanceof Integer) {
			int receiver = (Integer) comefrom;
			if (receiver == EventItem.APP_OBJECT)
				EB.getInstance().send(receiver, EventItem.COLLECTION_STATE, compareUrl);
			else
				EB.getInstance().send(receiver, EventItem.LOGIN_SUCCESS);
		}
		finish();
	}

	/**
	 * QQ登录：取得openid后转到注册页绑定账号
	 */
	class QQLoginListener implements IUiListener {
		@Override
		public void onComplete(Object response) {
			// A response that is not a JSONObject, or that has no openid, counts as a failure.
			String openID = null;
			if (response instanceof JSONObject)
				openID = ((JSONObject) response).optString("openid", null);
			if (TextUtils.isEmpty(openID)) {
				JUtils.Toast("QQ登录失败");
				return;
			}
			Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
			intent.putExtra("openid", openID);
			startActivity(intent);
		}

		@Override
		public void onError(UiError error) {
			// Shows the SDK's error message when there is one, otherwise a generic failure text.
			JUtils.Toast(error != null && !TextUtils.isEmpty(error.errorMessage) ? error.errorMessage : "QQ登录失败");
		}

		@Override
		public void onCancel() {
			JUtils.Toast("已取消QQ登录");
		}
	}
}
