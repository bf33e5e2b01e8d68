/*
 * Replacement for the tagview library's click listener (not served here): a tag was tapped.
 */
package me.kaede.tagview;

public interface OnTagClickListener {
	void onTagClick(Tag tag, int position);
}
