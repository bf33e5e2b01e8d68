/*
 * Checks for a newer build of the app and offers to download it. onCreate builds a query from the
 * installed version, version code, SDK and Android release, fetches it on a worker thread and
 * posts the reply to the UI through the title view. show parses the reply and enables the download
 * button only when a package address is present. Tapping download hands that address to
 * DownLoadUtils.
 */
package cn.com.zennerio.market;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.zennerio.cache.AppConfig;
import cn.com.zennerio.cache.AppManager;
import cn.com.zennerio.utils.DownLoadUtils;
import cn.com.zennerio.utils.FileUtil;
import cn.com.zennerio.utils.HttpUtil;
import cn.com.zennerio.utils.SkinManager;

/**
 * 市场自身的新版本：读取update.jsp的回答，显示版本、大小和更新说明，下载新版本
 */
public class MarketUpdate extends BaseAppcompact implements View.OnClickListener {

	private TextView title;
	private TextView content;
	private ProgressBar bar;
	private AppCompatButton download;
	private String apkUrl;

	@Override
	void setSkin() {
		title.setTextColor(SkinManager.getManager().getColor());
		download.setSupportBackgroundTintList(SkinManager.getManager().getPressStateList());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.market_update);
		title = (TextView) findViewById(R.id.title);
		content = (TextView) findViewById(R.id.content);
		bar = (ProgressBar) findViewById(R.id.progressbar);
		download = (AppCompatButton) findViewById(R.id.download);
		download.setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);
		// Stays disabled until show finds a non-empty package address.
		download.setEnabled(false);
		setSkin();
		String type = getIntent().getStringExtra("type");
		// Without a type extra, the query uses ren.
		if (TextUtils.isEmpty(type))
			type = "ren";
		final String url = "http://update.market.example/app/update.jsp?version="
				+ AppConfig.getInstance().getSoftVersion() + "&versioncode="
				+ AppConfig.getInstance().getVersionCode() + "&sdk="
				+ AppConfig.getInstance().getDeviceBuildVersion() + "&romversion="
				+ Build.VERSION.RELEASE + "&type=" + type;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String result = HttpUtil.getHttp(url);
				// Posted to the view so that show runs on the main thread; skipped if the page is
				// already closing.
				title.post(new Runnable() {
					@Override
					public void run() {
						if (!isFinishing())
							show(result);
					}
				});
			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}

	/**
	 * 与设置页的检查一致：长于30个字符且含有“|”才是有新版本
	 */
	private void show(String result) {
		bar.setVisibility(View.GONE);
		// A reply counts as an update only if it is longer than 30 characters and has a | after
		// its first character. A null reply, or one with | at index 0, means no update.
		if (result == null || result.length() <= 30 || result.indexOf("|") <= 0) {
			title.setText("已是最新版本");
			return;
		}
		// 新版本名|版本号|安装包地址|大小(字节)|更新说明
		String[] parts = result.trim().split("\\|", 5);
		// The limit of 5 keeps any | inside the notes within the last part. A missing address
		// becomes an empty string, so the download button stays disabled.
		apkUrl = parts.length > 2 ? parts[2].trim() : "";
		title.setText("发现新版本 v" + parts[0].trim());
		StringBuilder text = new StringBuilder();
		if (parts.length > 3) {
			try {
				// A size that is not a number is skipped, and the size line is left out.
				String size = FileUtil.getHumanSize(Long.parseLong(parts[3].trim()));
				text.append("大小：").append(size).append("\n\n");
			} catch (NumberFormatException e) {
			}
		}
		// <br/> tags in the notes become line breaks.
		if (parts.length > 4)
			text.append(parts[4].trim().replaceAll("<br/>", "\n"));
		content.setText(text.toString());
		download.setEnabled(apkUrl.length() > 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.download:
			DownLoadUtils.getInstance(this).prepareDownload(apkUrl, v);
			// Disabled after one tap so the same package is not queued twice.
			download.setEnabled(false);
			download.setText("已开始下载");
			break;
		case R.id.cancel:
			finish();
			break;
		}
	}
}
