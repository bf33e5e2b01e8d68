/*
 * Wraps an Android Dialog that has a title, a body and two text buttons, and picks one of two
 * layouts by platform level when it is built. setDialog copies the texts and callbacks from a
 * Dialog_part; show, hide and dismiss pass through to the dialog. Each button click runs its
 * callback and then dismisses the dialog.
 */
package cn.com.zennerio.domian;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import cn.com.zennerio.cache.AppConfig;
import cn.com.zennerio.market.R;

public class CustomDialog {
	Dialog dialog;
	Context context;
	TextView title;
	TextView content;
	TextView positive;
	TextView negative;
	Dialogcallback positiveCallback;
	Dialogcallback negativeCallback;
	public CustomDialog(Context context) {
		this.context = context;
		dialog = new Dialog(context, R.style.dialog);
		if (!isLowSDKLevel()) {
			dialog.setContentView(R.layout.dialog_high_sdk);
		} else {
			dialog.setContentView(R.layout.dialog_low_sdk);
		}
		title = (TextView) dialog.findViewById(R.id.dialog_title);
		content = (TextView) dialog.findViewById(R.id.dialog_content);
		positive = (TextView) dialog.findViewById(R.id.dialog_positive_textview);
		negative = (TextView) dialog.findViewById(R.id.dialog_negative_textview);
		 
		// positiveCallback is called without a null check, so setDialog must have supplied a
		// positive listener before this button is clicked; the negative handler below skips a null
		// callback.
		positive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				positiveCallback.dialogdo();
				dismiss();
			}
		});
		negative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(negativeCallback!=null){
					negativeCallback.dialogdo();}
				dismiss();
			}
		});

	}

	/**
	 * Reads the SDK level and version string from AppConfig. Above level 15 gives false and below
	 * it gives true. At level 15 the version string is compared as text with "4.0.3": "4.0.4"
	 * gives false and "4.0.3" gives true.
	 */
	private boolean isLowSDKLevel() {
		boolean returnValue=true;

		if(AppConfig.getInstance().getSdkLevel()==Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
			if(AppConfig.getInstance().getAndroidSDK().compareTo("4.0.3")>0){
				returnValue=false;
			}else{
				returnValue=true;
			}
		}else{
			if(AppConfig.getInstance().getSdkLevel()>Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
				returnValue=false;
			}else{
				returnValue=true;
			}
		}

		return returnValue;
	}

	public void setDialog(Dialog_part dialog_part) {
		positiveCallback = dialog_part.getPositiveListener();
		negativeCallback=dialog_part.getNegativeListener();
		content.setText(dialog_part.getContent());
		title.setText(dialog_part.getTitle());
		positive.setText(dialog_part.getPositiveTitle());
		negative.setText(dialog_part.getNegativeTitle());
	}

	public void show() {
		dialog.show();
	}
	
	public void hide() {
		dialog.hide();
	}
	public void dismiss() {
		dialog.dismiss();
	}
	public interface Dialogcallback {
		public void dialogdo();
	}
}
