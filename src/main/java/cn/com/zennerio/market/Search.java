/*
 * Search page that switches between saved history and live suggestions as the user types, and
 * opens the result page on submit. Each text change either shows the HistorySearch fragment (empty
 * input) or starts a suggestion request on the AppConfig executor. The reply is posted back and
 * shown in WebPromptApp only if promptSerial still matches. Submitting saves the key to history,
 * builds three result tabs, hands them to WrapContentActivity and closes this page.
 */
package cn.com.zennerio.market;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.zennerio.cache.AppConfig;
import cn.com.zennerio.cache.AppManager;
import cn.com.zennerio.domian.Item;
import cn.com.zennerio.domian.SJLYURLS;
import cn.com.zennerio.domian.Tag;
import cn.com.zennerio.domian.WrapInfo;
import cn.com.zennerio.fragment.HistorySearch;
import cn.com.zennerio.fragment.WebPromptApp;
import cn.com.zennerio.utils.HistorySearchUtils;
import cn.com.zennerio.utils.HttpUtil;
import cn.com.zennerio.utils.SkinManager;
import cn.com.zennerio.utils.Tools;

import com.afollestad.materialdialogs.color.CircleView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import qiu.niorgai.StatusBarCompat;

/**
 * 搜索：输入为空时显示搜索历史，输入时显示联想应用，提交后在WrapContentActivity中分应用、用户、社区显示结果
 */
public class Search extends BaseAppcompact {

	private View header;
	private EditText input;
	private HistorySearch historySearch;
	private WebPromptApp webPromptApp;
	// 只有最后一次输入的联想结果才显示
	private int promptSerial;

	@Override
	void setSkin() {
		StatusBarCompat.setStatusBarColor(this, CircleView.shiftColorDown(SkinManager.getManager().getColor()));
		header.setBackgroundColor(SkinManager.getManager().getColor());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.search);
		header = findViewById(R.id.header);
		input = (EditText) findViewById(R.id.input);
		HistorySearchUtils utils = HistorySearchUtils.getIntance(getApplicationContext());
		// initHistorySeach appends the stored keys each time, so it is read only while the list is empty
		if (utils.getHistorySearch().size() == 0)
			utils.initHistorySeach();
		historySearch = new HistorySearch();
		webPromptApp = new WebPromptApp();
		// History is shown first; later switches use replace on the same container.
		getFragmentManager().beginTransaction().add(R.id.container, historySearch).commit();

		((ImageView) findViewById(R.id.back)).setImageResource(R.mipmap.navigation_back);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});
		input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Accepts the keyboard's search action and a hardware Enter key; for other actions
				// it returns false so the editor handles them.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					search();
					return true;
				}
				return false;
			}
		});
		input.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String key = s.toString().trim();
				if (key.length() == 0) {
					// Bumped so that a suggestion request still in flight is dropped instead of
					// replacing the history.
					promptSerial++;
					showHistory();
				} else {
					prompt(key);
				}
			}
		});
		// A key passed in fills the input, which fires the text watcher and starts suggestions
		// right away.
		String key = getIntent().getStringExtra("key");
		if (!TextUtils.isEmpty(key))
			setInputValue(key);
		setSkin();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}

	public void setInputValue(String value) {
		input.setText(value);
		// Moves the cursor to the end of the text.
		input.setSelection(input.getText().length());
	}

	/**
	 * 以输入框内容搜索；内容为空时不搜索
	 */
	public void search() {
		String key = input.getText().toString().trim();
		if (key.length() == 0) {
			input.setError("请输入搜索内容");
			return;
		}
		// Cancels pending suggestions, since the page is about to close.
		promptSerial++;
		HistorySearchUtils.getIntance(getApplicationContext()).addHistorySearch(key);
		String encoded = encode(key);
		ArrayList<Tag> tags = new ArrayList<Tag>();
		// Tabs for apps, users and community, each with the encoded key appended to its search
		// address; index 0 opens the apps tab.
		tags.add(newTag("应用", "app", SJLYURLS.getInstance().getSearchInterface() + encoded));
		tags.add(newTag("用户", "app", SJLYURLS.getInstance().getSearchUser() + encoded));
		tags.add(newTag("社区", "faxian", SJLYURLS.getInstance().getSearchCommunity() + encoded));
		WrapInfo wrapInfo = new WrapInfo();
		wrapInfo.setName(key);
		wrapInfo.setTags(tags);
		wrapInfo.setIndex(0);
		wrapInfo.setSearch(true);
		Intent intent = new Intent(this, WrapContentActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("data", wrapInfo);
		intent.putExtras(bundle);
		startActivity(intent);
		// Closed so that Back from the results skips this page.
		finish();
	}

	private Tag newTag(String name, String type, String url) {
		Tag tag = new Tag();
		tag.setName(name);
		tag.setType(type);
		tag.setUrl(url);
		return tag;
	}

	private String encode(String key) {
		try {
			return URLEncoder.encode(key, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Java always supports UTF-8, so in practice this raw-key fallback is not reached.
			return key;
		}
	}

	private void showHistory() {
		FragmentManager fm = getFragmentManager();
		// Uses replace while the suggestion fragment is showing; otherwise history is already
		// attached and only reloads its data.
		if (!historySearch.isAdded()) {
			fm.beginTransaction().replace(R.id.container, historySearch).commitAllowingStateLoss();
		} else {
			historySearch.reSetDatas();
		}
	}

	/**
	 * 联想：查询应用搜索接口，把前几个结果交给WebPromptApp
	 */
	private void prompt(final String key) {
		// Example: typing a and then ab gives serials 1 and 2. If the reply for a arrives last,
		// its serial 1 no longer matches and it is dropped.
		final int serial = ++promptSerial;
		final String url = SJLYURLS.getInstance().getSearchInterface() + encode(key);
		AppConfig.getInstance().getExecutorService().execute(new Runnable() {
			@Override
			public void run() {
				ArrayList<Item> items = null;
				try {
					String result = HttpUtil.getHttp(url);
					if (!TextUtils.isEmpty(result))
						items = Tools.getWebPromptApp(result);
				} catch (Exception e) {
					items = null;
				}
				// A null reply, a parse failure or any exception all end here as an empty list.
				if (items == null)
					items = new ArrayList<Item>();
				// At most 8 suggestions are kept. An empty list gets a single 无内容 item so the
				// fragment still has a row to show.
				while (items.size() > 8)
					items.remove(items.size() - 1);
				if (items.size() == 0) {
					Item none = new Item();
					none.setTitle("无内容");
					items.add(none);
				}
				final ArrayList<Item> list = items;
				input.post(new Runnable() {
					@Override
					public void run() {
						if (serial != promptSerial || isFinishing())
							return;
						// The list is handed over through AppConfig before webPromptApp.prompt is
						// called.
						AppConfig.getInstance().setList(list);
						FragmentManager fm = getFragmentManager();
						if (!webPromptApp.isAdded()) {
							fm.beginTransaction().replace(R.id.container, webPromptApp).commitAllowingStateLoss();
							// Runs the replace immediately so the fragment is attached before
							// prompt is called on it.
							fm.executePendingTransactions();
						}
						webPromptApp.prompt();
					}
				});
			}
		});
	}
}
