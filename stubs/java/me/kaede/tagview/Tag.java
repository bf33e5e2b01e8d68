/*
 * Replacement for the tagview library's Tag (not served here), written from the app's calls: one
 * tag's text and whether it shows a delete mark.
 */
package me.kaede.tagview;

public class Tag {
	public String text;
	public boolean isDeletable;

	public Tag(String text) {
		this.text = text;
	}
}
