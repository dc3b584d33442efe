package unnamed;

/**
 * How one kind of cached data is kept (the values of a DataCacheKeyEnum entry): cacheTime in
 * seconds, and whether stale data is used or deleted.
 */
public class CacheConfig {
    public int type;
    public String key;
    /**
     * In seconds. Data older than this counts as invalid.
     */
    public long cacheTime;
    public Object invalidData;
    /**
     * These decide whether invalid data is still returned and whether it is deleted.
     */
    public boolean usedInvalidData;
    public boolean deleteInvalidData;

    public CacheConfig(int type, String key, long cacheTime, Object invalidData, boolean usedInvalidData, boolean deleteInvalidData) {
        this.type = type;
        this.key = key;
        this.cacheTime = cacheTime;
        this.invalidData = invalidData;
        this.usedInvalidData = usedInvalidData;
        this.deleteInvalidData = deleteInvalidData;
    }
}
