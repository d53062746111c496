/*
 * Formats Unix timestamps, given as strings of seconds, into display text fixed to the GMT+8 zone.
 * The four formatters, the Date reused by time2Date, and the today/now calendars rewritten by
 * isToday and isYear are all static, so calls through them change state shared by all callers.
 * getTimeStr sits at the top of the chain: recent times become relative text, and older ones go
 * through time2DateMMDDSHHMMwithDay, which picks a pattern using isToday and isYear. Parse
 * failures in time2Date and time2DateEnglish become "--", while the other methods let
 * NumberFormatException escape.
 */
package so.nian.util;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtils {

    private final static SimpleDateFormat formatMMDDSHHMM = new SimpleDateFormat(
            "MM-dd HH:mm");
    private final static SimpleDateFormat formatHHMM = new SimpleDateFormat(
            "HH:mm");
    private final static SimpleDateFormat formatYYMMDDSHHMM = new SimpleDateFormat(
            "yy-MM-dd HH:mm");
    private final static SimpleDateFormat formatYYYYMMDDSHHMM = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");

    static {
        // The zone is pinned so output does not depend on the device's default zone.
        formatMMDDSHHMM.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        formatHHMM.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        formatYYMMDDSHHMM.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        formatYYYYMMDDSHHMM.setTimeZone(TimeZone.getTimeZone("GMT+8"));
    }

    /**
     * Reused by time2Date, which overwrites its time before each format.
     */
    private static Date date = new Date(0L);

    private static Calendar today;
    private static Calendar now;

    public static String getTimeKey(String unix_time) {
        // Built on each call because it uses its own ddHHmm pattern.
        SimpleDateFormat sdf = new SimpleDateFormat("ddHHmm");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        long lcc_time = Long.valueOf(unix_time);
        String re_StrTime = sdf.format(new Date(lcc_time * 1000L));
        StringBuilder resBuilder = new StringBuilder(re_StrTime);
        // Index 5 is the last minute digit, so the key buckets times into ten-minute slots: day 5
        // at 14:37 gives 051437, which becomes 051430.
        resBuilder.setCharAt(5, '0');
        re_StrTime = resBuilder.toString();
        return re_StrTime;
    }

    public static int get2DayDiff(String day1, String day2) {
        Long day1s = Long.parseLong(day1) * 1000;
        Long day2s = Long.parseLong(day2) * 1000;
        // Integer division truncates toward zero, so 0 and 172800 give 2, 0 and 86399 give 0, and
        // a reversed pair gives a negative count.
        return (int) ((day2s - day1s) / (1000 * 60 * 60 * 24));
    }

    public static String time2Date(String timestampString, SimpleDateFormat sdf) {
        try {
            // Seconds are multiplied by 1000 to get milliseconds; a non-numeric or null string
            // lands in the catch.
            date.setTime(Long.parseLong(timestampString) * 1000L);
            return sdf.format(date);
        } catch (Exception e) {
            e.printStackTrace();
            return "--";
        }
    }

    public static String time2DateEnglish(String timestampString, String formats) {
        try {
            Long timestamp = Long.parseLong(timestampString) * 1000;
            // Locale.ENGLISH makes month and day names English whatever the device locale; a new
            // formatter is built for each call.
            SimpleDateFormat sdf = new SimpleDateFormat(formats, Locale.ENGLISH);
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            return sdf.format(new java.util.Date(timestamp));
        } catch (Exception e) {
            e.printStackTrace();
            return "--";
        }
    }

    public static String time2DateHHMM(String timestampString) {
        return time2Date(timestampString, formatHHMM);
    }

    public static String time2DateMMDDSHHMM(String timestampString) {
        return time2Date(timestampString, formatMMDDSHHMM);
    }

    public static String time2DateYYMMDDSHHMM(String timestampString) {
        return time2Date(timestampString, formatYYMMDDSHHMM);
    }

    public static String time2DateYYYYMMDDSHHMM(String timestampString) {
        return time2Date(timestampString, formatYYYYMMDDSHHMM);
    }

    public static String time2DateMMDDSHHMMwithDay(String timestampString) {
        // Today gives HH:mm, another day this year gives MM-dd HH:mm, and any other year gives
        // yy-MM-dd HH:mm.
        if (isToday(timestampString)) {
            return time2DateHHMM(timestampString);
        } else if (isYear(timestampString)) {
            return time2DateMMDDSHHMM(timestampString);
        }
        return time2DateYYMMDDSHHMM(timestampString);
    }

    public static boolean isToday(String unixtime) {
        today = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        now = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        now.setTimeInMillis(Long.parseLong(unixtime) * 1000L);

        // All three fields are compared in GMT+8, so two times on the same calendar day there
        // count as today even if they fall on different local days.
        if (today.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH)
                && today.get(Calendar.MONTH) == now.get(Calendar.MONTH)
                && today.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
            return true;
        }
        return false;

    }

    public static boolean isYear(String unixtime) {
        today = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        now = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        now.setTimeInMillis(Long.parseLong(unixtime) * 1000L);

        if (today.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
            return true;
        }

        return false;

    }

    public static String getTimeStr(String unixtime) {
        String time = "";
        // The literal string null is treated like a missing value and yields an empty string.
        if (unixtime == null || "null".equals(unixtime) || "".equals(unixtime)) {
            return time;
        } else {
            Long posts = Long.parseLong(unixtime);
            Long time1 = System.currentTimeMillis() / 1000L;
            Long delta = time1 - posts;

            // Future timestamps give a negative delta and also show as 刚刚. Deltas of 10 to 59
            // seconds show that count, so a delta of 42 gives 42秒前.
            if (delta < 10L) {
                time = "刚刚";
            } else if (delta < 60L) {
                time = delta + "秒前";
            } else {
                time = TimeUtils.time2DateMMDDSHHMMwithDay(unixtime);
            }

        }
        return time;
    }

}
