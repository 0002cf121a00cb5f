package com.obsalio.mobile;

import android.content.Context;
import android.content.SharedPreferences;

import com.obsalio.mobile.util.EventValidator;

/**
 * The type Local session.
 */
public final class LocalSession {

    /**
     * Used when a caller passes a null or empty prefs name.
     */
    private final String defaultPrefsName = "LocalSessionFile";
    private Context context;

    private static LocalSession instance;

    /**
     * Only the context from the first getInstance call is kept.
     */
    private LocalSession(Context context) {
        this.context = context;
    }

    /**
     * Gets an instance from LocalSession class.
     *
     * @param context the context
     * @return the instance
     */
    public static LocalSession getInstance(Context context) {
        // Later calls return the first instance and ignore their context argument.
        if (instance != null) {
            return instance;
        } else {
            instance = new LocalSession(context);
        }
        return instance;
    }

    private synchronized boolean putFloat(String prefsName, String key, float value) {
        SharedPreferences.Editor editor = getEditor(prefsName);
        // commit() writes synchronously and returns whether the write succeeded.
        return editor.putFloat(key, value).commit();
    }

    private synchronized boolean putInt(String prefsName, String key, int value) {
        SharedPreferences.Editor editor = getEditor(prefsName);
        return editor.putInt(key, value).commit();
    }

    private synchronized boolean putBoolean(String prefsName, String key, Boolean value) {
        SharedPreferences.Editor editor = getEditor(prefsName);
        return editor.putBoolean(key, value).commit();
    }

    private synchronized boolean putLong(String prefsName, String key, Long value) {
        SharedPreferences.Editor editor = getEditor(prefsName);
        return editor.putLong(key, value).commit();
    }

    /**
     * Each prefs name maps to its own private preferences file; null or empty names share
     * "LocalSessionFile".
     */
    private SharedPreferences getPrefs(String prefsName) {
        if (EventValidator.isNotEmpty(prefsName)) {
            return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        } else {
            return context.getSharedPreferences(defaultPrefsName, Context.MODE_PRIVATE);
        }
    }

    private synchronized boolean putString(String prefsName, String key, String value) {
        SharedPreferences.Editor editor = getEditor(prefsName);
        return editor.putString(key, value).commit();
    }

    private SharedPreferences.Editor getEditor(String prefsName) {
        return getPrefs(prefsName).edit();
    }

    /**
     * Gets int, defaulting to 102.
     *
     * @param prefsName the prefs name
     * @param key       the key
     * @return the int
     */
    public final int getInt(String prefsName, String key) {
        return getPrefs(prefsName).getInt(key, 102);
    }

    /**
     * Gets long.
     *
     * @param prefsName    the prefs name
     * @param key          the key
     * @param defaultValue the default value
     * @return the long
     */
    public final long getLong(String prefsName, String key, long defaultValue) {
        return getPrefs(prefsName).getLong(key, defaultValue);
    }

    /**
     * Get string.
     *
     * @param prefsName    the prefs name
     * @param key          the key
     * @param defaultValue the default value
     * @return the string
     */
    public final String getString(String prefsName, String key, String defaultValue) {
        return getPrefs(prefsName).getString(key, defaultValue);
    }

    /**
     * Clear boolean.
     *
     * @param prefsName the prefs name
     * @return the boolean
     */
    public final boolean clear(String prefsName) {
        // Removes every key in that file, not just the ones this class wrote.
        return getEditor(prefsName).clear().commit();
    }

    /**
     * Put boolean.
     *
     * @param prefsName the prefs name
     * @param key       the key
     * @param value     the value
     * @return the boolean
     */
    public final boolean put(String prefsName, String key, Object value) {
        // Returns false without writing when the key is null or empty or the value is null.
        boolean executionResult = false;

        if (EventValidator.isNotEmpty(key) && value != null) {

            // Only String, Integer, Boolean, Long and Float are stored. Any other type, Double
            // included, throws a RuntimeException instead of returning false.
            if (value instanceof String) {
                executionResult = putString(prefsName, key, (String) value);
            } else if (value instanceof Integer) {
                executionResult = putInt(prefsName, key, (Integer) value);
            } else if (value instanceof Boolean) {
                executionResult = putBoolean(prefsName, key, (Boolean) value);
            } else if (value instanceof Long) {
                executionResult = putLong(prefsName, key, (Long) value);
            } else if (value instanceof Float) {
                executionResult = putFloat(prefsName, key, (Float) value);
            } else {
                throw new RuntimeException("Exception in LocalSession.put() method. This type of value can not be put on LocalSession.");
            }

        }
        return executionResult;
    }

    /**
     * Gets boolean.
     *
     * @param prefsName the prefs name
     * @param key       the key
     * @return the boolean
     */
    public final boolean getBoolean(String prefsName, String key) {
        // Returns false when the key is missing.
        return getPrefs(prefsName).getBoolean(key, false);
    }

}
