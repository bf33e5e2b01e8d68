/*
 * Bundles a dialog's title, text and two buttons: all six values are set once in the constructor
 * and only read back, with no checks, so null titles or callbacks pass through as given.
 */
package cn.com.zennerio.domian;

import cn.com.zennerio.domian.CustomDialog.Dialogcallback;

/**
 * The parts of a CustomDialog: title, text, the two button titles and what each button does.
 */
public class Dialog_part {
	
	private String title;
	private String content;
	private String positiveTitle;
	private String negativeTitle;
	private Dialogcallback positiveListener;
	private Dialogcallback negativeListener;
	/**
	 * Argument order pairs each button title with its callback: positive title, positive callback,
	 * then negative title, negative callback.
	 */
	public Dialog_part(String title, String content, String positiveTitle, Dialogcallback positiveListener,
			String negativeTitle, Dialogcallback negativeListener) {
		this.title = title;
		this.content = content;
		this.positiveTitle = positiveTitle;
		this.positiveListener = positiveListener;
		this.negativeTitle = negativeTitle;
		this.negativeListener = negativeListener;
	}
	public String getTitle() {
		return title;
	}
	public String getContent() {
		return content;
	}
	public String getPositiveTitle() {
		return positiveTitle;
	}
	public String getNegativeTitle() {
		return negativeTitle;
	}
	public Dialogcallback getPositiveListener() {
		return positiveListener;
	}
	public Dialogcallback getNegativeListener() {
		return negativeListener;
	}
}
