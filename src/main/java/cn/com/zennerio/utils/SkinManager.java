/*
 * Keeps the app's accent colour in static state loaded from preferences and derives a
 * pressed/unpressed colour list from it. init must run once before getManager returns anything but
 * null. It reads the stored colour, falling back to a fixed default, and applies it to the
 * material-dialogs theme. setColor changes the colour, rebuilds the list and saves it, but it does
 * not touch the dialog theme, which keeps the colour set by init.
 */
package cn.com.zennerio.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;

import com.afollestad.materialdialogs.color.CircleView;
import com.afollestad.materialdialogs.internal.ThemeSingleton;
import com.afollestad.materialdialogs.util.DialogUtils;

public class SkinManager {
    private static SkinManager skinManager;
    private static SharedPreferencesUtils sharedPreferencesUtils;
    private static int color;
    private static ColorStateList pressStateList;

    public static void init(Context context) {
        if (skinManager == null) {
            skinManager = new SkinManager();
            sharedPreferencesUtils = SharedPreferencesUtils.getInstance(context);
            color = sharedPreferencesUtils.queryInt("skin_color", Color.parseColor("#96AA39"));
            if (pressStateList == null) {
                // The not-pressed state is listed first and takes the colour itself, while the
                // pressed state gets a darker shift of it.
                pressStateList = new ColorStateList(new int[][]{new int[]{-android.R.attr.state_pressed},
                        new int[]{android.R.attr.state_pressed}},
                        new int[]{color, CircleView.shiftColorDown(color)});
            }
            ThemeSingleton.get().positiveColor = DialogUtils.getActionTextStateList(context, color);
            ThemeSingleton.get().neutralColor = DialogUtils.getActionTextStateList(context, color);
            ThemeSingleton.get().negativeColor = DialogUtils.getActionTextStateList(context, color);
            ThemeSingleton.get().widgetColor = color;
        }
    }

    public static SkinManager getManager() {
        return skinManager;
    }

    public void setColor(int value) {
        color = value;
        // After init the list is always non-null, so it is rebuilt for the new colour.
        if (pressStateList != null) {
            pressStateList = new ColorStateList(new int[][]{new int[]{-android.R.attr.state_pressed},
                    new int[]{android.R.attr.state_pressed}},
                    new int[]{color, CircleView.shiftColorDown(color)});
        }
        // Saved under the same key that init reads, so the choice is restored on the next init.
        sharedPreferencesUtils.putExtra("skin_color", color);
    }

    public int getColor() {
        return color;
    }

    public ColorStateList getPressStateList() {
        return pressStateList;
    }

}
