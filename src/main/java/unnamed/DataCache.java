package unnamed;

/**
 * A per-user cache of one kind of data (its CacheConfig) holding items of dataClass.
 */
public class DataCache<T> {
    /**
     * Set once. The config is the object that was passed in.
     */
    public final CacheConfig config;
    public final String userId;
    public final Class<T> dataClass;

    public DataCache(CacheConfig config, String userId, Class<T> dataClass) {
        this.config = config;
        this.userId = userId;
        this.dataClass = dataClass;
    }
}
