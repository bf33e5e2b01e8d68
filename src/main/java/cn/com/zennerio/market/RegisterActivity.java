/*
 * Registration form with user name, password, password confirmation and email. Losing focus on a
 * field runs its length and format checks, and the button click repeats them before posting the
 * form. The form also carries the openid, nickname and head icon extras the screen was started
 * with. The post runs on a worker thread through Apache HttpClient and stores any JSESSIONID
 * cookie in SjlyUserInfo. The worker reports FAIL, REGISTER_SUCCESS or ERROR to HandlerResult. On
 * success the handler saves session, name and id to shared preferences, notifies the login handler
 * and the event bus, and closes the screen.
 */
package cn.com.zennerio.market;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import cn.com.zennerio.cache.AppConfig;
import cn.com.zennerio.cache.AppManager;
import cn.com.zennerio.domian.AllHandler;
import cn.com.zennerio.domian.EB;
import cn.com.zennerio.domian.EventItem;
import cn.com.zennerio.domian.FilterEditText;
import cn.com.zennerio.domian.MSGInfo;
import cn.com.zennerio.domian.SJLYURLS;
import cn.com.zennerio.domian.SjlyUserInfo;
import cn.com.zennerio.utils.JUtils;
import cn.com.zennerio.utils.MyLog;
import cn.com.zennerio.utils.SkinManager;
import cn.com.zennerio.utils.StringUtil;
import cn.com.zennerio.utils.TextFilter;
import cn.com.zennerio.utils.Tools;
import cn.com.zennerio.utils.UploadResult;

import com.afollestad.materialdialogs.color.CircleView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import qiu.niorgai.StatusBarCompat;

/**
 * 注册
 */
public class RegisterActivity extends BaseAppcompact {

	// 工具栏
	private Toolbar mToolBar;

	// 邮箱
	private FilterEditText email;

	// 密码
	private FilterEditText ps1;

	// 确认密码
	private FilterEditText ps2;

	// 用户名
	private FilterEditText user;

	// 按钮
	private AppCompatButton registerButton;

	// 注册时带过来的openid等信息
	private String openID;
	/**
	 * Intent extras forwarded unchanged as form fields; each is null when the launcher did not set
	 * it.
	 */
	private String nickName;
	private String headIcon;
	private String headIcon2;

	// 提交注册的用户名
	private String name;

	// intent对象
	Intent intent = null;
	// handle对象
	private HandlerResult handlerResult = new HandlerResult();

	/**
	 * handler
	 */
	class HandlerResult extends Handler {
		/**
		 * Created without a looper argument while the activity is built, so messages from the
		 * worker thread are handled on the main thread.
		 */
		@Override
		public void handleMessage(Message msg) {
			Resources resource = getResources();
			// Re-enabled for every outcome, since the click disabled it before the request.
			registerButton.setEnabled(true);
			// The session id stored by executeRequest is held locally and cleared. Only
			// REGISTER_SUCCESS puts it back, so FAIL and ERROR leave no session set.
			String jsession = SjlyUserInfo.getInstance().getJsessionID();
			SjlyUserInfo.getInstance().setJsessionID(null);
			switch (msg.what) {
			case MSGInfo.FAIL: {
				String info = (String) msg.obj;
				if (!TextUtils.isEmpty(info)) {
					// The server message goes to the field whose keyword it contains, checked in
					// this order. A message naming both user and password lands on the user field;
					// one matching none is toasted.
					if (info.contains("用户")) {
						user.setError(info);
					} else if (info.contains("密码")) {
						ps1.setError(info);
					} else if (info.contains("邮箱")) {
						email.setError(info);
					} else {
						JUtils.Toast(info);
					}
				}
				// 设置用户名为焦点，并提交按钮恢复为可用状态
				user.setFocusable(true);
				registerButton.setEnabled(true);
				break;
			}
			case MSGInfo.REGISTER_SUCCESS:
				SjlyUserInfo.getInstance().setJsessionID(jsession);
				// name was set by ButtonListener just before the request started.
				SjlyUserInfo.getInstance().setName(name);

				SharedPreferences preferencs = getSharedPreferences(
						"cn.com.zennerio.market_preferences", MODE_PRIVATE);
				SharedPreferences.Editor editor = preferencs.edit();
				editor.putString("jsessionid", jsession);
				editor.putString("username", name);
				// The id comes from Tools.initUserInfo, which ran on the worker thread before this
				// message was sent.
				editor.putString("userid", SjlyUserInfo
						.getInstance().getId());
				// commit writes synchronously, so the saved login exists before the notifications
				// below.
				editor.commit();
				JUtils.Toast("注册成功");
				// 发送消息
				Tools.sendMessage(AllHandler.getInstance().getLoginHandler(),
						MSGInfo.CLOSE);
				// Both notifications follow the save, so anything reacting to them finds the
				// stored user.
				EB.getInstance().send(EventItem.MAIN_OBJECT, EventItem.LOGIN_SUCCESS);
				// 关闭页面
				finish();
				break;
			case MSGInfo.ERROR:
				Toast.makeText(getApplicationContext(),
						resource.getString(R.string.register_fail),
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	}

	@Override
	void setSkin() {
		// 沉浸式状态栏
		StatusBarCompat.setStatusBarColor(
				this,
				CircleView
						.shiftColorDown(SkinManager.getManager()
								.getColor()));
		// 工具栏
		mToolBar.setBackgroundColor(SkinManager.getManager()
				.getColor());
		Tools.setMaterialEditText(user);
		Tools.setMaterialEditText(ps1);
		Tools.setMaterialEditText(ps2);
		Tools.setMaterialEditText(email);
		registerButton.setSupportBackgroundTintList(SkinManager.getManager()
				.getPressStateList());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handlerResult = null;
		AppManager.getAppManager().finishActivity(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		// findView runs first because setSupportActionBar and the listeners below need the views.
		findView();
		setSupportActionBar(mToolBar);
		setTitle("注册");
		mToolBar.setNavigationIcon(R.mipmap.navigation_back);
		mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		mToolBar.setTitleTextColor(getResources().getColor(R.color.white));
		// 监听
		setListener();
		// 获取传入的参数
		getIntent();
		openID = getIntent().getStringExtra("openid");
		nickName = getIntent().getStringExtra("nickname");
		headIcon = getIntent().getStringExtra("headicon");
		headIcon2 = getIntent().getStringExtra("headicon2");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 初始化控件
	 */
	private void findView() {
		mToolBar = (Toolbar) findViewById(R.id.toolbar);
		// 输入框
		user = (FilterEditText) findViewById(R.id.user);
		user.setFilters(new InputFilter[] { new TextFilter() });
		ps1 = (FilterEditText) findViewById(R.id.password_1);
		ps2 = (FilterEditText) findViewById(R.id.password_2);
		email = (FilterEditText) findViewById(R.id.email);
		// 按钮
		registerButton = (AppCompatButton) findViewById(R.id.register_register);
		// Called after all lookups, because setSkin tints every field and the button.
		setSkin();
	}

	/**
	 * 设置了输入框内容错误检查和注册按钮的监听
	 */
	private void setListener() {
		ButtonListener buttonListener = new ButtonListener();
		// 设置注册按钮的监听
		registerButton.setOnClickListener(buttonListener);
		FocusListener focusListener = new FocusListener();
		user.setOnFocusChangeListener(focusListener);
		ps1.setOnFocusChangeListener(focusListener);
		ps2.setOnFocusChangeListener(focusListener);
		email.setOnFocusChangeListener(focusListener);
	}

	/**
	 * 请求链接获取返回的字符串
	 * 
	 * @param remoteURL
	 * 
	 * @param params
	 * 
	 * @return
	 */
	private String executeRequest(String remoteURL, List<NameValuePair> params) {
		// Stays "none" when the status is not 200 or the request throws. That value is not empty,
		// so the caller passes it to UploadResult rather than reporting ERROR.
		String jsonStr = "none";
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(remoteURL);
		httpPost.setHeader("Content-Type",
				"application/x-www-form-urlencoded; charset=utf-8");
		try {
			HttpEntity httpEntity = new UrlEncodedFormEntity(params, "UTF-8");
			httpPost.setEntity(httpEntity);
			// The old session cookie is sent only when a user is already logged in; a null id
			// becomes an empty string before encoding.
			if (SjlyUserInfo.getInstance().isLogined()) {
				// set this cookie for check
				httpPost.setHeader("Cookie", "JSESSIONID="
						+ URLEncoder.encode(StringUtil
								.getEmptyStringIfNull(SjlyUserInfo
										.getInstance().getJsessionID())));
			}
		} catch (UnsupportedEncodingException e) {
			MyLog.log("RegisterActivity.executeRequest", "e1 ="
					+ e.getMessage());
		}
		try {
			HttpResponse httpResponse = httpClient.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = httpResponse.getEntity();
				jsonStr = EntityUtils.toString(entity);
				// 取出cookie，作为用户的session
				CookieStore mCookieStore = httpClient.getCookieStore();
				List<Cookie> cookies = mCookieStore.getCookies();
				for (int i = 0; i < cookies.size(); i++) {
					if ("JSESSIONID".equals(cookies.get(i).getName())) {
						SjlyUserInfo.getInstance().setJsessionID(
								cookies.get(i).getValue());
						break;
					}
				}
			}
		} catch (ClientProtocolException e) {
			MyLog.log("RegisterActivity.executeRequest", "e2 ="
					+ e.getMessage());
		} catch (IOException e) {
			MyLog.log("RegisterActivity.executeRequest", "e3 =" + e.getMessage());
		}
		return jsonStr;
	}

	/**
	 * 输入框获取焦点或者失去焦点时，一些错误提示的弹出
	 */
	class FocusListener implements View.OnFocusChangeListener {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Checks run only when a field loses focus; gaining focus does nothing.
			if (!hasFocus) {
				isShowPropmt(v);
			} else {
				return;
			}
		}

		private void isShowPropmt(View view) {
			int id = view.getId();
			// 得到输入框的输入内容
			String content = ((FilterEditText) view).getContent();
			// An empty field is skipped, so fields left untouched show no error.
			if (content.equalsIgnoreCase("")) {
				return;
			}
			int length = content.length();
			switch (id) {
			case R.id.user:
				if (length < 3 || length > 20) {
					user.setError("用户名必须是3-20个字符");
				} else {
					user.setError("");
				}
				break;
			case R.id.password_1:
				// Besides its own 6-20 length rule, the first password rechecks the confirmation
				// whenever both fields are non-empty. This catches a password changed after the
				// confirmation was typed.
				if (length < 6 || length > 20) {
					ps1.setError("密码必须是6-20个字符");
				} else {
					// 清空错误提示
					ps1.setError("");
				}
				// 提示ps2两次输入不一致
				String password2 = ps2.getContent();
				if (!content.equals("") && !password2.equals("")) {
					if (password2.equals(content)) {
						// 清空错误提示
						ps2.setError("");
					} else {
						ps2.setError("两次输入密码不一致");
					}
				}
				break;
			case R.id.password_2:
				// The confirmation field reports a missing first password on the first field, not
				// on itself.
				String password1 = ps1.getContent();
				if (length < 6 || length > 20) {
					ps2.setError("密码必须是6-20个字符");
				} else {
					if (password1.equals("")) {
						ps1.setError("密码不能为空");
					} else if (!password1.equalsIgnoreCase(content)) {
						ps2.setError("两次输入密码不一致");
					} else {
						// 清除错误提示
						ps1.setError("");
						ps2.setError("");
					}
				}
				break;
			case R.id.email:
				// Email must be 6-50 characters and contain "@"; no other format check is made.
				if (length < 6 || length > 50) {
					email.setError("邮箱必须是6-50个字符");
				} else if (!content.contains("@")) {
					email.setError("邮箱格式不正确");
				} else {
					email.setError("");
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 提交按钮的监听事件
	 */
	class ButtonListener implements View.OnClickListener {

		private String password;

		@Override
		public void onClick(View v) {
			// Checks run in field order and stop at the first failure, leaving only that field's
			// error shown.
			String userName = RegisterActivity.this.user.getContent();
			// 去掉用户名的左右空格，若有判断为字符
			if (userName.trim().length() <= 0) {
				RegisterActivity.this.user.setError("请输入用户名");
				return;
			}
			RegisterActivity.this.user.setError("");
			// 根据用户名长度判断格式
			if (userName.trim().length() < 3 || userName.trim().length() > 20) {
				RegisterActivity.this.user.setError("用户名须为3-20个字符");
				return;
			}
			RegisterActivity.this.user.setError("");
			String password1 = RegisterActivity.this.ps1.getContent();
			String password2 = RegisterActivity.this.ps2.getContent();
			if (password1.trim().length() <= 0) {
				RegisterActivity.this.ps1.setError("请输入密码");
				return;
			}
			RegisterActivity.this.ps1.setError("");
			if (password1.trim().length() < 6 || password1.trim().length() > 20) {
				RegisterActivity.this.ps1.setError("密码须为6-20个字符");
				return;
			}
			RegisterActivity.this.ps1.setError("");
			if (password2.trim().length() <= 0) {
				RegisterActivity.this.ps2.setError("请确认密码");
				return;
			}
			RegisterActivity.this.ps2.setError("");
			// Unlike the focus check, this comparison is exact and case-sensitive, and it alone
			// gates the request.
			if (!password1.equals(password2)) {
				RegisterActivity.this.ps2.setError("两次输入密码不一致");
				return;
			}
			RegisterActivity.this.ps2.setError("");
			password = password2;
			if (v.getId() == R.id.register_register) {
				Tools.print("click");
				// Stays disabled until HandlerResult handles the worker's message.
				v.setEnabled(false);
				// 用户名
				name = RegisterActivity.this.user.getContent();
				// 取出邮箱内容
				String emailContent = RegisterActivity.this.email.getContent();
				/**
				 * 处理网络进行注册操作
				 */
				final List<NameValuePair> params = new ArrayList<>();
				// The email is sent as typed; it is not validated here, only on focus loss.
				params.add(new BasicNameValuePair("m", name));
				params.add(new BasicNameValuePair("p", password));
				params.add(new BasicNameValuePair("MemberEmail", emailContent));
				params.add(new BasicNameValuePair("n", nickName));
				params.add(new BasicNameValuePair("logo", headIcon));
				params.add(new BasicNameValuePair("logo2", headIcon2));
				params.add(new BasicNameValuePair("openid", openID));
				params.add(new BasicNameValuePair("s", AppConfig
						.getInstance().getphoneSn()));
				user.setError("");
				ps1.setError("");
				ps2.setError("");
				RegisterActivity.this.email.setError("");
				// 注册新开一个线程
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							String result = executeRequest(SJLYURLS
									.getInstance().getRegisterURL(), params);
							Tools.print("register activity result ="
									+ result);
							// Non-empty text is parsed by UploadResult; its result flag picks
							// success, otherwise its text becomes the FAIL message.
							if (!TextUtils.isEmpty(result)) {
								UploadResult mUploadResult = new UploadResult();
								mUploadResult.parseResult(result);
								if (mUploadResult.isResult()) {
									// User info is filled before the success message, so the
									// handler can read the id.
									Tools.initUserInfo(result);
									Tools.sendMessage(handlerResult, MSGInfo.REGISTER_SUCCESS);
								} else {
									Tools.sendMessage(handlerResult, MSGInfo.FAIL,
											mUploadResult.getText());
								}
							} else {
								Tools.sendMessage(handlerResult, MSGInfo.ERROR);
							}

						} catch (Exception e) {
							MyLog.log("RegisterActivity.register", "e ="
									+ e.getMessage());
							Tools.sendMessage(handlerResult, MSGInfo.ERROR);
						}
					}
				}).start();
			} else {
				finish();
			}
		}

	}
}
