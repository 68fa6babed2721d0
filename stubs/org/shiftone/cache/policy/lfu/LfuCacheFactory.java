/*
 * Stand-in for the ShiftOne cache library, which no registry serves: it hands the work on to Caffeine.
 */
package org.shiftone.cache.policy.lfu;

import java.util.concurrent.TimeUnit;

import org.shiftone.cache.util.reaper.ReapableCache;

import com.github.benmanes.caffeine.cache.Caffeine;

public class LfuCacheFactory
{
	public ReapableCache newReapableCache(String name, long timeoutMillis, int maxSize)
	{
		return new ReapableCache(Caffeine.newBuilder().expireAfterWrite(timeoutMillis, TimeUnit.MILLISECONDS).maximumSize(maxSize).build());
	}
}
