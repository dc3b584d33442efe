package unnamed;

import java.security.MessageDigest;

/**
 * MD5 of a string as lower-case hex: the cache key of ImageLoader.
 */
public class Md5Utils {

    public static String md5(String value) {
        try {
            return SignUtils.hex(MessageDigest.getInstance("MD5").digest(value.getBytes("UTF-8")));
        } catch (Exception e) {
            // Null when hashing fails, including for a null value.
            return null;
        }
    }
}
