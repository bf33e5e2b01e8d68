/*
 * The sort mode is read from AppConfig on every comparison, so a mode change in the middle of a
 * sort mixes two orders. Name order compares the pinyin strings with plain String order, then the
 * names with the Chinese collator. Null pinyin or names count as empty.
 */
package cn.com.zennerio.utils;

import cn.com.zennerio.cache.AppConfig;
import cn.com.zennerio.domian.ApplicationItemInfo;
import cn.com.zennerio.domian.MSGInfo;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Orders installed apps by AppConfig's uninstall sort mode: 88 by pinyin letter (then name),
 * 89 newest first, 90 smallest first. Other modes leave everything equal.
 */
public class UninstallComparator implements Comparator<ApplicationItemInfo> {
	private Collator collator = Collator.getInstance(Locale.CHINA);

	@Override
	public int compare(ApplicationItemInfo lhs, ApplicationItemInfo rhs) {
		switch (AppConfig.getInstance().getUninstall_sort()) {
			case MSGInfo.Sort_Name:
				return compareName(lhs, rhs);
			case MSGInfo.Sort_Time:
				if (lhs.getTime() != rhs.getTime()) {
					// Larger time comes first: lhs 200 against rhs 100 gives -1, so lhs sorts
					// ahead.
					return lhs.getTime() < rhs.getTime() ? 1 : -1;
				}
				return compareName(lhs, rhs);
			case MSGInfo.Sort_Size:
				if (lhs.getFileSize() != rhs.getFileSize()) {
					return lhs.getFileSize() < rhs.getFileSize() ? -1 : 1;
				}
				return compareName(lhs, rhs);
		}
		// With an unknown mode every pair is equal, so a stable sort keeps the input order.
		return 0;
	}

	private int compareName(ApplicationItemInfo lhs, ApplicationItemInfo rhs) {
		int value = StringUtil.getEmptyStringIfNull(lhs.getPinyin()).compareTo(StringUtil.getEmptyStringIfNull(rhs.getPinyin()));
		if (value != 0) {
			return value;
		}
		return collator.compare(StringUtil.getEmptyStringIfNull(lhs.getName()), StringUtil.getEmptyStringIfNull(rhs.getName()));
	}
}
