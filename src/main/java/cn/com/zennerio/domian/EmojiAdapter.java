/*
 * Turns a list of ChatEmoji into grid cells: each cell is an ImageView of fixed height showing the
 * emoji's drawable resource, reusing recycled views. The cell height in pixels is worked out once
 * in the constructor.
 */
package cn.com.zennerio.domian;

import java.util.List;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import facedemo.ChatEmoji;

/**
 * One page of the emoji panel: a grid cell per ChatEmoji showing its drawable (the last cell of a
 * page is the delete key, R.drawable.face_del_icon).
 */
public class EmojiAdapter extends BaseAdapter {
	
	private Context context;
	private List<ChatEmoji> emojis;
	private int size;
	
	public EmojiAdapter(Context context, List<ChatEmoji> emojis) {
		this.context = context;
		this.emojis = emojis;
		// 36 dp converted to pixels and rounded: at density 2.0 this is (int)(72 + 0.5) = 72.
		this.size = (int) (36 * context.getResources().getDisplayMetrics().density + 0.5f);
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty.
		return emojis == null ? 0 : emojis.size();
	}
	
	@Override
	public Object getItem(int position) {
		return emojis.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			imageView = new ImageView(context);
			imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// Padding is a sixth of the height on every side, e.g. 72 / 6 = 12 px.
			int padding = size / 6;
			imageView.setPadding(padding, padding, padding, padding);
		} else {
			imageView = (ImageView) convertView;
		}
		ChatEmoji emoji = emojis.get(position);
		// An id of 0 means no resource; the image is cleared so a recycled cell does not keep its
		// old emoji.
		if (emoji.getId() != 0) {
			imageView.setImageResource(emoji.getId());
		} else {
			imageView.setImageDrawable(null);
		}
		return imageView;
	}
}
