package com.lidroid.mutils.utils;

/**
 * The mutils library's log: error lines under the tag "mutils".
 */
public class Log {

    public static void e(String msg) {
        android.util.Log.e("mutils", msg);
    }
}
