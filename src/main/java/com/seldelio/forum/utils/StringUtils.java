/*
 * Helpers that treat null and the empty string as missing and replace them with "" or "--" for
 * display. A string of spaces does not count as empty.
 */
package com.seldelio.forum.utils;

/**
 * String helpers for values the server may leave out.
 */
public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * null becomes "", so pieces can be joined for display.
     */
    public static String getStrByNull(String str) {
        return str == null ? "" : str;
    }

    /**
     * A missing birthday part (year, month or day) shows as "--".
     */
    public static String getStrByNullBirthday(String str) {
        return isEmpty(str) ? "--" : str;
    }

    /**
     * Removes the &lt;p&gt; and &lt;/p&gt; tags that wrap the server's HTML text.
     */
    public static String convertStrByP(String html) {
        if (html == null) {
            return "";
        }
        // The letter p must be followed by whitespace or '>', so "<p>Hi</p>" becomes "Hi" while
        // <pre> stays. Every p tag is removed, not only the outer pair.
        return html.replaceAll("</?[pP](\\s[^>]*)?>", "");
    }
}
