/*
 * Converts between the server's UTC timestamp strings, epoch milliseconds and display text.
 * getTimeMs matches the text against TIMESTAMP, builds the instant in UTC and then applies the
 * fraction and the offset. The String form of getTodayOrYesterday passes that result to the long
 * form, which compares calendar days in the device zone. GetUTCTime writes text that the same
 * pattern accepts.
 */
package com.seldelio.forum.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Server timestamps: UTC strings such as "2026-12-16T03:53:56Z".
 */
public class TimeUtils {

    /**
     * The server's form, also accepting a space for 'T', fractional seconds and an offset such as
     * +08:00 or +0800 in place of Z. A time without a zone is taken as UTC.
     */
    private static final Pattern TIMESTAMP = Pattern.compile(
            "(\\d{4})-(\\d{1,2})-(\\d{1,2})[T ](\\d{1,2}):(\\d{2})(?::(\\d{2})(?:[.,](\\d+))?)?\\s*(Z|[+-]\\d{2}(?::?\\d{2})?)?");

    /**
     * Parses a server timestamp to epoch milliseconds. Throws IllegalArgumentException when the
     * text is not a timestamp.
     */
    public static long getTimeMs(String time) {
        if (time == null) {
            throw new IllegalArgumentException("no time");
        }
        // matches() requires the whole trimmed text to fit the pattern, so trailing text causes a
        // failure rather than being ignored.
        Matcher m = TIMESTAMP.matcher(time.trim());
        if (!m.matches()) {
            throw new IllegalArgumentException("not a time: " + time);
        }
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.clear();
        // Calendar months are 0-based, hence the - 1. Missing seconds count as 0, and clear()
        // leaves the milliseconds at 0 for the fraction step.
        calendar.set(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) - 1, Integer.parseInt(m.group(3)),
                Integer.parseInt(m.group(4)), Integer.parseInt(m.group(5)),
                m.group(6) == null ? 0 : Integer.parseInt(m.group(6)));
        long ms = calendar.getTimeInMillis();
        if (m.group(7) != null) {
            // The fraction is padded and then cut to three digits of milliseconds: ".5" gives 500
            // and ".123456" gives 123.
            ms += Integer.parseInt((m.group(7) + "00").substring(0, 3));
        }
        String zone = m.group(8);
        if (zone != null && !"Z".equals(zone)) {
            String digits = zone.substring(1).replace(":", "");
            int minutes = Integer.parseInt(digits.substring(0, 2)) * 60;
            if (digits.length() > 2) {
                minutes += Integer.parseInt(digits.substring(2));
            }
            // Shifts local time back to UTC: "11:53:56+08:00" gives the digits "0800", which is
            // 480 minutes, and the same instant as 03:53:56Z. A minus sign adds the minutes
            // instead.
            ms -= (zone.charAt(0) == '-' ? -minutes : minutes) * 60 * 1000L;
        }
        return ms;
    }

    /**
     * Display text for a server timestamp, see getTodayOrYesterday(long).
     */
    public static String getTodayOrYesterday(String time) {
        return getTodayOrYesterday(getTimeMs(time));
    }

    /**
     * "今天 HH:mm" for today, "昨天 HH:mm" for yesterday, else "yyyy-MM-dd", in the device's time zone.
     */
    public static String getTodayOrYesterday(long millis) {
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(millis);
        Calendar today = Calendar.getInstance();
        Date date = new Date(millis);
        if (isSameDay(time, today)) {
            return "今天 " + new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
        }
        // Stepping back through Calendar handles month and year boundaries. Because isSameDay
        // compares year and day of year, the first day of a year still finds its yesterday.
        today.add(Calendar.DAY_OF_MONTH, -1);
        if (isSameDay(time, today)) {
            return "昨天 " + new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }

    /**
     * Now, in the server's timestamp form (UTC).
     */
    public static String GetUTCTime() {
        // Second precision only, which getTimeMs parses back.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    private static boolean isSameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
