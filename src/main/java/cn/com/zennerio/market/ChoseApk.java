/*
 * Lists installed apps, loaded on a background executor, and lets the user search and pick from
 * them. The "is_web" extra chooses the mode. In single mode a tap builds an Item describing the
 * app and returns it as the result. In multi mode taps toggle entries in selectedMap, and pressing
 * back returns the selected package and app names. The adapter shows tempInstallItems, which holds
 * either the full list or a filtered copy. Selections are keyed by position in the full list, so
 * filtering does not disturb them.
 */
package cn.com.zennerio.market;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.zennerio.cache.AppConfig;
import cn.com.zennerio.cache.AppManager;
import cn.com.zennerio.cache.LocalAppCache;
import cn.com.zennerio.domian.ApplicationItemInfo;
import cn.com.zennerio.domian.Item;
import cn.com.zennerio.domian.LocalDir;
import cn.com.zennerio.domian.MSGInfo;
import cn.com.zennerio.utils.FileUtil;
import cn.com.zennerio.utils.MyLog;
import cn.com.zennerio.utils.SkinManager;

import com.afollestad.materialdialogs.color.CircleView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import qiu.niorgai.StatusBarCompat;

public class ChoseApk extends BaseAppcompact {

	private TextView prompt;
	private ProgressBar bar;
	private ListView listView;
	// Empty until the executor has loaded the apps, so a search typed meanwhile finds nothing.
	private List<ApplicationItemInfo> applicationInstallItemInfoList = new ArrayList<>();
	private ViewGroup viewGroup;
	private LayoutInflater inflater;
	/**
	 * The list the adapter displays; the loader sets it to the full list and the search listeners
	 * replace it with filtered copies.
	 */
	private List<ApplicationItemInfo> tempInstallItems;
	/**
	 * Key is an index into applicationInstallItemInfoList; unticked apps stay in the map with
	 * false rather than being removed.
	 */
	private HashMap<Integer, Boolean> selectedMap = new HashMap<>();
	private ListAdapter adapter;
	private EditText editText;
	private boolean isMutilChooser;
	private Toolbar toolbar;

	@Override
	void setSkin() {
		StatusBarCompat.setStatusBarColor(
				this,
				CircleView.shiftColorDown(SkinManager.getManager()
						.getColor()));

		toolbar.setBackgroundColor(SkinManager.getManager().getColor());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!AppConfig.getInstance().getIsInit()) {
			finish();
			return;
		}
		AppManager.getAppManager().addActivity(this);
		// Kept for ListAdapter, which inflates each row with it.
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		setContentView(R.layout.local_install_apk);
		findView();
		setSupportActionBar(toolbar);
		setTitle("");
		toolbar.setNavigationIcon(R.mipmap.navigation_search);

		// The list stays empty behind the progress group until the background load finishes and
		// the adapter is set.
		loadLocalInstallApk();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (isMutilChooser) {
					// A selection is keyed by the app's place in the full list, so it stays with
					// that app whatever the filter shows.
					position = applicationInstallItemInfoList.indexOf(tempInstallItems.get(position));
					// The first tap on an app stores true; each later tap flips the stored value.
					if (selectedMap.get(position) == null) {
						selectedMap.put(position, true);
					} else {
						selectedMap.put(position, !selectedMap.get(position));
					}

					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}

				} else {
					Intent intent = new Intent();
					ApplicationItemInfo info = tempInstallItems.get(position);
					// Every pick writes the icon to the same tmp.png, overwriting the previous
					// one; the Item carries only that path.
					FileUtil.drawableTofile(
							info.getIcon(),
							LocalDir.getInstance().getDownTempDir()
									+ File.separator + "tmp.png");
					Item item = new Item();
					item.setName(info.getName());
					item.setPackageName(info.getPackageName());
					item.setVersionCode(info.getVersionCode());
					item.setVersionName(info.getVersion());
					item.setSource(info.getSourceDir());
					item.setSize(FileUtil.getHumanSize(info.getFileSize()));
					// Signature and permissions are looked up again from the package manager by
					// package name.
					item.setSignature(getAppSignature(info.getPackageName()));
					item.setPermission(getPermisson(info.getPackageName()));
					item.setIcon(LocalDir.getInstance().getDownTempDir()
							+ File.separator + "tmp.png");
					intent.putExtra("item", item);
					setResult(RESULT_OK, intent);
					finish();
				}
			}

		});
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Fires for a deletion that starts at position 0, such as clearing the field;
				// other edits are left to afterTextChanged.
				if (start == 0 && after == 0) {// 删除,显示原来的列表
					tempInstallItems = applicationInstallItemInfoList;
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) {// 搜索
				// A single letter is matched case-insensitively against each app's whole pinyin
				// value; a single other character, or any longer text, is matched as a
				// case-sensitive name prefix. Empty text matches neither branch and leaves the
				// list as it is.
				if (s.toString().length() == 1) {// A-Z
					if (IsA_Z(s.toString())) {
						tempInstallItems = fliterPinYin(s.toString());
					} else {// 中文汉字
						tempInstallItems = fliterName(s.toString());
					}
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else if (s.toString().length() > 1) {
					tempInstallItems = fliterName(s.toString());
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}

		});
	}

	/**
	 * Returns the requested permissions joined by ";". For example, two permissions A and B build
	 * ";A;B", and stripping the leading separator gives "A;B". Returns an empty string when the
	 * app requests none or the package is not found. The first lookup, with no flags, only
	 * supplies the package name for the second.
	 */
	private String getPermisson(String packageID) {
		String returnValue = "";
		try {
			PackageManager pm = getPackageManager();
			PackageInfo pi = pm.getPackageInfo(packageID, 0);
			String pkgName = pi.packageName;
			PackageInfo pkgInfo = pm.getPackageInfo(pkgName,
					PackageManager.GET_PERMISSIONS);
			String[] permissions = pkgInfo.requestedPermissions;
			if (permissions == null) {
				return returnValue;
			}
			for (int i = 0; i < permissions.length; i++) {
				returnValue += ";" + permissions[i];
			}
		} catch (PackageManager.NameNotFoundException e) {
			MyLog.log("ChoseApk.class",
					"Could'nt retrieve permissions for package");
		}
		if (returnValue.startsWith(";"))
			returnValue = returnValue.substring(1, returnValue.length());
		return returnValue;
	}

	/**
	 * Returns the first signing certificate as a character string, or null when the package is not
	 * found.
	 */
	public String getAppSignature(String packageName) {
		PackageInfo packinfo = null;
		String signature;
		try {
			packinfo = getPackageManager().getPackageInfo(packageName,
					PackageManager.GET_SIGNATURES);
			Signature[] signatures = packinfo.signatures;
			signature = signatures[0].toCharsString();
		} catch (PackageManager.NameNotFoundException e) {
			MyLog.log("LocalAppCache.getAppSignature",
					"getAppSignature Err:" + e.getMessage());
			signature = null;
		}
		return signature;
	}

	/**
	 * True only when every character is an ASCII letter.
	 */
	private boolean IsA_Z(String text) {
		return text.matches("^[A-Za-z]+$");
	}

	/**
	 * Always filters the full list, not the current filtered one, so each keystroke starts a fresh
	 * search.
	 */
	private ArrayList<ApplicationItemInfo> fliterName(String s) {
		ArrayList<ApplicationItemInfo> temp = new ArrayList<>();
		for (ApplicationItemInfo info : applicationInstallItemInfoList) {
			if (info.getName().startsWith(s)) {
				temp.add(info);
			}
		}
		return temp;
	}

	private ArrayList<ApplicationItemInfo> fliterPinYin(String s) {
		ArrayList<ApplicationItemInfo> temp = new ArrayList<>();
		for (ApplicationItemInfo info : applicationInstallItemInfoList) {
			if (info.getPinyin().equalsIgnoreCase(s)) {
				temp.add(info);
			}
		}
		return temp;
	}

	private void findView() {
		viewGroup = (ViewGroup) findViewById(R.id.undefinded);
		prompt = (TextView) findViewById(R.id.prompt);
		bar = (ProgressBar) findViewById(R.id.progressbar);
		editText = (EditText) findViewById(R.id.et);
		listView = (ListView) findViewById(R.id.list);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (getIntent() != null) {
			// The mode is read here, before setSkin and the hint depend on the view setup.
			isMutilChooser = getIntent().getBooleanExtra("is_web", false);
		}
		if (isMutilChooser) {
			editText.setHint("多选,自动生成网址");
		} else {
			editText.setHint("单选,选中的应用需要上传");
		}
		// Called after the toolbar is found, because setSkin colours it.
		setSkin();
	}

	private void loadLocalInstallApk() {
		viewGroup.setVisibility(View.VISIBLE);
		// The lists are replaced off the UI thread, and a null result becomes an empty list. The
		// adapter is created only afterwards on the UI thread, since getCount reads
		// tempInstallItems.
		AppConfig.getInstance().getExecutorService().execute(new Runnable() {

			@Override
			public void run() {
				applicationInstallItemInfoList = LocalAppCache.getInstance()
						.getLocalApplicationInfo(ChoseApk.this, MSGInfo.APP_INSTALL);
				if (applicationInstallItemInfoList == null) {
					applicationInstallItemInfoList = new ArrayList<>();
				}
				tempInstallItems = applicationInstallItemInfoList;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						adapter = new ListAdapter();
						if (listView != null) {
							listView.setAdapter(adapter);
						}
						if (viewGroup != null) {
							viewGroup.setVisibility(View.GONE);
						}

					}
				});
			}
		});
	}

	@Override
	public void onBackPressed() {
		// The result is set before super.onBackPressed finishes the activity; in single mode,
		// pressing back sets no result.
		if (isMutilChooser) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putStringArrayList("packanames", getSeletedPackanames());
			bundle.putStringArrayList("appnames", getSeletedAppNames());
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
		}
		super.onBackPressed();
	}

	/**
	 * Returns null rather than an empty list when nothing is ticked. Positions index the full
	 * list, so filtering does not affect which apps are returned.
	 */
	private ArrayList<String> getSeletedPackanames() {
		ArrayList<String> array = null;
		Set<Integer> set = selectedMap.keySet();
		int position;
		for (Iterator<Integer> iterator = set.iterator(); iterator.hasNext();) {
			position = iterator.next();
			if (selectedMap.get(position)) {
				if (array == null) {
					array = new ArrayList<String>();
				}
				array.add(applicationInstallItemInfoList.get(position).getPackageName());
			}
		}
		return array;
	}

	private ArrayList<String> getSeletedAppNames() {
		ArrayList<String> array = null;
		Set<Integer> set = selectedMap.keySet();
		int position;
		for (Iterator<Integer> iterator = set.iterator(); iterator.hasNext();) {
			position = iterator.next();
			if (selectedMap.get(position)) {
				if (array == null) {
					array = new ArrayList<String>();
				}
				array.add(applicationInstallItemInfoList.get(position).getName());
			}
		}
		return array;
	}

	/**
	 * Rows come from tempInstallItems, and each checkbox state is looked up in selectedMap via the
	 * app's index in the full list. getItem and getItemId return fixed values that nothing here
	 * uses.
	 */
	class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return tempInstallItems.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			HoldView holdView;
			// Standard view-holder recycling: child views are looked up once per inflated row and
			// reused through the tag.
			if (convertView == null) {
				holdView = new HoldView();
				convertView = inflater.inflate(R.layout.local_apk, parent,
						false);
				holdView.icon = (ImageView) convertView.findViewById(R.id.icon);
				holdView.name = (TextView) convertView.findViewById(R.id.name);
				holdView.checkBox = (AppCompatCheckBox) convertView
						.findViewById(R.id.checkbox);
				convertView.setTag(holdView);
			} else {
				holdView = (HoldView) convertView.getTag();
			}

			holdView.icon.setImageDrawable(tempInstallItems.get(position)
					.getIcon());
			holdView.name.setText(tempInstallItems.get(position).getName()
					.trim());
			if (isMutilChooser) {
				holdView.checkBox.setSupportButtonTintList(SkinManager
						.getManager().getPressStateList());
				holdView.checkBox.setVisibility(View.VISIBLE);
				// Converts the filtered position to a full-list index, matching how the click
				// listener keys selectedMap.
				int index = applicationInstallItemInfoList.indexOf(tempInstallItems.get(position));
				if ((selectedMap.get(index) != null)
						&& selectedMap.get(index)) {
					holdView.checkBox.setChecked(true);
				} else {
					holdView.checkBox.setChecked(false);
				}
			} else {
				holdView.checkBox.setVisibility(View.GONE);
			}

			return convertView;
		}
	}

	static class HoldView {
		ImageView icon;
		TextView name;
		AppCompatCheckBox checkBox;
	}
}
