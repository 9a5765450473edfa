/*
 * Stand-in for the Model of the com.hornet.dateconverter library, which no registry here serves:
 * a date as year, month (0 = the first month) and day, in whichever calendar produced it.
 */
package com.hornet.dateconverter;

public class Model {
    private final int year;
    private final int month;
    private final int day;

    public Model(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }
}
