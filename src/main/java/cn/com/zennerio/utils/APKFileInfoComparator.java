/*
 * Orders APK file entries by whichever mode AppConfig currently holds for local files: name, time
 * or size. The mode is read on every compare call, so it must not change while a sort is running.
 * Time and size ties fall back to name order.
 */
package cn.com.zennerio.utils;

import cn.com.zennerio.cache.AppConfig;
import cn.com.zennerio.domian.APKFileInfo;
import cn.com.zennerio.domian.MSGInfo;

import java.text.Collator;
import java.util.Comparator;

public class APKFileInfoComparator implements Comparator<APKFileInfo>{

	

	public APKFileInfoComparator(){
	}
	Collator collator = Collator.getInstance();
	@Override
	public int compare(APKFileInfo lhs, APKFileInfo rhs) {
		int returnValue = 0;
		// A null on either side counts as equal, and so does a sort mode that matches none of the
		// three branches.
		if(lhs == null || rhs == null){
			return returnValue;
		}else{
			// 88: by name, 89: by time, 90: by size
			if(AppConfig.getInstance().getLocal_file_sort() == MSGInfo.Sort_Name){
				returnValue = compareName(lhs,rhs);
			}else if(AppConfig.getInstance().getLocal_file_sort() == MSGInfo.Sort_Time){
				returnValue = compareTime(lhs,rhs);
			}else if(AppConfig.getInstance().getLocal_file_sort() == MSGInfo.Sort_Size){
				 returnValue = compareSize(lhs,rhs);
			}
		}
		return returnValue;
	}
	
	private int compareSize(APKFileInfo lhs, APKFileInfo rhs) {
		// Size sorts ascending, so the smallest file comes first.
		if(lhs.getFileSize() < rhs.getFileSize()){
			return -1;
		}else if(lhs.getFileSize() == rhs.getFileSize()){
			return compareName(lhs, rhs);
		}else{
			return 1;
		}
	}

	private int  compareName(APKFileInfo lhs,APKFileInfo rhs){
		 // A null pinyin is treated as an empty string, which sorts before any non-empty pinyin.
		 return StringUtil.getEmptyStringIfNull(lhs.getPinyin()).compareTo(StringUtil.getEmptyStringIfNull(rhs.getPinyin()));
	}
	
	/**
	 * Newer files first; equal times fall back to name order.
	 */
	private int  compareTime(APKFileInfo lhs,APKFileInfo rhs){
		if(lhs.getTime() < rhs.getTime()){
			return 1;
		}else if(lhs.getTime() == rhs.getTime()){
			return compareName(lhs, rhs);
		}else{
			return -1;
		}
	}

}
