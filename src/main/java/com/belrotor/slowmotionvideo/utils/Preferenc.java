package com.belrotor.slowmotionvideo.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's shared preferences.
 */
public class Preferenc {

    private SharedPreferences preferences;

    public Preferenc(Context context) {
        preferences = context.getSharedPreferences("slowmotionvideo", Context.MODE_PRIVATE);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /**
     * Returns "" for a missing key, so callers can call equals on the result.
     */
    public String getString(String key) {
        return preferences.getString(key, "");
    }
}
