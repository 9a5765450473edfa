/*
 * Turns day and month numbers into display text: an ordinal suffix for a day of the month, and
 * English or Nepali month names looked up by index in two fixed tables.
 */
package com.velvilix.roadwaystravel.utilities;

/**
 * Names for dates shown on screen and printed on tickets. Months are numbered 1 to 12.
 */
public class DateUtils {
    private static final String[] MONTHS = {"January", "February", "March", "April", "May", "June", "July",
            "August", "September", "October", "November", "December"};
    private static final String[] NEPALI_MONTHS = {"Baishakh", "Jestha", "Ashadh", "Shrawan", "Bhadra", "Ashwin",
            "Kartik", "Mangsir", "Poush", "Magh", "Falgun", "Chaitra"};

    public static String getDateSuffix(int day) {
        // Eleven to thirteen take th before the last digit decides, so 21 gives st, 22 nd and 23
        // rd.
        if (day >= 11 && day <= 13) {
            return "th";
        }
        switch (day % 10) {
            case 1:
                return "st";
            case 2:
                return "nd";
            case 3:
                return "rd";
            default:
                return "th";
        }
    }

    public static String getMonthName(int month) {
        // Months 1 to 12 map to indexes 0 to 11; 0 or 13 throws ArrayIndexOutOfBoundsException.
        return MONTHS[month - 1];
    }

    public static String getNepaliMonth(int month) {
        return NEPALI_MONTHS[month - 1];
    }
}
