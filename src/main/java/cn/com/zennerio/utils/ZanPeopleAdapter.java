/*
 * Shows one row per Item in a list view: the icon as a Fresco image, the title, and a state badge.
 * getView inflates zan_people_item only for rows that are not recycled. It caches the four child
 * views in a ViewHolder stored as the row's tag, so later binds only reset content and visibility.
 * The adapter holds the caller's list as passed. clearCache evicts every non-empty icon URI from
 * Fresco's memory cache, then nulls the list and the inflater, after which getCount reports zero
 * rows.
 */
package cn.com.zennerio.utils;

import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import cn.com.zennerio.domian.Item;
import cn.com.zennerio.market.R;
import cn.com.zennerio.market.ZanPeople;

/**
 * Rows of the people who liked a post: avatar, name and the member's state badge.
 */
public class ZanPeopleAdapter extends BaseAdapter {
	/**
	 * Used only to inflate new rows; clearCache sets it to null.
	 */
	private LayoutInflater inflater;
	/**
	 * Kept as the caller's own list, not copied; a null list counts as empty in getCount.
	 */
	private ArrayList<Item> items;

	public ZanPeopleAdapter(ZanPeople activity, ArrayList<Item> items) {
		this.inflater = LayoutInflater.from(activity);
		this.items = items;
	}

	@Override
	public int getCount() {
		// Null both after clearCache and when built with null, so the list view gets zero rows
		// instead of an exception.
		return items == null ? 0 : items.size();
	}

	@Override
	public Item getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow positions rather than items when the list
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a fresh row pays for inflation and the findViewById lookups; a recycled row brings
		// its holder back through its tag.
		if (convertView == null) {
			// Passing false leaves attaching to the list view, while parent still supplies the
			// layout params for the row's root.
			convertView = inflater.inflate(R.layout.zan_people_item, parent, false);
			holder = new ViewHolder();
			holder.icon = (SimpleDraweeView) convertView.findViewById(R.id.icon);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.iconStateOval = (TextView) convertView.findViewById(R.id.icon_state_oval);
			holder.iconStateWrap = (TextView) convertView.findViewById(R.id.icon_state_wrap);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Item item = items.get(position);
		// The icon goes through StringUtil.getEmptyStringIfNull before parsing, because Uri.parse
		// rejects null.
		holder.icon.setImageURI(Uri.parse(StringUtil.getEmptyStringIfNull(item.getIcon())));
		holder.name.setText(item.getTitle());
		// A one-character state uses the oval badge, a longer one the wrapping badge.
		String state = item.getIconState();
		// Rows are recycled, so every branch sets both badges' visibility; otherwise a badge from
		// an earlier row would stay visible, and null or "" hides both.
		if (TextUtils.isEmpty(state)) {
			holder.iconStateOval.setVisibility(View.GONE);
			holder.iconStateWrap.setVisibility(View.GONE);
		} else if (state.length() == 1) {
			holder.iconStateOval.setVisibility(View.VISIBLE);
			holder.iconStateWrap.setVisibility(View.GONE);
			holder.iconStateOval.setText(state);
		} else {
			holder.iconStateOval.setVisibility(View.GONE);
			holder.iconStateWrap.setVisibility(View.VISIBLE);
			holder.iconStateWrap.setText(state);
		}
		return convertView;
	}

	/**
	 * Drops the avatars from Fresco's memory cache and lets go of the rows.
	 */
	public void clearCache() {
		// Icons that are null or empty were never loaded by URI, so they are skipped and Uri.parse
		// never sees null.
		if (items != null) {
			for (Item item : items) {
				if (!TextUtils.isEmpty(item.getIcon())) {
					Fresco.getImagePipeline().evictFromMemoryCache(Uri.parse(item.getIcon()));
				}
			}
		}
		// After this, getCount returns 0, and the list and the inflater built from the activity
		// can be collected.
		items = null;
		inflater = null;
	}

	/**
	 * One per inflated row, stored as that row's tag so the lookups run once.
	 */
	private static class ViewHolder {
		SimpleDraweeView icon;
		TextView name;
		TextView iconStateOval;
		TextView iconStateWrap;
	}
}
