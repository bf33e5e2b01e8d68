/*
 * Shows a rating bar for the app passed in the launching intent under "data" and submits the
 * chosen value to the rating URL as query parameters of a GET request. The parameters are the
 * value, device serial, app type, id, package name, version name and session id. The reply is read
 * as markup: "success" between result tags returns RESULT_OK with the info text under "value" and
 * closes the screen. Any other result re-enables the button and shows the info text. Tapping the
 * root view closes the screen without rating.
 */
package cn.com.zennerio.market;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatRatingBar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.zennerio.cache.AppConfig;
import cn.com.zennerio.domian.AppDetail;
import cn.com.zennerio.domian.SJLYURLS;
import cn.com.zennerio.domian.SjlyUserInfo;
import cn.com.zennerio.utils.SkinManager;
import cn.com.zennerio.utils.StringUtil;
import cn.com.zennerio.utils.Tools;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 评分
 */
public class RatingActivity extends BaseAppcompact implements View.OnClickListener {

	/**
	 * Read from the intent in onCreate; its getters are called on submit, so the launcher must
	 * supply it.
	 */
	private AppDetail appDetail;
	private TextView submit;
	private AppCompatRatingBar bar;

	@Override
	void setSkin() {
		submit.setTextColor(SkinManager.getManager()
				.getPressStateList());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rating);
		Tools.setWindowWidth(this);
		findView();
		appDetail = ((AppDetail) getIntent().getSerializableExtra("data"));
	}

	private void findView() {
		bar = (AppCompatRatingBar) findViewById(R.id.bar);
		submit = (TextView) findViewById(R.id.submit);
		findViewById(R.id.root).setOnClickListener(this);
		submit.setOnClickListener(this);
		// Runs only after both views are looked up, because setSkin colors the submit text.
		setSkin();
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.root:
			finish();
			break;
		case R.id.submit:
			// Disabling first stops repeated taps while a request is pending; each early return
			// and each failure path below turns it back on.
			v.setEnabled(false);
			final int value = bar.getProgress();
			// A zero progress means nothing was chosen on the bar, so nothing is sent.
			if (value == 0) {
				Toast.makeText(RatingActivity.this, "亲,最垃圾就是一星了", Toast.LENGTH_SHORT).show();
				v.setEnabled(true);
				return;
			} else if (!AppConfig.getInstance().getIsNetConnetion()) {
				Toast.makeText(RatingActivity.this, "亲,请检查网络是否连接", Toast.LENGTH_SHORT)
						.show();
				v.setEnabled(true);
				return;
			} else {
				submit.setText("正在提交");
				final Map<String, String> params = new HashMap<>();
				params.put("value", String.valueOf(value));
				params.put("sn", AppConfig.getInstance().getphoneSn());
				params.put("type", appDetail.getApptype());
				params.put("id", appDetail.getID());
				params.put("packagename", appDetail.getPackageName());
				params.put("versionname", appDetail.getVersionname());
				params.put("jsessionid", SjlyUserInfo.getInstance()
						.getJsessionID());
				Tools.print("value =" + value);
				Tools.print("sn =" + AppConfig.getInstance().getphoneSn());
				Tools.print("type =" + appDetail.getApptype());
				Tools.print("id =" + appDetail.getID());
				Tools.print("packagename =" + appDetail.getPackageName());
				Tools.print("versionname =" + appDetail.getVersionname());
				// The button stays disabled and shows the pending text until one of the two
				// callbacks below runs.
				OkHttpUtils.get()
						.url(SJLYURLS.getInstance().getRatingURL())
						.params(params).build()
						.execute(new StringCallback() {
							@Override
							public void onError(Call call, Exception e) {
								submit.setEnabled(true);
								submit.setText("提交");
								Toast.makeText(RatingActivity.this, "评分失败,请稍候重试!",
										Toast.LENGTH_LONG).show();
							}

							@Override
							public void onResponse(String response) {
								Tools.print("rating response =" + response);
								// Only the exact text between result tags decides success; any
								// other content, including an error message, takes the else
								// branch.
								String result = StringUtil
										.CutStringDoSomething(response,
												"<result>", "</result>");
								if (result.equals("success")) {
									Toast.makeText(getApplicationContext(),
											"评分成功!", Toast.LENGTH_SHORT).show();
									String info = StringUtil
											.CutStringDoSomething(response,
													"<info>", "</info>");
									Intent intent = new Intent();
									Bundle bundle = new Bundle();
									bundle.putString("value", info);
									intent.putExtras(bundle);
									// The caller gets the server's info text in its result extras
									// under "value".
									setResult(RESULT_OK, intent);
									finish();
								} else {
									submit.setEnabled(true);
									submit.setText("提交");
									Toast.makeText(
											getApplicationContext(),
											StringUtil.CutStringDoSomething(
													response, "<info>",
													"</info>"),
											Toast.LENGTH_SHORT).show();
								}
							}
						});
			}

			break;
		default:
			break;
		}
	}

	class CommitListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

		}

	}
}
