/*
 * Lets the user pick images from the media store and returns the chosen paths. The incoming
 * "selected" extra is copied into a new list. Tapping a cell toggles its path in that list, and
 * Done returns it as "selected" with RESULT_OK. The back arrow finishes without setting a result.
 * The read permission is READ_MEDIA_IMAGES from API 33 and READ_EXTERNAL_STORAGE before that.
 * Images load only once it is granted, on a background thread, newest-modified first, and only
 * paths whose file still exists are kept.
 */
package cn.com.zennerio.market;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import cn.com.zennerio.cache.AppManager;
import cn.com.zennerio.utils.JUtils;
import cn.com.zennerio.utils.SkinManager;

import com.afollestad.materialdialogs.color.CircleView;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.util.ArrayList;

import qiu.niorgai.StatusBarCompat;

/**
 * 选择本地图片：传入并返回已选图片路径 "selected"
 */
public class LocalPictrue extends BaseAppcompact {

	/**
	 * Request code matched in onRequestPermissionsResult to tell this request apart from others.
	 */
	private final int request_permission = 3000;
	private Toolbar mToolbar;
	private GridView gridView;
	private TextView prompt;
	private TextView done;
	private ArrayList<String> pictures = new ArrayList<String>();
	/**
	 * Order follows tap order, so the paths are returned in the order they were picked.
	 */
	private ArrayList<String> selected;
	private PictureAdapter adapter;
	private int itemSize;

	@Override
	void setSkin() {
		StatusBarCompat.setStatusBarColor(this, CircleView.shiftColorDown(SkinManager.getManager().getColor()));
		mToolbar.setBackgroundColor(SkinManager.getManager().getColor());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.local_pictrue);
		// A missing extra starts with an empty selection, and a given one is copied before it is
		// changed.
		selected = getIntent().getStringArrayListExtra("selected");
		if (selected == null)
			selected = new ArrayList<String>();
		else
			selected = new ArrayList<String>(selected);
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		gridView = (GridView) findViewById(R.id.gridview);
		prompt = (TextView) findViewById(R.id.prompt);
		done = (TextView) findViewById(R.id.done);
		mToolbar.setTitle("选择图片");
		mToolbar.setTitleTextColor(getResources().getColor(R.color.white));
		setSupportActionBar(mToolbar);
		mToolbar.setNavigationIcon(R.mipmap.navigation_back);
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putStringArrayListExtra("selected", selected);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		// Cells are square with a side of one third of the screen width, e.g. 360px on a
		// 1080px-wide screen.
		itemSize = JUtils.getScreenWidth() / 3;
		adapter = new PictureAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Toggles the path. Adding happens only when the path is absent, so a tap never
				// adds the same path twice.
				String path = pictures.get(position);
				if (selected.contains(path))
					selected.remove(path);
				else
					selected.add(path);
				showCount();
				adapter.notifyDataSetChanged();
			}
		});
		showCount();
		setSkin();
		// The string literal is the API 33 image permission, spelled out in place of the Manifest
		// constant.
		String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? "android.permission.READ_MEDIA_IMAGES"
				: Manifest.permission.READ_EXTERNAL_STORAGE;
		if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED)
			loadPictures();
		else
			ActivityCompat.requestPermissions(this, new String[] { permission }, request_permission);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == request_permission) {
			// The first result decides. An empty results array, as when the request is
			// interrupted, is treated as denied.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				loadPictures();
			} else {
				prompt.setText("没有读取图片的权限");
				prompt.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}

	/**
	 * Called after each toggle and once at start, so the Done label always shows the current
	 * count.
	 */
	private void showCount() {
		done.setText("完成(" + selected.size() + ")");
	}

	/**
	 * 按修改时间倒序读取媒体库中的图片
	 */
	private void loadPictures() {
		prompt.setText("正在读取图片...");
		prompt.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {
			@Override
			public void run() {
				final ArrayList<String> list = new ArrayList<String>();
				Cursor cursor = null;
				try {
					// Asks only for the file path column, sorted by modification time with the
					// newest first.
					cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							new String[] { MediaStore.Images.Media.DATA }, null, null,
							MediaStore.Images.Media.DATE_MODIFIED + " DESC");
					while (cursor != null && cursor.moveToNext()) {
						String path = cursor.getString(0);
						// Skips rows with no path and files no longer on disk.
						if (path != null && new File(path).exists())
							list.add(path);
					}
				} catch (Exception e) {
					// A query error is only logged, and whatever paths were read before it are
					// still shown.
					e.printStackTrace();
				} finally {
					if (cursor != null)
						cursor.close();
				}
				gridView.post(new Runnable() {
					@Override
					public void run() {
						// The list is swapped on the main thread, where the adapter reads the
						// pictures field.
						pictures = list;
						adapter.notifyDataSetChanged();
						if (pictures.size() == 0) {
							prompt.setText("没有找到图片");
							prompt.setVisibility(View.VISIBLE);
						} else {
							prompt.setVisibility(View.GONE);
						}
					}
				});
			}
		}).start();
	}

	static class HoldView {
		SimpleDraweeView icon;
		AppCompatCheckBox checkBox;
	}

	class PictureAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return pictures.size();
		}

		@Override
		public Object getItem(int position) {
			return pictures.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HoldView holdView;
			if (convertView == null) {
				convertView = LayoutInflater.from(LocalPictrue.this).inflate(R.layout.local_pictrue_item, parent, false);
				// The size is set only when a cell is inflated, and recycled cells keep it.
				convertView.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));
				holdView = new HoldView();
				holdView.icon = (SimpleDraweeView) convertView.findViewById(R.id.icon);
				holdView.checkBox = (AppCompatCheckBox) convertView.findViewById(R.id.checkbox);
				convertView.setTag(holdView);
			} else {
				holdView = (HoldView) convertView.getTag();
			}
			String path = pictures.get(position);
			holdView.icon.setImageURI(Uri.fromFile(new File(path)));
			// The check state is set on every bind from selected, so a recycled cell does not keep
			// an old tick.
			holdView.checkBox.setChecked(selected.contains(path));
			return convertView;
		}
	}
}
