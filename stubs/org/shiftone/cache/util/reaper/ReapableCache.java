/*
 * Stand-in for the ShiftOne cache library, which no registry serves: a cache made by LfuCacheFactory, kept by Caffeine.
 */
package org.shiftone.cache.util.reaper;

import com.github.benmanes.caffeine.cache.Cache;

public class ReapableCache
{
	private final Cache<Object, Object> cache;

	public ReapableCache(Cache<Object, Object> cache)
	{
		this.cache = cache;
	}

	public void addObject(Object key, Object value)
	{
		if (value != null) {
			cache.put(key, value);
		}
	}

	public Object getObject(Object key)
	{
		return cache.getIfPresent(key);
	}

	public void clear()
	{
		cache.invalidateAll();
	}
}
