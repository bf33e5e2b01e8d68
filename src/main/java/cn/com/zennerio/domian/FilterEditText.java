/*
 * A MaterialEditText whose getContent returns the entered text trimmed, with emoji removed as
 * EmojiUtil decides.
 */
package cn.com.zennerio.domian;

import android.content.Context;
import android.util.AttributeSet;

import cn.com.zennerio.utils.EmojiUtil;

import com.rengwuxian.materialedittext.MaterialEditText;

public class FilterEditText extends MaterialEditText {
	public FilterEditText(Context context) {
		super(context);
	}

	public FilterEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public FilterEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}



	


    //获取输入框中的内容
	public String  getContent(){
		String content;
		content = this.getText().toString().trim();
		// Filtering runs only when containsEmoji reports a match, so plain text comes back
		// trimmed, without a second pass.
		if (EmojiUtil.containsEmoji(content)) {
			content = EmojiUtil.filterEmoji(content);
		}
		return content;
	}

}
