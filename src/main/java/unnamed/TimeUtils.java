/*
 * Turns second counts into short Chinese duration text, and formats dates as yyyy-MM-dd with or
 * without the time. Both formatters are shared static SimpleDateFormat instances using the default
 * time zone.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    private static final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * 格式化秒
     *
     * @param second
     * @return 例:122432秒==>1天10小时
     */
    public static String formatDuration(long second) {
        // Integer division truncates at each step, and only the largest unit survives, plus
        // leftover hours when days are shown. For example, 7199 seconds gives min 119 and hour 1,
        // so the result is "1小时" with the minutes dropped.
        long min = second / 60, hour = min / 60, day;
        String currentTime = "";

        // Zero or negative input yields an empty string.
        if (second <= 0) {
            currentTime = "";
        } else if (second < 60) {
            currentTime = second + "秒";
        }

        else if (min < 60) {
            currentTime = min + "分钟";

        } else if (hour < 24) {
            currentTime = hour + "小时";
        } else if (hour >= 24) {
            // For example, 172800 seconds gives hour 48, day 2 and remainder 0, so the result is
            // just "2天".
            day = hour / 24L;
            long t = hour % 24L;
            if (t != 0L) {
                currentTime = day + "天" + t + "小时";
            } else {
                currentTime = day + "天";
            }

        }

        return currentTime;

    }

    /**
     * 格式化剩余时间
     *
     * @param second 秒数字符串, 例:"122432"
     * @return 例:1天10小时
     */
    public static String formatLeftTime(String second) {
        // Long.parseLong throws NumberFormatException for null or non-numeric text.
        return formatDuration(Long.parseLong(second));
    }

    /**
     * 获取时间
     *
     * @param date
     * @return 例:2015-01-01
     */
    public static String formatDate(Date date) {
        return DATE_FORMAT.format(date);
    }

    /**
     * 获取日期部分
     *
     * @param dateTime 例:2015-01-01 15:00:00
     * @return 例:2015-01-01
     */
    public static String formatDate(String dateTime) {
        // Keeps the first ten characters, which is the yyyy-MM-dd part of a yyyy-MM-dd HH:mm:ss
        // string. Strings of ten or fewer characters come back unchanged.
        return dateTime.length() > 10 ? dateTime.substring(0, 10) : dateTime;
    }

    /**
     * 获取当前时间
     *
     * @return 例:2015-01-01 15:00:00
     */
    public static String currentDateTime() {
        return DATE_TIME_FORMAT.format(new Date());
    }

}
