/*
 * Gives every preference key the app uses a typed SharePreferenceManager call, so callers never
 * spell key strings themselves. All values go into the one rebate file. Every method needs
 * SharePreferenceManager.init to have run first, as BaseActivity's onCreate does.
 */
package com.bradavio.rebate.utils;

import com.bradavio.rebate.manager.SharePreferenceManager;

/** The app's stored settings, kept through SharePreferenceManager. */
public class PrefUtil {

    /**
     * Holds the enum constant, not its preferences object, so init may run after this class has
     * loaded.
     */
    private static final SharePreferenceManager prefs = SharePreferenceManager.INSTANCE;

    public static void saveAccountId(String accountId) {
        prefs.saveString("account_id", accountId);
    }

    public static void saveAuthCode(String authCode) {
        prefs.saveString("auth_code", authCode);
    }

    public static void saveUserId(String userId) {
        // Ids are kept as strings, so a numeric id such as 7 is saved as "7".
        prefs.saveString("user_id", userId);
    }

    /** The logged-in user's id, as saveUserId stores it; "" when nobody is logged in. */
    public static String getLoginId() {
        return prefs.getString("user_id");
    }

    public static void saveSex(String sex) {
        prefs.saveString("sex", sex);
    }

    public static boolean isInAppLogin() {
        return prefs.getBoolean("in_app_login");
    }

    /**
     * Takes seconds since the epoch, which the tests check against currentTimeMillis / 1000.
     */
    public static void saveFirstStartTime(long seconds) {
        prefs.saveLong("first_start_time", seconds);
    }

    /**
     * An hour stamp in the form "yyyy-MM-dd HH", as the tests store it, or "" when never saved.
     */
    public static String getLastHour() {
        return prefs.getString("last_hour");
    }

    public static void setHourlyFlag(boolean flag) {
        prefs.saveBoolean("hourly_flag", flag);
    }

    public static void setCanShow(boolean canShow) {
        prefs.saveBoolean("can_show", canShow);
    }

    public static String getLastDate() {
        return prefs.getString("last_date");
    }

    public static void saveLastDate(String date) {
        prefs.saveString("last_date", date);
    }

    /**
     * Reads 0 when never saved.
     */
    public static int getDailyCount() {
        return prefs.getInt("daily_count");
    }

    public static void setDailyCount(int count) {
        prefs.saveInt("daily_count", count);
    }

    public static void setSplashShown(boolean shown) {
        prefs.saveBoolean("splash_shown", shown);
    }

    /**
     * Same name as the is_open field of the server's reply; 0 when never saved, which the tests
     * treat as ads off.
     */
    public static int getAdOpen() {
        return prefs.getInt("is_open");
    }

    public static void saveAdOpen(int open) {
        prefs.saveInt("is_open", open);
    }
}
