package unnamed;

/**
 * Text checks and the lecture length shown in the course outline.
 */
public class UrlUtils {

    public static boolean isEmpty(CharSequence s) {
        return StringUtil.isEmpty(s);
    }

    public static boolean isBlank(CharSequence s) {
        return StringUtil.isBlank(s);
    }

    /**
     * Milliseconds (a lecture's meta) to mm:ss: 125000 gives "02:05".
     */
    public static String formatDuration(int time) {
        // Integer division drops leftover ms, so 125999 also gives "02:05". Minutes are not capped
        // at 59: 3725000 gives "62:05".
        int seconds = time / 1000;
        int minutes = seconds / 60;
        seconds = seconds % 60;
        return String.format("%02d:%02d", minutes, seconds);
    }
}
