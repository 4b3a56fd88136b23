/*
 * Keeps one app-wide SharedPreferences file named rebate behind an enum singleton, with typed save
 * and get calls. init must run before any other method, since every method uses the field it sets.
 * Saves use apply, so the disk write happens in the background.
 */
package com.bradavio.rebate.manager;

import android.content.Context;
import android.content.SharedPreferences;

public enum SharePreferenceManager {
    INSTANCE;

    private SharedPreferences preferences;

    public void init(Context context) {
        preferences = context.getSharedPreferences("rebate", Context.MODE_PRIVATE);
    }

    public void saveBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /**
     * Missing keys read as false here, as "" in getString and as 0 in getInt.
     */
    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public void saveString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void saveInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public void saveLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }
}
