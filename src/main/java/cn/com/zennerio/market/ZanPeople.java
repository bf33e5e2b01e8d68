/*
 * Loads a list of people from the "url" intent extra on a background executor and shows it in a
 * ListView. If the app config is not initialized, onCreate finishes at once. Otherwise start
 * builds the layout and calls loadweb, whose task parses the response into items and sends a
 * message to UpdateHandler. The handler then shows the list, an empty prompt or a failure prompt
 * on the main thread. Tapping the failure prompt retries, tapping a row opens that member, and
 * tapping the root view goes back.
 */
package cn.com.zennerio.market;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.zennerio.cache.AppConfig;
import cn.com.zennerio.cache.AppManager;
import cn.com.zennerio.domian.Item;
import cn.com.zennerio.domian.MSGInfo;
import cn.com.zennerio.utils.HttpUtil;
import cn.com.zennerio.utils.MyLog;
import cn.com.zennerio.utils.Tools;
import cn.com.zennerio.utils.ZanPeopleAdapter;

import java.io.InputStream;
import java.util.ArrayList;

//查看赞赏的人
public class ZanPeople extends BaseAppcompact {
	private String url;
	private TextView title,prompt;
	private ProgressBar bar;
	private ListView listView;
	private ArrayList<Item> items;
	private ZanPeopleAdapter adapter;
	/**
	 * Created while the activity is constructed on the main thread, so it binds to the main looper
	 * and the worker's messages update views there.
	 */
	private UpdateHandler handler = new UpdateHandler();
	private ViewGroup undefinedLayout;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Finishing here skips start, so no views are set; onDestroy and the handler check for
		// null.
		if(!AppConfig.getInstance().getIsInit()){
			finish();
		}else{
			AppManager.getAppManager().addActivity(this);
			url = getIntent().getStringExtra("url");
			start();
		}
	}

	@Override
	void setSkin() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
		if(adapter != null){
			adapter.clearCache();
			adapter = null;
		}
		prompt = null;
		listView = null;
		items = null;
		url = null;
		undefinedLayout = null;
	}
	private void start(){
		setContentView(R.layout.zan_people);
		Tools.setWindowWidth(this);
		// Views must be found before loadweb and before the listeners, because both use them.
		findView();
		loadweb(url);
		undefinedLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A reload happens only while the prompt shows failure text; it brings back the
				// spinner, hides the prompt and repeats the same request.
				if(prompt.getVisibility() == View.VISIBLE && prompt.getText().toString().contains("加载失败")){
					undefinedLayout.setVisibility(View.VISIBLE);
					prompt.setVisibility(View.GONE);
					bar.setVisibility(View.VISIBLE);
					loadweb(url);
				}
			}
		});
		listView.setOnItemClickListener(new MItemListener());
	}
	private void findView(){
		View root = findViewById(R.id.root);
		prompt = (TextView)findViewById(R.id.prompt);
	    undefinedLayout = (ViewGroup)findViewById(R.id.undefinded);
		bar = (ProgressBar)findViewById(R.id.progressbar);
		listView = (ListView)findViewById(R.id.listview);
		root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
	public class UpdateHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			// A load can finish after onDestroy has cleared the views; nothing is left to show.
			if(undefinedLayout == null)
				return;
			switch(msg.what){
				case  MSGInfo.SUCCESS:
					undefinedLayout.setVisibility(View.GONE);
					if(items != null){
						adapter = new ZanPeopleAdapter(ZanPeople.this,items);
						listView.setVisibility(View.VISIBLE);
						listView.setAdapter(adapter);
				  	}
				break;
				case MSGInfo.REFRESH:
				     loadweb(url);
				break;
				// loadweb sends 22 when the parsed list is empty.
				case 22:
					listView.setVisibility(View.GONE);
					prompt.setText(ZanPeople.this.getResources().getString(R.string.zero_app));
					bar.setVisibility(View.GONE);
					prompt.setVisibility(View.VISIBLE);
				break;
				case MSGInfo.FAIL:
					prompt.setText(ZanPeople.this.getResources().getString(R.string.load_error));
					bar.setVisibility(View.GONE);
					prompt.setVisibility(View.VISIBLE);
				 break;
			 }
		  }
	    }
	    //让调用同步调用
		private synchronized void loadweb(final String url) {
			Tools.print("zanPeople url ="+url);
            AppConfig.getInstance().getExecutorService().execute(new Runnable(){
				@Override
				public void run(){
					 try{
						InputStream in = HttpUtil.getInputStream(url);
						// items is replaced on the worker thread before the message is sent, so
						// the SUCCESS case reads the new list. A null result sends no message and
						// leaves the spinner showing.
						items = Tools.getZanPeople(in);
						if(items != null){
							if(items.size() > 0){
							   Tools.sendMessage(handler,MSGInfo.SUCCESS);
							}else{
								Tools.sendMessage(handler,22);
							}
						}
					}catch(Exception e){
						MyLog.log("RelatedAppGridView.error ="+e.getMessage()); 
						Tools.sendMessage(handler,MSGInfo.FAIL);
					}
				}
			}); 
		}
		private class MItemListener implements AdapterView.OnItemClickListener{
			@Override
			public void onItemClick(AdapterView<?> listview, View view,
					int position, long id) {
				// The row position indexes items, the same list that was given to the adapter.
				Tools.watchMember(ZanPeople.this,null,items.get(position).getID(),null);
			}
		}
}
