/*
 * A synchronized least-recently-used object cache holding up to maxSize entries; it is backed by
 * BoundedLinkedHashMap, which reads maxSize from this instance.
 */
package com.syrebex;

import java.util.LinkedHashMap;

public final class LruCache {
    public LruCache() {
    	// maxSize is already 512 here because field initializers run before the constructor body;
    	// the capacity ceil(512*1.333333)+1 = 684 holds 513 entries at load factor 0.75 without
    	// rehashing.
    	cache = new BoundedLinkedHashMap(
			this,
            (int)Math.ceil(maxSize * 1.333333) + 1
        );
    }
    
    /**
     * Reads are synchronized too, because an access-ordered get moves the entry and so changes the
     * map.
     */
    public final synchronized Object get(Object key) { return cache.get(key); }
    public final synchronized void put(Object key, Object value) { cache.put(key, value); }
    
    private LinkedHashMap cache;
    int maxSize = 512;
    
}
