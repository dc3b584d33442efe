package unnamed;

import com.lidroid.xutils.http.ResponseInfo;

import org.apache.http.Header;

/**
 * The session cookie every gateway call sends as its Cookie header. It is taken from the
 * Set-Cookie headers of each reply and kept in the app's preferences (PrefUtil) under "cookie".
 */
public class CookieHelper {
    private static final String PREFS_KEY = "cookie";
    private static final String SESSION_COOKIE = "JSESSIONID";

    public static String getCookie() {
        // Empty before any session cookie has been saved.
        return PrefUtil.getString(PREFS_KEY, "");
    }

    public static void saveCookie(ResponseInfo<String> responseInfo) {
        saveCookies(responseInfo.getHeaders("Set-Cookie"));
    }

    public static void saveCookies(Header[] headers) {
        // Replies without cookies leave the stored cookie as it was.
        if (headers == null) {
            return;
        }
        for (Header header : headers) {
            // Headers may come from any source, so the name is checked again.
            if (!"Set-Cookie".equalsIgnoreCase(header.getName())) {
                continue;
            }
            // "JSESSIONID=abc; Path=/" keeps "JSESSIONID=abc".
            String pair = header.getValue().split(";")[0].trim();
            // Only the session pair is stored and other cookies are dropped. If several headers
            // match, the last one wins.
            if (pair.startsWith(SESSION_COOKIE + "=")) {
                PrefUtil.putString(PREFS_KEY, pair);
            }
        }
    }
}
