/*
 * Keeps a process-wide, most-recent-first list of search keywords, capped at twenty and mirrored
 * into SharedPreferences as one comma-joined string. initHistorySeach must run after getIntance
 * and before any add or delete is persisted, because the editor is created only there. Until then,
 * changes live in memory only.
 */
package cn.com.zennerio.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

public class HistorySearchUtils {
	private static HistorySearchUtils historySearch;
	private ArrayList<String> searchList = new ArrayList<String>();
	private static Context mContext;
	private int maxCount = 20;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	
	/**
	 * The context is captured only when the singleton is first created, and later calls ignore
	 * their argument.
	 */
	public static HistorySearchUtils getIntance(Context context){
		if(historySearch == null){
			historySearch = new HistorySearchUtils();
			mContext = context;
		}
		return historySearch;
	}
	
	public void initHistorySeach(){
		if(mContext!=null){
			if(preferences==null){
				preferences =mContext.getSharedPreferences("cn.com.zennerio.market_preferences", Context.MODE_PRIVATE);
			}
			if(editor==null){
				editor = preferences.edit();
			}
			String searches=preferences.getString("search_listview", "");
			// Every stored entry ends with a comma, so split yields an empty last piece, which is
			// skipped.
			String[] keys=searches.split(",");
			for(int i=0;i<keys.length;i++){
				if(!keys[i].equals("")){
					searchList.add(keys[i]);
				}
			}
			// The first twenty entries are the newest, because additions go to the front, and the
			// trimmed list is written back.
			if(searchList.size()>maxCount){
				ArrayList<String> temp = new ArrayList<String>();
				for(int i=0;i<maxCount;i++){
					temp.add(searchList.get(i));
				}
				searchList = temp;
				StringBuilder xmlcontent = new StringBuilder();
				for(int i=0;i<maxCount;i++){
					xmlcontent.append(searchList.get(i) + ",");
				}
				if(editor!=null)
					editor.putString("search_listview", xmlcontent.toString()).commit();
			}
		}
	}
	public ArrayList<String> getHistorySearch(){
		if(searchList.size() > 0){
			
		}
		return searchList;
	}
	
	public void addHistorySearch(String key){
		// The keyword is lowercased and its commas are stripped so it cannot break the delimiter;
		// for example, "Foo,Bar" is stored as "foobar".
		String tagNew = key.toLowerCase().replaceAll(",", "");		
		// An existing keyword is moved to the front. Only a new keyword on a full list evicts the
		// oldest, last entry.
		if(searchList.contains(tagNew)){
			searchList.remove(tagNew);
		}else if(searchList.size() >= maxCount){
			searchList.remove(searchList.size()-1);
		}
		searchList.add(0, tagNew);		
		StringBuilder builder = new StringBuilder();
		for (String string : searchList) {
			builder.append(string + ",");
		}
		if(editor!=null){
			editor.putString("search_listview", builder.toString());
			editor.commit();
		}
	}

	public void DelHistorySearch(String key){		
		if(searchList.contains(key)){
			searchList.remove(key);
		}	
		StringBuilder builder = new StringBuilder();
		for (String string : searchList) {
			builder.append(string + ",");
		}
		if(editor!=null){
			editor.putString("search_listview", builder.toString());
			editor.commit();
		}
	}
	
	public void delHistorySearchAll(){
		searchList.clear();
		if(editor!=null){
			editor.putString("search_listview", "");
			editor.commit();
		}
	}
}
