/*
 * Shows a web page in an in-app WebView, with a header bar holding back, search and a menu button.
 * onCreate reads the "url" and "from" extras, hardens the WebView settings, then either hands an
 * .apk link to an external viewer or loads the page. The WebViewClient keeps every followed link
 * inside the view and tracks it in currentUrl, which the popup's "open in browser" entry later
 * uses. The WebChromeClient updates the header from each page title, and may swap to the page that
 * WebViewUtil derives from that title. Both clients share the one ProgressDialog.
 */
package cn.com.zennerio.market;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.zennerio.cache.AppConfig;
import cn.com.zennerio.cache.AppManager;
import cn.com.zennerio.utils.MyLog;
import cn.com.zennerio.utils.SkinManager;
import cn.com.zennerio.utils.StringUtil;
import cn.com.zennerio.utils.WebViewUtil;

import com.afollestad.materialdialogs.color.CircleView;

import java.lang.reflect.Method;

import qiu.niorgai.StatusBarCompat;

public class Detail_Web extends Activity {
	private WebView wv;
	private ViewGroup navigation;
	private String url;
	private ProgressDialog progressDlg;
	private ImageView search;
	private String from;
	private ImageView back;
	private TextView title;
	private ImageView edit;
	/**
	 * Rebuilt on every menu tap around the cached content view popupWindow_view_manager, which is
	 * inflated once.
	 */
	private PopupWindow popupWindow_manager;
	private View popupWindow_view_manager;
	Button btn_canel;
	private TextView refresh;
	private TextView web;
	private LayoutInflater inflater;
	private boolean isCanSearch;
	/**
	 * Last URL the view was sent to: set from the "url" extra, then from each link in
	 * shouldOverrideUrlLoading.
	 */
	private String currentUrl;
	/**
	 * Shown in the header until the first page title arrives.
	 */
	String webViewTitle="手机乐园";
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the app is not initialised, the activity closes before any view is bound.
		if (!AppConfig.getInstance().getIsInit()) {
			this.finish();
		} else {
			AppManager.getAppManager().addActivity(this);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.detail_web);
			StatusBarCompat.setStatusBarColor(this, CircleView.shiftColorDown(SkinManager.getManager().getColor()));
			url = getIntent().getStringExtra("url");
			currentUrl = url;
			from = getIntent().getStringExtra("from");
			findView();
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			title.setText(webViewTitle);
			search.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Detail_Web.this, Search.class);
					startActivity(intent);

				}
			});
			back.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();

				}
			});
			edit.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The popup opens only when none is showing, so repeated taps do not stack
					// windows.
					if (popupWindow_manager == null) {
						showManagerPopuptWindow(v);
					} else if (popupWindow_manager != null && !popupWindow_manager.isShowing()) {
						showManagerPopuptWindow(v);
					}

				}
			});

			wv.getSettings().setJavaScriptEnabled(true);
			wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			wv.getSettings().setAllowFileAccess(true);
			// 此方法兼容系統要在4.1以上
			try {
				// Both setters are looked up by reflection and called with false, turning off
				// cross-origin and file-to-file access for file URLs; any failure, such as a
				// missing method, is swallowed and loading goes on.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					@SuppressWarnings("rawtypes")
					Class clazz = wv.getSettings().getClass();
					@SuppressWarnings("unchecked")
					Method method = clazz.getMethod("setAllowUniversalAccessFromFileURLs", new Class[] { boolean.class });
					if (method != null) {
						method.invoke(wv.getSettings(), false);
					}
					@SuppressWarnings("unchecked")
					Method fileMethod = clazz.getMethod("setAllowFileAccessFromFileURLs", new Class[] { boolean.class });
					if (fileMethod != null) {
						fileMethod.invoke(wv.getSettings(), false);
					}
				}
			} catch (Exception e) {

			}
			// A URL containing ".apk" anywhere, in any case, is not rendered but handed to an
			// ACTION_VIEW intent. If no app can take it, the toast shows and onCreate returns
			// early, so neither client below is installed. Other errors are only logged.
			if (url.toLowerCase().indexOf(".apk") != -1) {
				try {
					Uri uri = Uri.parse(StringUtil.getExplorPath(url));
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				} catch (ActivityNotFoundException ex) {
					Toast.makeText(Detail_Web.this, "你尚未安装浏览器，无法使用浏览器下载", Toast.LENGTH_SHORT).show();
					return;
				} catch (Exception e) {
					MyLog.log("webview.down.err=" + e.getMessage());
				}
				// A caller that passes from="down" (any case) wants nothing but the hand-off, so
				// the activity closes.
				if (from != null) {
					if (from.equalsIgnoreCase("down")) {
						finish();

					}
				}

			} else {

				wv.loadUrl(url);

			}

			wv.setWebViewClient(new WebViewClient() {
				// Always returns true, because every link is either handed off or loaded here via
				// view.loadUrl. This keeps navigation in the WebView and lets currentUrl follow
				// it. Unlike in onCreate, an unexpected hand-off error returns without the
				// from="down" check.
				public boolean shouldOverrideUrlLoading(WebView view, String url) {

					currentUrl = url;
					if (url.toLowerCase().indexOf(".apk") != -1) {
						try {
							Uri uri = Uri.parse(StringUtil.getExplorPath(url));
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(intent);
						} catch (ActivityNotFoundException ex) {
							Toast.makeText(Detail_Web.this, "你尚未安装浏览器，无法使用浏览器下载", Toast.LENGTH_SHORT).show();
							return true;
						} catch (Exception e) {
							MyLog.log("webview.down.err=" + e.getMessage());
							return true;
						}
						if (from != null) {
							if (from.equalsIgnoreCase("down")) {
								finish();

							}
						}
					} else {
						view.loadUrl(url);
					}
					return true;
				}

				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					// One dialog is created lazily and reused. If it is still showing when a new
					// page starts, this call cancels it instead of showing it again.
					if (progressDlg == null) {
						progressDlg = new ProgressDialog(Detail_Web.this);
						progressDlg.setMessage("内容加载中...");
						progressDlg.setCancelable(true);
						progressDlg.show();
					} else if (!progressDlg.isShowing()) {
						progressDlg.setMessage("内容加载中...");
						progressDlg.setCancelable(true);
						progressDlg.show();
					} else {
						if (progressDlg.isShowing()) {
							progressDlg.cancel();
						}
					}
					super.onPageStarted(view, url, favicon);
				}

				public void onPageFinished(WebView view, String url) {
					
					if ((progressDlg != null) && progressDlg.isShowing()) {
						progressDlg.cancel();
					}
					// false clears only the in-memory cache, leaving disk files in place.
					wv.clearCache(false);
					super.onPageFinished(view, url);
				}
			});
			wv.setWebChromeClient(new WebChromeClient() {


				@Override
				public void onReceivedTitle(WebView view, String title) {
					
					// The header TextView gets the raw page title first. Only the activity title
					// is then changed to the redirect label or the page title.
					webViewTitle=title;
					Detail_Web.this.title.setText(webViewTitle);

					String errUrl = WebViewUtil.getUrlByTitle(title);
					// A result longer than 5 characters is treated as a URL to load instead.
					// Shorter results, including an empty string, keep the page title. Receiving a
					// title also dismisses the loading dialog.
					if(errUrl.length()>5){
						webViewTitle="注意";
						Detail_Web.this.setTitle(webViewTitle);
						wv.loadUrl(errUrl);
					}else{
							setShowTitle(title);	
					}
					if ((progressDlg != null) && progressDlg.isShowing()) {
						progressDlg.cancel();
					}
					super.onReceivedTitle(view, title);
				}

			});

		}
	}




	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		// Back walks the WebView history first and closes the activity only when there is no page
		// to go back to. Other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && wv.canGoBack()) {
			wv.goBack();
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	protected void onDestroy() {
		// Removes this activity from the AppManager list it joined in onCreate.
		AppManager.getAppManager().finishActivity(this);
		super.onDestroy();
	}

	public void setShowTitle(String text) {
		setTitle(text);
	}
	/**
	 * Must run after setContentView. It also paints the navigation bar with the current skin
	 * colour.
	 */
	private void findView() {
		navigation = (ViewGroup) findViewById(R.id.navigation);
		back = (ImageView) findViewById(R.id.back);
		search = (ImageView) findViewById(R.id.search);
		wv = (WebView) findViewById(R.id.webview);
		navigation.setBackgroundColor(SkinManager.getManager().getColor());
		title = (TextView) findViewById(R.id.title);
		edit=	(ImageView)findViewById(R.id.edit);
	}
	/**
	 * Each call wraps the cached view in a new focusable PopupWindow placed 5 px below the anchor.
	 * The content view's listeners reach the newest window through the field.
	 */
	private synchronized void showManagerPopuptWindow(View view) {
		if (popupWindow_view_manager == null) {
			popupWindow_view_manager = inflater.inflate(R.layout.popwindows_item_2, null, false);
			refresh=	(TextView)popupWindow_view_manager.findViewById(R.id.button1);
			web=	(TextView)popupWindow_view_manager.findViewById(R.id.button2);
			refresh.setText("刷新");
			web.setText("浏览器打开");
			ManagerButtonlis listener = new ManagerButtonlis();
			refresh.setOnClickListener(listener);
			web.setOnClickListener(listener);
			// 点返回或者菜单，菜单消失
			popupWindow_view_manager.setFocusableInTouchMode(true);
			popupWindow_view_manager.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Back or Menu dismisses the popup on key down. The focusable-in-touch-mode
					// flag set just before lets the content view receive these keys.
					if ((keyCode == KeyEvent.KEYCODE_BACK) && popupWindow_manager.isShowing() && (event.getAction() == KeyEvent.ACTION_DOWN)) {
						popupWindow_manager.dismiss();
						return true;
					}
					if ((keyCode == KeyEvent.KEYCODE_MENU) && popupWindow_manager.isShowing() && (event.getAction() == KeyEvent.ACTION_DOWN)) {
						popupWindow_manager.dismiss();
						return true;
					}
					return false;
				}
			});
		}
		popupWindow_manager = new PopupWindow(popupWindow_view_manager, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		popupWindow_manager.setBackgroundDrawable(new BitmapDrawable());
		// Any touch on the content dismisses the popup. Returning false lets the touch still reach
		// the two buttons as a click.
		popupWindow_view_manager.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupWindow_manager != null && popupWindow_manager.isShowing()) {
					popupWindow_manager.dismiss();
				}
				return false;
			}
		});
		popupWindow_manager.showAsDropDown(view, 0, 5);
	}

	/**
	 * Handles both popup entries: dismiss first, then button1 reloads the page and button2 opens
	 * currentUrl in an external app.
	 */
	class ManagerButtonlis implements OnClickListener {

		@Override
		public void onClick(View v) {
			if (popupWindow_manager != null) {
				popupWindow_manager.dismiss();
			}
			switch (v.getId()) {
			case R.id.button1:
				wv.reload();
				break;
			case R.id.button2:
				Toast.makeText(Detail_Web.this, "启动浏览器打开", Toast.LENGTH_SHORT).show();
				Uri uri = Uri.parse(currentUrl);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
				break;
			default:
				break;
			}
		}

	}

}
