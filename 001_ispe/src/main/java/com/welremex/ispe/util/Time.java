/*
 * Converts between java.util.Date and java.time values and finds day boundaries, using the JVM's
 * default zone everywhere except toUTCDate. Each helper that returns a Date ends in
 * toDate(ZonedDateTime), which turns the zoned value into an instant.
 */
package com.welremex.ispe.util;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Date;

public class Time {
    public static LocalDate now() {
        return LocalDate.now();
    }

    public static Date nowDate() {
        return new Date();
    }

    /**
     * Precision stops at seconds: the result is 23:59:59.000 local time, so fractions of the final
     * second fall after it.
     */
    public static Date endOfTodayDate() {
        var endOfToday = LocalDate.now().atTime(23, 59, 59);
        return toDate(endOfToday.atZone(ZoneId.systemDefault()));
    }

    /**
     * Same calendar day one year back, at local midnight; with Period arithmetic a February 29
     * maps to February 28.
     */
    public static Date yearAgoDate() {
        var yearAgo = LocalDate.now().minus(Period.ofYears(1));
        return toDate(yearAgo.atStartOfDay(ZoneId.systemDefault()));
    }

    public static LocalDate yearAgo() {
        return LocalDate.now().minus(Period.ofYears(1));
    }

    /**
     * Truncates to the local calendar day and then adds one day, so an input at 15:30 yields 00:00
     * of the following day.
     */
    public static Date nextDayStartDate(Date date) {
        var zonedDateTime = date.toInstant().atZone(ZoneId.systemDefault());
        var nextDayStart = zonedDateTime.toLocalDate().atStartOfDay().plusDays(1);

        return toDate(nextDayStart.atZone(ZoneId.systemDefault()));
    }

    public static Date dayStartDate(Date date) {
        var zonedDateTime = date.toInstant().atZone(ZoneId.systemDefault());
        var dayStart = zonedDateTime.toLocalDate().atStartOfDay();

        return toDate(dayStart.atZone(ZoneId.systemDefault()));
    }

    public static Date toDate(LocalDate localDate) {
        return toDate(localDate.atStartOfDay());
    }

    public static Date toDate(LocalDateTime localDateTime) {
        return toDate(localDateTime.atZone(ZoneId.systemDefault()));
    }

    public static Date toDate(ZonedDateTime zonedDateTime) {
        return Date.from(zonedDateTime.toInstant());
    }

    public static LocalDate toLocalDate(Date date) {
        return toLocalDateTime(date).toLocalDate();
    }

    public static LocalDateTime toLocalDateTime(Date date) {
        return LocalDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault());
    }

    /**
     * Returns UTC wall-clock fields with the zone dropped, unlike toLocalDateTime, which uses the
     * default zone.
     */
    public static LocalDateTime toUTCDate(Date date) {
        var utcDateTime = ZonedDateTime.ofInstant(date.toInstant(), ZoneId.of("UTC"));
        return utcDateTime.toLocalDateTime();
    }
}
