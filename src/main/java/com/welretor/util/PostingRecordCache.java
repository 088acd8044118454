/*
 * Backs PostingTaskChecker: the tag of a record being uploaded is put as a key while the upload
 * lasts and removed when it ends, and contains answers whether a tag is in flight. Every query,
 * add and removal is written to the debug log under the tag ObjectCache.
 */
package com.welretor.util;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide map with first-write-wins semantics, where put never replaces an existing non-null
 * entry.
 */
public class PostingRecordCache {
    static String tag = "ObjectCache";
    private static Map<String, Object> cache = new HashMap<String, Object>();

    /**
     * Not synchronized, and a key mapped to null counts as absent.
     */
    public static boolean contains(String key) {
        Log.d(tag, "query cache:" + key + (cache.get(key) != null ? "in cache" : "not in cache"));
        return cache.get(key) != null;
    }

    public synchronized static void remove(String key) {
        cache.remove(key);
        Log.d(tag, "remove cache:" + key);
    }

    /**
     * Skips the write when the key is already present, so remove the key first to replace a value.
     */
    public synchronized static void put(String key, Object o) {
        // A key mapped to null counts as absent here, so a later put with a real value does
        // replace it.
        if (!contains(key)) {
            cache.put(key, o);
            Log.d(tag, "add cache:" + key);
        }
    }


}
