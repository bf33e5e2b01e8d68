/*
 * Orders app update entries by the update sort mode read from AppConfig on every call. Name order
 * uses pinyin, time order uses update dates, newest first, and size order uses update file size,
 * smallest first. Time and size ties fall back to name order.
 */
package cn.com.zennerio.utils;

import cn.com.zennerio.cache.AppConfig;
import cn.com.zennerio.domian.ApplicationItemInfo;
import cn.com.zennerio.domian.MSGInfo;

import java.text.Collator;
import java.util.Comparator;

public class AppInfoComparator implements Comparator<ApplicationItemInfo>{

	

	public AppInfoComparator(){
	}
	Collator collator = Collator.getInstance();
	@Override
	public int compare(ApplicationItemInfo lhs, ApplicationItemInfo rhs) {
		int returnValue = 0;
		// A null on either side, or an unknown sort mode, gives 0, so those items keep their
		// relative order.
		if(lhs == null || rhs == null){
			return returnValue;
		}else{
			// 88: by name, 89: by time, 90: by size
			if(AppConfig.getInstance().getUpdate_sort() == MSGInfo.Sort_Name){
				returnValue = compareName(lhs,rhs);
			}else if(AppConfig.getInstance().getUpdate_sort() == MSGInfo.Sort_Time){
				returnValue = compareTime(lhs,rhs);
			}else if(AppConfig.getInstance().getUpdate_sort() == MSGInfo.Sort_Size){
				 returnValue = compareSize(lhs,rhs);
			}
		}
		return returnValue;
	}
	
	private int compareSize(ApplicationItemInfo lhs, ApplicationItemInfo rhs){
		if(lhs.getUpdateFileSize() < rhs.getUpdateFileSize()){
			return -1;
		}else if(lhs.getUpdateFileSize() == rhs.getUpdateFileSize()){
			return compareName(lhs, rhs);
		}else{
			return 1;
		}
	}

	private int  compareName(ApplicationItemInfo lhs,ApplicationItemInfo rhs){
		// The pinyin is compared as is, with no empty-string substitute, so items are expected to
		// carry a non-null pinyin.
		return lhs.getPinyin().compareTo(rhs.getPinyin());
	}
	
	/**
	 * Newer update dates first; equal dates fall back to name order.
	 */
	private int  compareTime(ApplicationItemInfo lhs,ApplicationItemInfo rhs){
	
		// The operands are swapped, so a later date on lhs yields a negative result and sorts
		// first.
		int returnValue =  rhs.getUpdateFileDate().compareTo(lhs.getUpdateFileDate());
		if(returnValue == 0){
			return compareName(lhs, rhs);
		}else{
			return returnValue;
		}
	}

}
