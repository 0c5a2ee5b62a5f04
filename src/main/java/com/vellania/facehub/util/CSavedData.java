package com.vellania.facehub.util;

import android.content.Context;

/**
 * Values kept on the phone between starts, in the "SavedData" preferences.
 */
public class CSavedData {
    public static void Save(String key, String value) {
        CCommon.currentContext.getSharedPreferences("SavedData", Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public static String Load(String key, String defaultValue) {
        return CCommon.currentContext.getSharedPreferences("SavedData", Context.MODE_PRIVATE).getString(key, defaultValue);
    }
}
