// Stand-in for ObjectCache's CacheManager (com.iainconnor.objectcache), which no registry serves: each
// object is stored in the DiskCache as Gson JSON together with the time it expires; an expired entry
// reads as absent and is removed.
package com.iainconnor.objectcache;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.Type;

public class CacheManager {
    private static CacheManager ourInstance;

    private final DiskCache diskCache;
    private final Gson gson = new Gson();

    private CacheManager(DiskCache diskCache) {
        this.diskCache = diskCache;
    }

    /**
     * The first call's disk cache is kept for the life of the process.
     */
    public static synchronized CacheManager getInstance(DiskCache diskCache) {
        if (ourInstance == null) {
            ourInstance = new CacheManager(diskCache);
        }
        return ourInstance;
    }

    public boolean exists(String key) {
        return read(key) != null;
    }

    public Object get(String key, Type type) {
        CachedObject cached = read(key);
        return cached != null ? gson.fromJson(cached.payload, type) : null;
    }

    public boolean put(String key, Object object, int expirySeconds) {
        CachedObject cached = new CachedObject();
        cached.expiresAt = System.currentTimeMillis() + expirySeconds * 1000L;
        cached.payload = gson.toJson(object);
        try {
            diskCache.setKeyValue(key, gson.toJson(cached));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public void clear() throws IOException {
        diskCache.clearCache();
    }

    private CachedObject read(String key) {
        try {
            String json = diskCache.getValue(key);
            if (json == null) {
                return null;
            }
            CachedObject cached = gson.fromJson(json, CachedObject.class);
            if (cached == null || cached.expiresAt <= System.currentTimeMillis()) {
                diskCache.remove(key);
                return null;
            }
            return cached;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private static final class CachedObject {
        long expiresAt;
        String payload;
    }
}
