/*
 * Builds ARGB color ints, either from a JSON array of red, green and blue or as black with a given
 * alpha. It also keeps a title color that is cached in a field and persisted through
 * MyPreferencesManager under the key "titleColor". getTitleColor reads the preference only while
 * the cached value is 0, and setTitleColor updates both the cache and the preference.
 */
package com.beldario.appid1585.helper;

import android.content.Context;
import android.graphics.Color;

import org.json.simple.JSONArray;

public class ColorsManager {
    static final String LOG_TAG = "ColorsManager";
    Context context;
    /**
     * A value of 0 means "not loaded yet", so a stored color whose int is 0 never stays cached and
     * is read from preferences again on each call.
     */
    int titleColor = 0;

    public ColorsManager(Context context) {
        this.context = context;
    }

    /**
     * The array is cast to JSONArray, and elements 0, 1 and 2 must parse as ints. For example, 255, 0, 0
     * with alpha 128 gives 0x80FF0000.
     */
    public static int getColorByArray(Object array, int alpha) {

        int r = Integer.valueOf(((JSONArray) array).get(0).toString());
        int g = Integer.valueOf(((JSONArray) array).get(1).toString());
        int b = Integer.valueOf(((JSONArray) array).get(2).toString());

        int result = Color.argb(alpha, r, g, b);

        return result;
    }

    public static int getDarkColorWithAlpha(int alpha) {
        return Color.argb(alpha, 0, 0, 0);
    }

    public int getTitleColor() {
        // The Color.BLUE fallback is returned but not stored, so the field stays 0 and later calls
        // read the preference again.
        if (titleColor != 0) {
            return titleColor;
        } else {
            titleColor = new MyPreferencesManager(context).loadIntPreferences("titleColor");
            // blue by default if no value loaded
            return titleColor == 0 ? Color.BLUE : titleColor;
        }
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
        new MyPreferencesManager(context).saveIntPreferences("titleColor", this.titleColor);
    }
}
