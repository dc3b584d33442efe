package unnamed;

import android.util.LruCache;

/**
 * The memory LRU cache of ImageLoader; subclasses weigh entries with sizeOf.
 */
public class LruMemoryCache<K, V> extends LruCache<K, V> {

    /**
     * Without a sizeOf override each entry counts as 1, so maxSize is then an entry count.
     */
    public LruMemoryCache(int maxSize) {
        super(maxSize);
    }
}
