/*
 * Shows a brightness panel where the user either drags a slider to set the window brightness or
 * ticks a box to follow the system setting. onCreate restores the saved level and mode from
 * AppConfig, places the slider and wires the listeners. Each slider move or checkbox toggle sends
 * the new level over EB to the main and settings targets and applies it to the window through
 * Tools. onPause writes the slider level and the mode to both SettingUtil and AppConfig, so they
 * are restored next time.
 */
package cn.com.zennerio.market;

import android.content.ContentResolver;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatSeekBar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import cn.com.zennerio.cache.AppConfig;
import cn.com.zennerio.cache.AppManager;
import cn.com.zennerio.domian.EB;
import cn.com.zennerio.domian.EventItem;
import cn.com.zennerio.utils.SettingUtil;
import cn.com.zennerio.utils.SkinManager;
import cn.com.zennerio.utils.Tools;

public class Brightness extends BaseAppcompact {

	private AppCompatCheckBox checkBox;
	private AppCompatSeekBar seekBar;
	private float brightnessValue;
	private View checkArea;

	@Override
	void setSkin() {
		checkBox.setSupportButtonTintList(SkinManager.getManager()
				.getPressStateList());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Leaves at once when the app is not initialised, before registering with AppManager or
		// inflating the layout.
		if (!AppConfig.getInstance().getIsInit()) {
			finish();
			return;
		}
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.brightness);

		Tools.setWindowWidth(this);

		checkArea = findViewById(R.id.check_area);
		checkBox = (AppCompatCheckBox) findViewById(R.id.checkbox);
		seekBar = (AppCompatSeekBar) findViewById(R.id.seek);

		brightnessValue = AppConfig.getInstance().getBrightness();
		setSkin();
		// Inverse of the listener's mapping, so a saved 0.55 puts the slider back at 50.
		int brightness = Math.round(brightnessValue * 100) - 5;
		// Set before the listener is attached, so restoring the position broadcasts nothing.
		seekBar.setProgress(brightness);
		if (AppConfig.getInstance().isSystemBrightness()) {
			seekBar.setEnabled(false);
		}

		// Also set before its listener is attached, so restoring the mode does not fire
		// onCheckedChanged.
		checkBox.setChecked(AppConfig.getInstance().isSystemBrightness());

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Maps progress p to (p + 5) / 100, so 0 gives 0.05 and 50 gives 0.55; the 0.05
				// floor keeps the window from going fully dark.
				brightnessValue = (progress + 5 * 1.0f) * 0.01f;
				EB.getInstance().send(EventItem.MAIN_OBJECT, EventItem.BRIGHTNESS, brightnessValue);
				EB.getInstance().send(EventItem.SETTING_OBJECT, EventItem.BRIGHTNESS, brightnessValue);
				Tools.setBrightness(Brightness.this, brightnessValue);

			}
		});

		findViewById(R.id.root).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						float value = .0f;
						if (isChecked) {
							seekBar.setEnabled(false);
							// Android stores system brightness as 0..255, so 128 becomes about
							// 0.512 and 255 becomes 1.01. This value is not kept in
							// brightnessValue, so onPause still saves the last slider level.
							value = getScreenBrightness() / 255f + 0.01f;
							AppConfig.getInstance().setSystemBrightness(true);

						} else {
							seekBar.setEnabled(true);
							// Unticking returns to the slider's current position, using the same
							// mapping as the slider listener.
							value = (seekBar.getProgress() + 5 * 1.0f) * 0.01f;
							AppConfig.getInstance().setSystemBrightness(false);
						}
						EB.getInstance().send(EventItem.MAIN_OBJECT, EventItem.BRIGHTNESS, value);
						EB.getInstance().send(EventItem.SETTING_OBJECT, EventItem.BRIGHTNESS, value);
						Tools.setBrightness(Brightness.this, value);
					}
				});

		checkArea.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// performClick toggles the box and runs its change listener, so the whole row acts
				// as the checkbox.
				checkBox.performClick();
			}
		});
	}

	/**
	 * Returns 0 when the setting cannot be read, which the checkbox path turns into 0.01.
	 */
	private int getScreenBrightness() {
		int nowBrightnessValue = 0;
		ContentResolver contentResolver = getContentResolver();
		try {
			nowBrightnessValue = android.provider.Settings.System.getInt(
					contentResolver, Settings.System.SCREEN_BRIGHTNESS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return nowBrightnessValue;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saves in both stores so the persisted settings and the in-memory config agree when the
		// panel is reopened.
		SettingUtil settingUtil = SettingUtil.getInstance(getBaseContext());
		settingUtil.setBrightness(brightnessValue);
		settingUtil.setSystemBrightness(AppConfig.getInstance()
				.isSystemBrightness());
		AppConfig.getInstance().setBrightness(brightnessValue);
		Tools.print("pause save brightnessValue =" + brightnessValue);
	}
}
