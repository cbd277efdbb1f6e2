/*
 * Plain holder for a CacheStore and counters for maximum size, size, evictions, hits and misses.
 */
package ads;

public final class StatsBuffer {
    public final CacheStore cache = new CacheStore();
    public int maxSize;
    public int size;
    public int evictions;
    public int hits;
    public int misses;
}
