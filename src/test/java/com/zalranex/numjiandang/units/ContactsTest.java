/*
 * Checks the Contacts helpers that turn a Unix-seconds string into display text: a clock time for
 * today, a 昨天 prefix for yesterday, month-day plus time earlier this year, a bare date for older
 * years, and empty text for missing input. Each case builds a local Calendar time and passes it
 * through sec, so expected strings follow the default time zone.
 */
package com.zalranex.numjiandang.units;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    /**
     * Truncates milliseconds to whole seconds as a decimal string, e.g. 1400040000123 gives
     * "1400040000", the form both Contacts formatters take.
     */
    private static String sec(long ms) {
        return String.valueOf(ms / 1000);
    }

    @Test
    public void nowTimeSecIsUnixSeconds() {
        // One second of slack is allowed because the two clocks are read at different instants and
        // may fall on either side of a second boundary.
        assertTrue(Math.abs(Contacts.NowTimeSec() - System.currentTimeMillis() / 1000) <= 1);
    }

    @Test
    public void todayShowsHourAndMinute() {
        // Drops the millisecond part so the expected HH:mm is built from the same whole second the
        // formatter receives.
        long now = System.currentTimeMillis() / 1000 * 1000;
        assertEquals(new SimpleDateFormat("HH:mm").format(new Date(now)),
                Contacts.ContactPersontimeChange(sec(now)));
    }

    @Test
    public void yesterdayIsMarked() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -1);
        c.set(Calendar.HOUR_OF_DAY, 12);
        c.set(Calendar.MINUTE, 5);
        assertEquals("昨天 12:05", Contacts.ContactPersontimeChange(sec(c.getTimeInMillis())));
    }

    @Test
    public void earlierThisYearShowsMonthDay() {
        Calendar c = Calendar.getInstance();
        // Skipped on the first two days of the year, when day one is today or yesterday and
        // another branch of the formatter would answer.
        if (c.get(Calendar.DAY_OF_YEAR) < 3) {
            return;
        }
        c.set(Calendar.DAY_OF_YEAR, 1);
        c.set(Calendar.HOUR_OF_DAY, 8);
        c.set(Calendar.MINUTE, 30);
        assertEquals("01-01 08:30", Contacts.ContactPersontimeChange(sec(c.getTimeInMillis())));
    }

    @Test
    public void olderYearShowsDate() {
        Calendar c = Calendar.getInstance();
        c.set(2001, Calendar.FEBRUARY, 3, 10, 0);
        assertEquals("2001-02-03", Contacts.ContactPersontimeChange(sec(c.getTimeInMillis())));
    }

    @Test
    public void missingTimeGivesEmptyText() {
        assertEquals("", Contacts.ContactPersontimeChange(null));
        assertEquals("", Contacts.ContactPersontimeChange(""));
        assertEquals("", Contacts.ContactPersontimeChange("null"));
    }

    @Test
    public void timeChangeFormatsDateAndKeepsOtherText() {
        Calendar c = Calendar.getInstance();
        c.set(2014, Calendar.MAY, 14, 12, 0);
        assertEquals("2014-05-14", Contacts.timeChange(sec(c.getTimeInMillis())));
        assertEquals("abc", Contacts.timeChange("abc"));
    }
}
