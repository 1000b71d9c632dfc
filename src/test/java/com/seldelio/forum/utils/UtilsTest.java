/*
 * Robolectric tests of the app's utilities: profile caching in the application context, parsing
 * and labelling of server timestamps, the size of the RSA output, and the solar to lunar
 * conversion. The label test swaps the process-wide default time zone and restores it in finally
 * so that later tests are not affected.
 */
package com.seldelio.forum.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.google.gson.Gson;
import com.seldelio.forum.mode.UserBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void profileCacheRoundTrip() {
        Context context = RuntimeEnvironment.getApplication();
        UserBean bean = new Gson().fromJson(
                "{\"body\":{\"account\":{\"uuid\":\"u-1\",\"nick_name\":\"张三\"}}}", UserBean.class);
        UserBean.setLocalInstance(context, bean);
        assertEquals("张三", UserBean.getLocalInstance(context).getBody().getAccount().getNick_name());
        UserBean.delLocalInstance(context);
        // After delLocalInstance the cache must read back as null, not as a stale bean.
        assertNull(UserBean.getLocalInstance(context));
    }

    @Test
    public void parsesServerTimestamps() {
        assertEquals(1797393236000L, TimeUtils.getTimeMs("2026-12-16T03:53:56Z"));
        // The second text is the same instant written with a +08:00 offset plus half a second, so
        // it parses to the first value plus 500 ms.
        assertEquals(1797393236500L, TimeUtils.getTimeMs("2026-12-16T11:53:56.5+08:00"));
        long now = System.currentTimeMillis();
        long echoed = TimeUtils.getTimeMs(TimeUtils.GetUTCTime());
        // Whole seconds are compared with a delta of 2 to allow for the time between the two clock
        // reads.
        assertEquals(now / 1000, echoed / 1000, 2);
    }

    @Test
    public void showsTodayYesterdayOrDateInDeviceZone() {
        TimeZone saved = TimeZone.getDefault();
        // Pinning the zone fixes the 8 hour offset the labels below rely on.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            Calendar day = Calendar.getInstance();
            day.set(Calendar.HOUR_OF_DAY, 8);
            day.set(Calendar.MINUTE, 5);
            SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            utc.setTimeZone(TimeZone.getTimeZone("UTC"));
            // 08:05 in Shanghai is 00:05 UTC; the label shows the device's local time.
            assertEquals("今天 08:05", TimeUtils.getTodayOrYesterday(utc.format(day.getTime())));
            day.add(Calendar.DAY_OF_MONTH, -1);
            assertEquals("昨天 08:05", TimeUtils.getTodayOrYesterday(utc.format(day.getTime())));
            day.add(Calendar.DAY_OF_MONTH, -1);
            // Two days back no longer gets a today or yesterday label and shows the date in the
            // device zone; this overload takes milliseconds instead of text.
            assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime()),
                    TimeUtils.getTodayOrYesterday(day.getTimeInMillis()));
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void encryptsWithTheEmbeddedKey() {
        String cipher = RSAUtils.encryptByPublic("password");
        assertNotNull(cipher);
        // A strict decoder: the text must be one line of standard Base64 of a 5120-bit block.
        assertEquals(640, java.util.Base64.getDecoder().decode(cipher).length);
    }

    @Test
    public void convertsSolarToLunar() {
        int[] newYear = ChineseCalendarTwo.solarToLunar(2024, 2, 10);
        assertArrayEquals(new int[]{2024, 1, 1}, newYear);
        // Months and days come back 1-based, hence the -1 when indexing lunarMonth and lunarDay.
        assertEquals("正月初一", ChineseCalendarTwo.lunarMonth[newYear[1] - 1] + ChineseCalendarTwo.lunarDay[newYear[2] - 1]);
        // 2023 has a leap second month; the third month starts after it.
        assertArrayEquals(new int[]{2023, 3, 1}, ChineseCalendarTwo.solarToLunar(2023, 4, 20));
    }
}
