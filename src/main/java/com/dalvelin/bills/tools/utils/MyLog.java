/*
 * Sends debug messages to Logcat under the given tag.
 */
package com.dalvelin.bills.tools.utils;

import android.util.Log;

public class MyLog {

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
