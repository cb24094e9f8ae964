package edu.gallavan.studiokit.util.date;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads ISO 8601 date-times such as 2024-05-01T13:45:30.123Z, 2024-05-01T13:45:30+02:00 or
 * 2024-05-01T13:45:30 (no zone: UTC).
 */
public class ISO8601 {

    private static final Pattern FORMAT = Pattern.compile(
            "(\\d{4})-(\\d{2})-(\\d{2})(?:T(\\d{2}):(\\d{2})(?::(\\d{2})(?:\\.(\\d+))?)?)?(Z|[+-]\\d{2}:?\\d{2})?");

    public static Calendar parse(String text) {
        Matcher m = FORMAT.matcher(text);
        if (!m.matches()) {
            throw new IllegalArgumentException("Not an ISO 8601 date: " + text);
        }
        String zone = m.group(8);
        TimeZone timeZone = TimeZone.getTimeZone(zone == null || zone.equals("Z") ? "UTC" : "GMT" + zone);
        Calendar calendar = new GregorianCalendar(timeZone);
        calendar.clear();
        calendar.set(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) - 1, Integer.parseInt(m.group(3)),
                number(m.group(4)), number(m.group(5)), number(m.group(6)));
        String fraction = m.group(7);
        if (fraction != null) {
            calendar.set(Calendar.MILLISECOND, Integer.parseInt((fraction + "00").substring(0, 3)));
        }
        return calendar;
    }

    private static int number(String group) {
        return group == null ? 0 : Integer.parseInt(group);
    }
}
