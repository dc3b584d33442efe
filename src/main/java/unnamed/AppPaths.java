package unnamed;

/**
 * Directories under the app's files dir.
 */
public class AppPaths {
    /** ImageLoader's disk cache; file names are appended directly. */
    public static final String IMAGE_CACHE_DIR = "/image_cache/";
}
