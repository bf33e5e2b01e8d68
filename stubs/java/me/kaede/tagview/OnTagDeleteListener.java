/*
 * Replacement for the tagview library's delete listener (not served here): a tag's delete mark was
 * tapped and the tag removed from the view.
 */
package me.kaede.tagview;

public interface OnTagDeleteListener {
	void onTagDeleted(Tag tag, int position);
}
