/*
 * Shows a grid of tags fetched from a server, lets the user mark them up to a configured maximum,
 * and returns the marked ones to the calling activity. onCreate closes the screen at once if the
 * app config is not initialised. Otherwise it binds the views, applies the skin colour and starts
 * the request. Tags passed in under "list" start out marked. The items list is read by the
 * response callback, the click listener, the adapter and onBackPressed. Selection lives on each
 * Item, and the adapter redraws from it.
 */
package cn.com.zennerio.market;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.zennerio.cache.AppConfig;
import cn.com.zennerio.cache.AppManager;
import cn.com.zennerio.domian.Item;
import cn.com.zennerio.utils.SkinManager;
import cn.com.zennerio.utils.Tools;

import com.afollestad.materialdialogs.color.CircleView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import qiu.niorgai.StatusBarCompat;

public class ChoseTag extends BaseAppcompact {

	private Toolbar toolbar;
	private TextView description;
	private GridView gridView;
	private ProgressBar bar;
	private ArrayList<Item> items;
	private ArrayList<Item> fromTags;

	@Override
	void setSkin() {
		// The status bar gets a darker shade of the skin colour and the toolbar gets the colour
		// itself; findView calls this only after the toolbar is bound.
		StatusBarCompat.setStatusBarColor(this,CircleView.shiftColorDown(SkinManager.getManager().getColor()));
		toolbar.setBackgroundColor(SkinManager.getManager().getColor());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}
	private LayoutInflater inflater;
	private MyAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the config is not initialised the activity finishes without inflating a layout, so
		// no views, skin or request are ever set up.
		if (!AppConfig.getInstance().getIsInit()) {
			finish();
		}else{
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.chose_tag);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		findView();
		setSupportActionBar(toolbar);
		setTitle("选择标签");
		toolbar.setNavigationIcon(R.mipmap.navigation_back);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
            
		});
		parseXML();
		
		}
	}

	@Override
	public void onBackPressed() {
		// items stays null until a response arrives, so backing out before then sets no result and
		// the caller sees Android's default cancelled result.
		if (items != null) {
			// temps stays null when nothing is marked, so the "list" extra is null rather than an
			// empty list.
			ArrayList<Item> temps = null;
			for (Item item : items) {
				if (item.isSelecte()) {
					if(temps==null){
						temps = new ArrayList<Item>();
					}
					temps.add(item);
				}
			}
			Bundle extras = new Bundle();
			Intent intent = new Intent();
			extras.putSerializable("list", temps);
			intent.putExtras(extras);
			// 告知上一个activity是成功了还是失败了
			setResult(RESULT_OK, intent);
		
			super.onBackPressed();
		} else {
			super.onBackPressed();
		}
	}
	
	/**
	 * Counts the marked tags and reports true once the count reaches the limit. For example, with
	 * a limit of 3 and 3 tags marked, no further tag may be added. It is checked only before
	 * marking, so unmarking is always allowed.
	 */
	private boolean isReachMax(){
		int count = 0;
		for (Item item : items) {
			if(item.isSelecte()){
				count++;
			}
		}
		if(count>=AppConfig.getInstance().getFaxianTagCount()){
			return true;
		} else {
			return false;
		}
	}

	private void parseXML() {
		
		String url = "http://wap.tagmarket.example/android/faxian_tag.jsp";
		OkHttpUtils.get().url(url).build().execute(new StringCallback() {

			@Override
			public void onError(Call call, Exception e) {
				// No tags to choose from: the spinner stops and the failure is shown instead.
				bar.setVisibility(View.GONE);
				description.setText(R.string.network_error);
				description.setVisibility(View.VISIBLE);
			}

			@Override
			public void onResponse(String response) {
				try {

					// If parsing yields null or an empty list, the spinner stays up and the grid
					// stays hidden. Any exception in this block is caught and dropped with the
					// same visible result.
					items = Tools.getHotSearch(response);
					if (items != null && items.size() > 0) {
						if(getIntent().getExtras()!=null){
							fromTags = (ArrayList<Item>)getIntent().getExtras().getSerializable("list");
						}
						// 预先选中调用方传入的标签
						if(fromTags!=null){
						  for(Item item:items){
							for(Item fromTag:fromTags){
								// Tags are matched by name alone, so any fetched item whose name
								// equals a passed-in tag starts out marked.
								if(fromTag.getName().equals(item.getName()))
								   item.setSelecte(true);
							}
						   } 
						}
						adapter = new MyAdapter();
						gridView.setAdapter(adapter);
						gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								Tools.print("click position ="+position);
								boolean selected = items.get(position).isSelecte();
								// Marking a new tag while at the limit only shows a toast. Any
								// other tap flips that tag and redraws the whole grid.
								if (!selected && isReachMax()) {
									Toast.makeText(
											getBaseContext(),
											"最多只能选择"
													+ AppConfig
															.getInstance()
															.getFaxianTagCount()
													+ "个标签", Toast.LENGTH_SHORT)
											.show();
								} else {
									items.get(position).setSelecte(!selected);
									adapter.notifyDataSetChanged();
								}

							}

						});
						bar.setVisibility(View.GONE);
						description.setVisibility(View.VISIBLE);
						gridView.setVisibility(View.VISIBLE);
					}

				} catch (Exception e) {
				}
			}

		});
		
	}

	private void findView() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		description = (TextView) findViewById(R.id.description);
		// The hint shows the same maximum that isReachMax enforces.
		description.setText("请选择标签(最多"
				+ AppConfig.getInstance().getFaxianTagCount() + "项)");
		gridView = (GridView) findViewById(R.id.gridview);
		bar = (ProgressBar) findViewById(R.id.progressbar);
		setSkin();
	}

	/**
	 * Stored as each row view's tag, so recycled rows reuse the text view instead of looking it up
	 * again.
	 */
	class ViewHolder {
		AppCompatTextView name;

	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			// getView reads items by position directly, so these two methods are not used for row
			// data here.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		ColorStateList normalState;

		public MyAdapter() {
			if (normalState == null) {
				// The disabled and enabled states both map to black, so unmarked tags get a black
				// tint either way.
				int[][] states = new int[][] {
						new int[] { -android.R.attr.enabled },
						new int[] { android.R.attr.enabled } };

				int[] colors = new int[] { getResources().getColor(R.color.black), getResources().getColor(R.color.black) };

				normalState = new ColorStateList(states, colors);
				Tools.print("normalState init success");
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;

			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.match_width_tag, parent, false);
				viewHolder.name = (AppCompatTextView) convertView.findViewById(R.id.tag);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.name.setText(items.get(position).getName());

			// Both branches set a tint because a recycled row still carries the tint of the tag it
			// showed last.
			if (items.get(position).isSelecte()) {
				viewHolder.name.setSupportBackgroundTintList(SkinManager
						.getManager().getPressStateList());
			} else {
				viewHolder.name.setSupportBackgroundTintList(normalState);
			}
			return convertView;
		}

	}

}
