package com.zenvevan.utils;

import android.util.Log;

public class LogUtil {
    /**
     * Logs at error level only when show is true.
     */
    public static void e(String tag, String msg, boolean show) {
        if (show) {
            Log.e(tag, msg);
        }
    }
}
