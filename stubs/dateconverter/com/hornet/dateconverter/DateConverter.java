/*
 * Stand-in for the DateConverter of the com.hornet.dateconverter library, which no registry here
 * serves. It converts between the Gregorian (AD) and Bikram Sambat (BS) calendars by counting days
 * from a known pair of dates through the table of BS month lengths, for BS 2070 to 2090.
 * Results are Models whose month is 0-based; getEnglishDate takes a BS month from 1 to 12.
 */
package com.hornet.dateconverter;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.concurrent.TimeUnit;

public class DateConverter {
    /** BS 2070 Baishakh 1 fell on AD 2013 April 14. */
    static final int FIRST_BS_YEAR = 2070;
    private static final long FIRST_DAY_UTC = new GregorianCalendar(2013, Calendar.APRIL, 14).getTimeInMillis();

    static final int[][] MONTH_DAYS = {
            {31, 31, 31, 32, 31, 31, 29, 30, 30, 29, 30, 30}, // 2070
            {31, 31, 32, 31, 31, 31, 30, 29, 30, 29, 30, 30},
            {31, 32, 31, 32, 31, 30, 30, 29, 30, 29, 30, 30},
            {31, 32, 31, 32, 31, 30, 30, 30, 29, 29, 30, 31},
            {31, 31, 31, 32, 31, 31, 30, 29, 30, 29, 30, 30},
            {31, 31, 32, 31, 31, 31, 30, 29, 30, 29, 30, 30}, // 2075
            {31, 32, 31, 32, 31, 30, 30, 30, 29, 29, 30, 30},
            {31, 32, 31, 32, 31, 30, 30, 30, 29, 30, 29, 31},
            {31, 31, 31, 32, 31, 31, 30, 29, 30, 29, 30, 30},
            {31, 31, 32, 31, 31, 31, 30, 29, 30, 29, 30, 30},
            {31, 32, 31, 32, 31, 30, 30, 30, 29, 29, 30, 30}, // 2080
            {31, 31, 32, 32, 31, 30, 30, 30, 29, 30, 30, 30},
            {30, 32, 31, 32, 31, 30, 30, 30, 29, 30, 30, 30},
            {31, 31, 32, 31, 31, 30, 30, 30, 29, 30, 30, 30},
            {31, 31, 32, 31, 31, 30, 30, 30, 29, 30, 30, 30},
            {31, 32, 31, 32, 30, 31, 30, 30, 29, 30, 30, 30}, // 2085
            {30, 32, 31, 32, 31, 30, 30, 30, 29, 30, 30, 30},
            {31, 31, 32, 31, 31, 31, 30, 30, 29, 30, 30, 30},
            {30, 31, 32, 32, 30, 31, 30, 30, 29, 30, 30, 30},
            {30, 32, 31, 32, 31, 30, 30, 30, 29, 30, 30, 30},
            {30, 32, 31, 32, 31, 30, 30, 30, 29, 30, 30, 30}, // 2090
    };

    public Model getNepaliDate(Calendar calendar) {
        Calendar utc = new GregorianCalendar(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        long days = Math.round((utc.getTimeInMillis() - FIRST_DAY_UTC) / (double) TimeUnit.DAYS.toMillis(1));
        if (days < 0) {
            throw new IllegalArgumentException("Date before BS " + FIRST_BS_YEAR);
        }
        for (int y = 0; y < MONTH_DAYS.length; y++) {
            for (int m = 0; m < 12; m++) {
                if (days < MONTH_DAYS[y][m]) {
                    return new Model(FIRST_BS_YEAR + y, m, (int) days + 1);
                }
                days -= MONTH_DAYS[y][m];
            }
        }
        throw new IllegalArgumentException("Date after the BS table");
    }

    public Model getEnglishDate(int year, int month, int day) {
        int y = year - FIRST_BS_YEAR;
        if (y < 0 || y >= MONTH_DAYS.length || month < 1 || month > 12 || day < 1 || day > MONTH_DAYS[y][month - 1]) {
            throw new IllegalArgumentException("No BS date " + year + "-" + month + "-" + day);
        }
        int days = day - 1;
        for (int i = 0; i < y; i++) {
            for (int m = 0; m < 12; m++) {
                days += MONTH_DAYS[i][m];
            }
        }
        for (int m = 0; m < month - 1; m++) {
            days += MONTH_DAYS[y][m];
        }
        Calendar calendar = new GregorianCalendar(2013, Calendar.APRIL, 14);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return new Model(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }
}
