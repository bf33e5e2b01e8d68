/*
 * Replacement for the tagview library's TagView (not served here), written from the app's calls: lays
 * its tags out in rows that wrap at the view's width. Tapping a tag tells the click listener; tapping
 * the "×" of a deletable tag removes it and tells the delete listener. A disabled view ignores taps.
 */
package me.kaede.tagview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TagView extends ViewGroup {

	private static final int TAG_COLOR = Color.parseColor("#2196F3");
	private final List<Tag> tags = new ArrayList<Tag>();
	private final int spacing;
	private OnTagClickListener clickListener;
	private OnTagDeleteListener deleteListener;

	public TagView(Context context, AttributeSet attrs) {
		super(context, attrs);
		spacing = dp(6);
	}

	private int dp(float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	public void setOnTagClickListener(OnTagClickListener listener) {
		clickListener = listener;
	}

	public void setOnTagDeleteListener(OnTagDeleteListener listener) {
		deleteListener = listener;
	}

	public List<Tag> getTags() {
		return tags;
	}

	public void addTag(Tag tag) {
		tags.add(tag);
		addView(makeTagView(tag));
	}

	public void remove(int position) {
		tags.remove(position);
		removeViewAt(position);
	}

	public void removeAllTags() {
		tags.clear();
		removeAllViews();
	}

	private View makeTagView(final Tag tag) {
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(dp(10), dp(4), dp(10), dp(4));
		GradientDrawable background = new GradientDrawable();
		// Every tag gets this one fill colour and fixed text size, radius and padding, with no
		// pressed state; the tagview library styles each tag from its own Tag fields such as
		// layoutColor, layoutColorPress, tagTextColor and radius.
		background.setColor(TAG_COLOR);
		background.setCornerRadius(dp(12));
		layout.setBackgroundDrawable(background);

		TextView text = new TextView(getContext());
		text.setText(tag.text);
		text.setTextColor(Color.WHITE);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		layout.addView(text);
		layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = tags.indexOf(tag);
				if (isEnabled() && clickListener != null && position >= 0)
					clickListener.onTagClick(tag, position);
			}
		});

		if (tag.isDeletable) {
			TextView delete = new TextView(getContext());
			delete.setText("×");
			delete.setTextColor(Color.WHITE);
			delete.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			delete.setPadding(dp(8), 0, 0, 0);
			delete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = tags.indexOf(tag);
					if (!isEnabled() || position < 0)
						return;
					remove(position);
					if (deleteListener != null)
						deleteListener.onTagDeleted(tag, position);
				}
			});
			layout.addView(delete);
		}
		return layout;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int x = 0, rowHeight = 0, height = 0, widest = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(MeasureSpec.makeMeasureSpec(maxWidth == Integer.MAX_VALUE ? 0 : maxWidth,
					maxWidth == Integer.MAX_VALUE ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int w = child.getMeasuredWidth();
			if (x > 0 && x + w > maxWidth) {
				height += rowHeight + spacing;
				x = 0;
				rowHeight = 0;
			}
			x += w + spacing;
			widest = Math.max(widest, x - spacing);
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
		}
		height += rowHeight + getPaddingTop() + getPaddingBottom();
		int width = widthMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(widthMeasureSpec)
				: resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxRight = r - l - getPaddingRight();
		int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			if (x > getPaddingLeft() && x + w > maxRight) {
				x = getPaddingLeft();
				y += rowHeight + spacing;
				rowHeight = 0;
			}
			child.layout(x, y, x + w, y + h);
			x += w + spacing;
			rowHeight = Math.max(rowHeight, h);
		}
	}
}
