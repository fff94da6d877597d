/*
 * Checks static helpers in Methods on which the first run, the horoscopes and the settings rely.
 * They cover the western sign from a Date or an "m/d/yyyy" string and the Chinese sign from the
 * year. They also cover the stored birthday strings, day offsets, the time zone offset, tag
 * stripping and check box backgrounds. Robolectric provides the Context, resources and views some
 * of these helpers need.
 */
package com.mivatro.horoscope;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/** The sign and date rules in Methods that the first run, the horoscopes and the settings rest on. */
@RunWith(RobolectricTestRunner.class)
public class MethodsRulesTest {

    private static Date date(int year, int month, int day) {
        // GregorianCalendar counts months from 0, so the helper takes a calendar month and
        // subtracts 1; date(1990, 7, 15) is 15 July 1990.
        return new GregorianCalendar(year, month - 1, day).getTime();
    }

    @Test
    public void westernSignChangesAfterEachMonthsCutOffDay() {
        // month, last day of the earlier sign, earlier sign, later sign (Dec/Jan wraps to Capricorn)
        int[][] cutOffs = {{1, 19, 10, 11}, {2, 18, 11, 12}, {3, 20, 12, 1}, {4, 19, 1, 2}, {5, 20, 2, 3},
                {6, 20, 3, 4}, {7, 22, 4, 5}, {8, 22, 5, 6}, {9, 22, 6, 7}, {10, 22, 7, 8}, {11, 21, 8, 9},
                {12, 21, 9, 10}};
        // Each row checks both sides of a cut-off through both entry points; for {3, 20, 12, 1},
        // 20 March must give 12 and 21 March must give 1.
        for (int[] c : cutOffs) {
            assertEquals("by date " + c[0] + "/" + c[1], c[2], Methods.getHoroscopeSignIdByDate(date(1990, c[0], c[1])));
            assertEquals(c[3], Methods.getHoroscopeSignIdByDate(date(1990, c[0], c[1] + 1)));
            assertEquals("by string " + c[0] + "/" + c[1], c[2], Methods.getHoroscopeSignIdByString(c[0] + "/" + c[1] + "/1990"));
            assertEquals(c[3], Methods.getHoroscopeSignIdByString(c[0] + "/" + (c[1] + 1) + "/1990"));
        }
        // An empty string and the month 13 must both give 0 and not throw.
        assertEquals(0, Methods.getHoroscopeSignIdByString(""));
        assertEquals(0, Methods.getHoroscopeSignIdByString("13/01/1990"));
    }

    @Test
    public void chineseSignFollowsTheTwelveYearCycle() {
        // 1900 Rat (9), 1901 Ox, 1902 Tiger, 1903 Rabbit, 1904 Dragon (1) ... 1911 Pig (8)
        int[] cycle = {9, 10, 11, 12, 1, 2, 3, 4, 5, 6, 7, 8};
        for (int i = 0; i < 12; i++) {
            // The sign depends only on the year's place in the cycle: 1990 − 1900 = 90, 90 mod 12
            // = 6, and cycle[6] is 3.
            assertEquals("year " + (1900 + i), cycle[i], Methods.getChineseHoroscopeSign(date(1900 + i, 7, 15)));
        }
        assertEquals(3, Methods.getChineseHoroscopeSign(date(1990, 7, 15)));
        // The string form is day/month/year, the reverse order of the western string form above.
        assertEquals(3, Methods.getChineseHoroscopeSignByString("15/7/1990"));
    }

    @Test
    public void birthdayStringsArePaddedAsStored() {
        Context context = RuntimeEnvironment.getApplication();
        // "bday" is "MM-dd" from a zero-based month, for each padding branch
        assertEquals("01-05", Methods.getStringFromInt(context, 0, 5));
        // Each getStringFromInt call also writes "bday", so after the last call the stored value
        // is "11-23".
        assertEquals("07-15", Methods.getStringFromInt(context, 6, 15));
        assertEquals("10-05", Methods.getStringFromInt(context, 9, 5));
        assertEquals("11-23", Methods.getStringFromInt(context, 10, 23));
        assertEquals("11-23", SharedPrefs.getString("bday", context));

        // "userBday" is "d/m/yyyy", both parts padded when both are single digits
        assertEquals("15/1/1990", Methods.getStringDateUser(0, 15, 1990));
        // Both parts are padded only when both are single digits: "15/1/1990" and "5/12/1990" keep
        // their single digit, while day 5 of month 0 becomes "05/01/1990".
        assertEquals("05/01/1990", Methods.getStringDateUser(0, 5, 1990));
        assertEquals("5/12/1990", Methods.getStringDateUser(11, 5, 1990));
        // October (month 9) has a two-digit month number: it must not be padded to "010"
        assertEquals("10", Methods.getStringDateUser(9, 5, 1990).split("/")[1]);
    }

    @Test
    public void getDateCountsDaysFromToday() {
        LocalDate today = LocalDate.now();
        // getDate returns yyyy-MM-dd, the same form as LocalDate.toString, counted in whole days
        // from today.
        assertEquals(today.toString(), Methods.getDate(0));
        assertEquals(today.minusDays(1).toString(), Methods.getDate(-1));
        assertEquals(today.plusDays(1).toString(), Methods.getDate(1));
    }

    @Test
    public void timeZoneWestOfGmtIsNegative() {
        TimeZone zone = TimeZone.getDefault();
        try {
            // The default time zone is shared by the whole JVM, so it is restored in finally to
            // keep other tests unaffected.
            TimeZone.setDefault(TimeZone.getTimeZone("GMT-08:00"));
            assertEquals(-8, Methods.getTimeZone());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void textHelpersKeepOnlyThePlainText() {
        assertEquals("Hi", Methods.removeTags("<b>Hi"));
        // Only the text after the last tag is kept: "a<br>b<i>c" gives "c".
        assertEquals("c", Methods.removeTags("a<br>b<i>c"));
        assertEquals("no tags", Methods.removeTags("no tags"));
        // fromHtml returns "" for null and drops the markup from HTML text.
        assertEquals("", Methods.fromHtml(null));
        assertEquals("Hi there", Methods.fromHtml("<b>Hi</b> there"));
    }

    @Test
    public void checkBoxColourFallsBackToTheDefault() {
        View box = new View(RuntimeEnvironment.getApplication());
        // Index 0 falls back to the default drawable and 4 gives the blue one; the return value
        // and the background resource must be the same id.
        assertEquals(R.drawable.checkbox_default, Methods.setCheckBoxColor(box, 0));
        assertEquals(R.drawable.checkbox_default, shadowOf(box.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.checkbox_blue, Methods.setCheckBoxColor(box, 4));
        assertEquals(R.drawable.checkbox_blue, shadowOf(box.getBackground()).getCreatedFromResId());
    }
}
