/*
 * Wraps Android SharedPreferences with static getters and setters for strings, booleans, ints and
 * longs, plus remove, getAll and clear. Overloads without a file name use the file "ewin", and
 * every method opens its file in private mode. The put and remove methods write through apply, so
 * the disk write is asynchronous, and they catch and print any exception; getters, getAll and
 * clear let exceptions reach the caller. Missing keys read as null for strings, false for booleans
 * unless a default is given, and 0 for ints and longs.
 */
package com.welretor.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * SharedPreferences工具类
 */
public class SharedPreferencesUtil {

    public static String getString(Context context,String key) {
        return getString(context, key, "ewin");
    }

    public static void putString(Context context,String key, String value) {
        putString(context, key, value, "ewin");
    }

    public static void putString(Context context,String key, String value, String preferences) {
        try {
            // A fresh editor is used per call and applies one key at a time; a null context throws
            // inside the try and is only printed.
            SharedPreferences sp = context.getSharedPreferences(preferences, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(key, value);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getString(Context context,String key, String preferences) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(preferences, Context.MODE_PRIVATE);
        // null marks a missing key, so callers can tell an unset key from an empty string.
        return sharedPreferences.getString(key, null);
    }
    public static boolean getBoolean(Context context,String key, String preferences) {
        return getBoolean(context,key, preferences, false);
    }

    public static boolean getBoolean(Context context,String key, String preferences, boolean def) {
        // Only this overload takes a caller's default; the other boolean getters pass false.
        SharedPreferences sharedPreferences = context.getSharedPreferences(preferences, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(key, def);
    }

    public static boolean getBoolean(Context context,String key) {
        return getBoolean(context, key, "ewin", false);
    }
    public static void putBoolean(Context context,String key, boolean value) {
        putBoolean(context, key, value, "ewin");
    }
    public static void putBoolean(Context context,String key, boolean value, String preferences) {
        try {
            SharedPreferences sp = context.getSharedPreferences(preferences, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(key, value);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getInt(Context context, String key, String preferences) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(preferences, Context.MODE_PRIVATE);
        // An unset key and a stored 0 both read as 0.
        return sharedPreferences.getInt(key, 0);
    }

    public static int getInt(Context context, String key) {
        return getInt(context, key, "ewin");
    }

    public static void putInt(Context context,String key, int value) {
        try {
            // This writes the value to "ewin", then the four-argument overload writes the same
            // value to the same file again, so the stored result is that of one write.
            SharedPreferences sp = context.getSharedPreferences("ewin", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt(key, value);
            editor.apply();
            putInt(context, key, value, "ewin");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void putInt(Context context,String key, int value, String preferences) {
        try {
            SharedPreferences sp = context.getSharedPreferences(preferences, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt(key, value);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void putLong(Context context,String key, long value) {
        try {
            // The same double write as putInt, here for a long in "ewin".
            SharedPreferences sp = context.getSharedPreferences("ewin", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong(key, value);
            editor.apply();
            putLong(context,key, value, "ewin");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void putLong(Context context,String key, long value, String preferences) {
        try {
            SharedPreferences sp = context.getSharedPreferences(preferences, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong(key, value);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static long getLong(Context context, String key, String preferences) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(preferences, Context.MODE_PRIVATE);
        // Returns 0 for a missing key; this is how NoticeStatus gets 0 for an unset read time.
        return sharedPreferences.getLong(key, 0);
    }

    public static long getLong(Context context, String key) {
        return getLong(context, key, "ewin");
    }

    public static void remove(Context context, String key) {
        remove(context,key, "ewin");
    }

    public static void remove(Context context, String key, String preferences) {
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences(preferences, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.remove(key);
            // Removing a key that is not stored leaves the file unchanged.
            edit.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Map<String,?> getAll(Context context, String preferences) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(preferences, Context.MODE_PRIVATE);
        // Returns every key in the named file with its stored value.
        return sharedPreferences.getAll();
    }

    public static void clear(Context context, String preferences) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(preferences, Context.MODE_PRIVATE);
        // Drops all keys in the named file; unlike the put methods it has no try block, so an
        // exception reaches the caller.
        sharedPreferences.edit().clear().apply();
    }


}
