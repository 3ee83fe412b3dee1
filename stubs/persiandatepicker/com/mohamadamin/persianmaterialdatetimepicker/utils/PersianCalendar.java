// Replacement for PersianMaterialDateTimePicker's PersianCalendar: a small working stand-in written for this project.
package com.mohamadamin.persianmaterialdatetimepicker.utils;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Today's date in the Jalali (Persian) calendar, taken from the device's local Gregorian date.
 * Month is 1..12. Leap years follow the 33-year rule, which matches the official calendar
 * for the years this app meets.
 */
public class PersianCalendar {

    private int persianYear;
    private int persianMonth;
    private int persianDay;

    public PersianCalendar() {
        Calendar local = Calendar.getInstance();
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(local.get(Calendar.YEAR), local.get(Calendar.MONTH), local.get(Calendar.DAY_OF_MONTH));
        long epochDay = utc.getTimeInMillis() / 86400000L;
        // 1 Farvardin 1400 was 2021-03-21, epoch day 18707
        long d = epochDay - 18707;
        int year = 1400;
        while (d < 0) {
            year--;
            d += daysInYear(year);
        }
        while (d >= daysInYear(year)) {
            d -= daysInYear(year);
            year++;
        }
        persianYear = year;
        if (d < 186) {
            persianMonth = (int) (d / 31) + 1;
            persianDay = (int) (d % 31) + 1;
        } else {
            d -= 186;
            persianMonth = (int) (d / 30) + 7;
            persianDay = (int) (d % 30) + 1;
        }
    }

    private static int daysInYear(int year) {
        switch (((year % 33) + 33) % 33) {
            case 1: case 5: case 9: case 13: case 17: case 22: case 26: case 30:
                return 366;
            default:
                return 365;
        }
    }

    public int getPersianYear() {
        return persianYear;
    }

    public int getPersianMonth() {
        return persianMonth;
    }

    public int getPersianDay() {
        return persianDay;
    }
}
