/*
 * Logs an error through Android's Log, turning a null message into the text "null" first.
 */
package com.bradavio.rebate.utils;

import android.util.Log;

public class AppState {

    public static void logError(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
