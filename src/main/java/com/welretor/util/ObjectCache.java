package com.welretor.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 用于缓存数据。
 */

public class ObjectCache {
    /**
     * Static and unbounded. Entries stay until they are removed explicitly, and a key mapped to
     * null counts as absent.
     */
    private static Map<Long, Object> cache = new HashMap<>();

    /**
     *  缓存对象。
     * @param key 缓存唯一键
     * @param obj 缓存对象
     */
    public static void putObject(long key, Object obj) {
        cache.put(key, obj);
    }

    /**
     *  检查是否存在键为指定键的缓存。
     * @param key 键
     * @return boolean
     */
    public static boolean contains(long key) {
        return cache.get(key) != null;
    }

    /**
     * 移除指定键的缓存。
     * @param key 键
     */
    public static void remove(long key) {
        cache.remove(key);
    }
}
