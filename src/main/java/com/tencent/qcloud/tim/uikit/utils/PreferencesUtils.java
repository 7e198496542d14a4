/*
 * Reads and writes string values in a single private SharedPreferences file named by
 * PREFERENCE_NAME.
 */
package com.tencent.qcloud.tim.uikit.utils;

import android.content.Context;

/**
 * Strings kept in the "user_info" preferences, which OkHttpUtils and SocketIoUtil read too.
 */
public class PreferencesUtils {
    public static final String PREFERENCE_NAME = "user_info";

    public static void putString(Context context, String key, String value) {
        // apply() writes to disk in the background, while the in-memory value is visible to
        // getString at once.
        context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key, String defaultValue) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getString(key, defaultValue);
    }
}
