/*
 * Converts a Gregorian date to a Chinese lunar year, month and day by counting whole days from the
 * start date in FIRST_DAY and then walking the packed LUNAR_INFO table. solarToLunar first
 * subtracts entire lunar years through yearDays, then months through monthDays and leapDays, all
 * of which read one table entry through info. Nothing is cached, so every call recomputes year
 * lengths from 1900 forward. The name arrays follow the 1-based result: month m is lunarMonth[m -
 * 1] and day d is lunarDay[d - 1].
 */
package com.seldelio.forum.utils;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Gregorian to Chinese lunar date conversion for the years 1900-2100.
 */
public class ChineseCalendarTwo {

    public static final String[] lunarMonth = {"正月", "二月", "三月", "四月", "五月", "六月",
            "七月", "八月", "九月", "十月", "冬月", "腊月"};

    public static final String[] lunarDay = {"初一", "初二", "初三", "初四", "初五", "初六", "初七", "初八", "初九", "初十",
            "十一", "十二", "十三", "十四", "十五", "十六", "十七", "十八", "十九", "二十",
            "廿一", "廿二", "廿三", "廿四", "廿五", "廿六", "廿七", "廿八", "廿九", "三十"};

    /**
     * One entry per lunar year from 1900 (China time). Bits 15..4: months 1..12, set when the month
     * has 30 days (else 29); bits 3..0: the month a leap month follows (0: no leap month);
     * bit 16: the leap month has 30 days.
     */
    private static final int[] LUNAR_INFO = {
            0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554, 0x056a0, 0x09ad0, 0x055d2,
            0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0, 0x18da3, 0x095b0, 0x14977,
            0x04970, 0x0a4b0, 0x1b0b6, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2, 0x04970,
            0x06566, 0x0d4a0, 0x0ea50, 0x16a95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7, 0x0c950,
            0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950, 0x0b557,
            0x06ca0, 0x0b550, 0x15355, 0x04db0, 0x025b0, 0x18573, 0x052b0, 0x0a9a8, 0x0e950, 0x06aa0,
            0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0,
            0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x195a6,
            0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x1ad47, 0x0ab60, 0x09570,
            0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x05ac0, 0x0ab60, 0x096e5, 0x092e0,
            0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5,
            0x0a950, 0x0b4a0, 0x0bca4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x05270, 0x0a930,
            0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4f0, 0x05260, 0x0ea65, 0x0d520,
            0x0daa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45,
            0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0,
            0x14b63, 0x09370, 0x049f8, 0x04970, 0x064b0, 0x168a6, 0x0ea50, 0x06b20, 0x1a6c4, 0x0aae0,
            0x092e0, 0x0d2e3, 0x0c960, 0x0d557, 0x0d4a0, 0x0da50, 0x05d55, 0x056a0, 0x0a6d0, 0x055d4,
            0x092d0, 0x0a9b8, 0x0a950, 0x0b4a0, 0x0b6a6, 0x0ad50, 0x055a0, 0x0aba4, 0x0a5b0, 0x052b0,
            0x0b273, 0x06930, 0x07337, 0x06aa0, 0x0ad50, 0x14b55, 0x04b60, 0x0a570, 0x054e4, 0x0d160,
            0x0e968, 0x0d520, 0x0daa0, 0x16aa6, 0x056d0, 0x04ae0, 0x0a9d4, 0x0a2d0, 0x0d150, 0x0f252,
            0x0d520
    };

    /**
     * Lunar year described by LUNAR_INFO[0]; info subtracts it to get the table index.
     */
    private static final int FIRST_YEAR = 1900;

    /** Lunar 1900-01-01 is 1900-01-31. */
    private static final long FIRST_DAY = utcDay(1900, 1, 31);

    /**
     * Converts a Gregorian date (month 1-12) to {lunar year, lunar month 1-12, lunar day 1-30}.
     * A day in a leap month gives the number of the month it follows.
     */
    public static int[] solarToLunar(int year, int month, int day) {
        // Both dates are taken at UTC midnight, so daylight saving cannot shift the difference.
        // The date in FIRST_DAY gives offset 0, which ends as lunar year 1900, month 1, day 1; the
        // next day gives day 2.
        long offset = utcDay(year, month, day) - FIRST_DAY;
        if (offset < 0) {
            throw new IllegalArgumentException("date before 1900-01-31");
        }
        int lunarYear = FIRST_YEAR;
        // Subtracts whole lunar years until the rest fits in one, leaving 0 <= offset <
        // yearDays(lunarYear). Past lunar year 2100, info throws instead of reading beyond the
        // table.
        while (offset >= yearDays(lunarYear)) {
            offset -= yearDays(lunarYear);
            lunarYear++;
        }
        // 0 means the year has no leap month, and since lunarMonth starts at 1 the leap branch
        // below is then never taken.
        int leap = leapMonth(lunarYear);
        int lunarMonth = 1;
        boolean inLeap = false;
        while (true) {
            int days = inLeap ? leapDays(lunarYear) : monthDays(lunarYear, lunarMonth);
            if (offset < days) {
                break;
            }
            offset -= days;
            // After the month that the leap month follows, the next pass counts the leap month
            // under the same number; otherwise the number advances. With made-up lengths, offset
            // 40 in a year whose month 1 has 30 days leaves 10 for month 2, which gives day 11.
            if (!inLeap && lunarMonth == leap) {
                inLeap = true;
            } else {
                inLeap = false;
                lunarMonth++;
            }
        }
        // offset is now the 0-based day in the month found. The loop cannot pass month 12, because
        // the regular months and the leap month add up to yearDays.
        return new int[]{lunarYear, lunarMonth, (int) offset + 1};
    }

    /**
     * clear() drops the current time of day, so the milliseconds are an exact multiple of a day
     * and the division leaves no remainder, even for negative values before 1970.
     */
    private static long utcDay(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.clear();
        calendar.set(year, month - 1, day);
        return calendar.getTimeInMillis() / (24L * 60 * 60 * 1000);
    }

    /**
     * Only the upper end is checked here; years before 1900 never reach this method because
     * solarToLunar rejects earlier dates first.
     */
    private static int info(int lunarYear) {
        int index = lunarYear - FIRST_YEAR;
        if (index >= LUNAR_INFO.length) {
            throw new IllegalArgumentException("date after lunar year 2100");
        }
        return LUNAR_INFO[index];
    }

    private static int leapMonth(int lunarYear) {
        return info(lunarYear) & 0xf;
    }

    private static int leapDays(int lunarYear) {
        if (leapMonth(lunarYear) == 0) {
            return 0;
        }
        return (info(lunarYear) & 0x10000) != 0 ? 30 : 29;
    }

    private static int monthDays(int lunarYear, int lunarMonth) {
        // Month 1 tests bit 0x8000 and month 12 tests 0x8000 >> 11, which is 0x10.
        return (info(lunarYear) & (0x8000 >> (lunarMonth - 1))) != 0 ? 30 : 29;
    }

    private static int yearDays(int lunarYear) {
        // The leap month contributes 0 days when the year has none.
        int days = leapDays(lunarYear);
        for (int m = 1; m <= 12; m++) {
            days += monthDays(lunarYear, m);
        }
        return days;
    }
}
