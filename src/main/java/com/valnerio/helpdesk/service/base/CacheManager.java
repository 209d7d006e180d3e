package com.valnerio.helpdesk.service.base;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The last good answer body of each request that asks for caching, kept while the app runs.
 */
public class CacheManager {
    public static final String TAG = "CacheManager";
    private static final CacheManager INSTANCE = new CacheManager();
    private final Map<String, String> mCache = new ConcurrentHashMap<String, String>();

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    public String getCache(String key) {
        return mCache.get(key);
    }

    public void putCache(String key, String body) {
        mCache.put(key, body);
    }
}
