package com.raldedex.hotpicket.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.raldedex.hotpicket.MyApplication;

/**
 * The app's preferences. getEditor() hands out one shared Editor, so a clear() and a later
 * commit() made through two calls act on the same edit.
 */
public class SharedPreferencesHelper {

    private static SharedPreferences preferences;
    private static SharedPreferences.Editor editor;

    public static SharedPreferences getPreferences() {
        return MyApplication.getInstance().getSharedPreferences("hotpicket", Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor getEditor() {
        SharedPreferences prefs = getPreferences();
        if (editor == null || prefs != preferences) {
            preferences = prefs;
            editor = prefs.edit();
        }
        return editor;
    }
}
