package cn.com.zennerio.market;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the market's AppCompat screens. Each screen colours its own views with the skin colour in
 * setSkin(), which it calls itself once its views exist.
 */
public abstract class BaseAppcompact extends AppCompatActivity {
	
	abstract void setSkin();
}
