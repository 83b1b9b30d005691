package app.sdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's settings and saved login state, in the app's shared preferences.
 */
public class LocalStorage {

    private static SharedPreferences prefs() {
        return AppContext.getContext().getSharedPreferences("quatetia_sdk", Context.MODE_PRIVATE);
    }

    public static String get(String key) {
        return getOrDefault(key, null);
    }

    public static String getOrDefault(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    public static long getLong(String key, long defaultValue) {
        return prefs().getLong(key, defaultValue);
    }

    /**
     * A Long is stored as a long, for getLong; anything else as its text.
     */
    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = prefs().edit();
        if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, value == null ? null : value.toString());
        }
        editor.apply();
    }
}
