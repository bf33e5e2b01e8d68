/*
 * Derives index letters from text. getFirstChar upper-cases the raw first character. getPinYin
 * converts Chinese text to pinyin and maps its first letter into A–Z or "#".
 */
package cn.com.zennerio.utils;

import android.text.TextUtils;

import java.util.ArrayList;

public class PinYinUtil {


	public static String getFirstChar(String str) {
		String key;
		// Null or empty input gives "".
		if(TextUtils.isEmpty(str))
			key="";
		else {
			char c=str.charAt(0);
			key=""+c;
			key=key.toUpperCase();
		}
		return key;
	}
	
	
	
	/**
	 * Returns the upper-case initial letter of the pinyin of str, or "#" if it is not A-Z.
	 */
	public static String getPinYin(String str){
		String key;
		try {
			// Non-breaking spaces are removed after trimming. A null str throws here and ends in
			// the catch, which returns "#".
			str=str.trim().replaceAll("\u00A0", "");
			ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get(str);
			StringBuilder sb = new StringBuilder();
			if (tokens != null && tokens.size() > 0) {
				for (HanziToPinyin.Token token : tokens) {
					// type 2: token carries a pinyin target
					if (HanziToPinyin.Token.PINYIN == token.type) {
					    sb.append(token.target);
					} else {
					    sb.append(token.source);
					}
				}
			}
			if(tokens!=null)
				tokens.clear();
			if(sb==null||sb.length()==0) {
				// CharacterParser is tried only when HanziToPinyin produced no text at all.
				String pinyin = CharacterParser.getInstance().getSelling(str);
				if(StringUtil.getEmptyStringIfNull(pinyin).length() == 0){
					key = "#";
				}else{
					
					key= pinyin.substring(0, 1).toUpperCase();
					if (key.matches("[A-Z]")) {
						key=key.toUpperCase();
					} else
						key = "#";					
				}
			}else{			
				// Digits and symbols fail the A–Z test; for example, "3D" gives "#".
				key=sb.toString().toUpperCase().substring(0, 1);											
				if (key.matches("[A-Z]")) {
					key=key.toString();
				} else
					key = "#";				
			}
			
		} catch (Exception e) {
			key = "#";
		}
		return key;


	}


}
