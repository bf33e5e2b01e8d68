/*
 * Offers a normal install when the background (root) install of an APK has failed. The APK path
 * comes from the intent, and without it the page closes at once. Confirming calls Tools.installApk
 * with quick install turned off for that one call.
 */
package cn.com.zennerio.market;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.com.zennerio.cache.AppManager;
import cn.com.zennerio.cache.LocalFileCache;
import cn.com.zennerio.domian.APKFileInfo;
import cn.com.zennerio.domian.SettingItem;
import cn.com.zennerio.utils.SkinManager;
import cn.com.zennerio.utils.Tools;

import java.io.File;

/**
 * 后台(root)安装失败时打开，提供普通安装
 */
public class SilentInstallErrorActivity extends BaseAppcompact {
	private Button install;
	private String path;

	@Override
	void setSkin() {
		install.setTextColor(SkinManager.getManager().getColor());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.silent_install_error);
		path = getIntent().getStringExtra("path");
		if (path == null) {
			finish();
			return;
		}
		APKFileInfo info = LocalFileCache.getInstance().getAPKFileInfo(this, path);
		// The label is the name plus version from the APK info when it can be read, otherwise the
		// file name taken from the path.
		String name = info != null ? info.getName() + (info.getPversion() != null ? " v" + info.getPversion() : "") : new File(path).getName();
		((TextView) findViewById(R.id.content)).setText("[" + name + "] 后台安装失败，可能没有获得root权限。是否使用普通方式安装？");
		install = (Button) findViewById(R.id.install);
		setSkin();
		install.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 这一次不走后台安装，交给系统安装程序
				boolean quick = SettingItem.getInstance().isQuickInstall();
				SettingItem.getInstance().setQuickInstall(false);
				Tools.installApk(SilentInstallErrorActivity.this, path, true);
				// The previous value is put back, so later installs follow the user's setting
				// again.
				SettingItem.getInstance().setQuickInstall(quick);
				finish();
			}
		});
		findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}
}
