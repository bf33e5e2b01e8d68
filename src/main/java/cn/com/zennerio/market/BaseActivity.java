package cn.com.zennerio.market;

import android.app.Activity;
import android.content.res.TypedArray;
import android.os.Bundle;

/**
 * Base of the plain (non-AppCompat) screens. The design library's widgets (Snackbar) need an
 * AppCompat theme, so a screen whose theme is not one gets Theme.AppCompat.Light.NoActionBar.
 */
public class BaseActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		TypedArray a = obtainStyledAttributes(R.styleable.AppCompatTheme);
		if (!a.hasValue(R.styleable.AppCompatTheme_windowActionBar)) {
			setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
		}
		a.recycle();
		super.onCreate(savedInstanceState);
	}
}
