/*
 * A LinkedHashMap kept in access order whose least recently used entry is dropped whenever its
 * size goes past the owning cache's maxSize.
 */
package com.syrebex;

import java.util.LinkedHashMap;
import java.util.Map;

final class BoundedLinkedHashMap extends LinkedHashMap {
	final LruCache owner;

	BoundedLinkedHashMap(LruCache l, int c) {
		super(c, 0.75f, true);
		owner = l;
	}

	@Override
	protected final boolean removeEldestEntry(Map.Entry eldest) {
		return size() > owner.maxSize;
	}
}
