package unnamed;

import java.security.MessageDigest;
import java.util.List;

/**
 * Request signature and password encoding. The callers put the body values in body order and the
 * signing secret (a placeholder) last; the digest is a placeholder for the server's algorithm.
 */
public class SignUtils {
    private static final String ALGORITHM = "MD5";

    /**
     * Lower-case hex digest of the values joined in list order.
     */
    public static String sign(List<String> values) throws Exception {
        StringBuilder builder = new StringBuilder();
        // The values are joined with no separator, so the digest depends only on the joined text,
        // in list order.
        for (String value : values) {
            builder.append(value);
        }
        // UTF-8 fixes the bytes whatever the device's default charset is.
        return hex(MessageDigest.getInstance(ALGORITHM).digest(builder.toString().getBytes("UTF-8")));
    }

    /**
     * The form every login and registration sends; the stored password is already in this form.
     */
    public static String encodePassword(String password) {
        try {
            return hex(MessageDigest.getInstance(ALGORITHM).digest(password.getBytes("UTF-8")));
        } catch (Exception e) {
            return password;
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // b & 0xff makes the byte unsigned, so -1 prints "ff". %02x pads to two digits, so 10
            // prints "0a".
            builder.append(String.format("%02x", b & 0xff));
        }
        return builder.toString();
    }
}
