package com.raldefen.onlinefinance.new_im.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 限定条数的内存缓存，超出时丢弃最早放入的一项
 */
public class FIFOLimitedMemoryCache<K, V> {
    private final LinkedHashMap<K, V> map;

    public FIFOLimitedMemoryCache(final int limit) {
        map = new LinkedHashMap<K, V>(16, 0.75f, false) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                return size() > limit;
            }
        };
    }

    public synchronized V get(K key) {
        return map.get(key);
    }

    public synchronized void put(K key, V value) {
        map.put(key, value);
    }
}
