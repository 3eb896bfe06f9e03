/*
 * Turns timestamp strings in the pattern yyyy-MM-dd'T'HH:mm:ss into display text: MM/dd/yy for
 * dates, HH:mm for times, or both for parseDateTime. Each call builds new SimpleDateFormat
 * instances, which use the default locale and time zone.
 */
package com.bridetro.convoy.android.phone.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class TextUtils {

    public static final String DATE_FORMAT_FROM_PAYLOAD = "yyyy-MM-dd'T'HH:mm:ss";
    public static final String DATE_FORMAT = "MM/dd/yy";
    public static final String TIME_FORMAT = "HH:mm";
    public static final String EMPTY_DATE = "--/--/--:--";

    /**
     * Strips the last six characters, the length of an offset such as "-07:00". Strings of six
     * characters or fewer come back unchanged.
     */
    private String removeTimezone(String dateString) {
        if (dateString.length() > 6) {
            dateString = dateString.substring(0, dateString.length() - 6);
        }
        return dateString;
    }

    public String parseDate(String dateString) {
        String parsedDateStr = removeTimezone(dateString);
        SimpleDateFormat inputFormat = new SimpleDateFormat(DATE_FORMAT_FROM_PAYLOAD);
        SimpleDateFormat outputFormat = new SimpleDateFormat(DATE_FORMAT);
        try {
            // The original string is parsed, not the trimmed one. DateFormat.parse stops at the
            // end of the pattern, so a trailing offset is ignored. The trimmed text is returned
            // only if parsing fails.
            Date date = inputFormat.parse(dateString);
            parsedDateStr = outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return parsedDateStr;
    }

    public String parseTime(String dateString) {
        String parsedDateStr = removeTimezone(dateString);
        SimpleDateFormat inputFormat = new SimpleDateFormat(DATE_FORMAT_FROM_PAYLOAD);
        SimpleDateFormat outputFormat = new SimpleDateFormat(TIME_FORMAT);
        try {
            Date date = inputFormat.parse(dateString);
            parsedDateStr = outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return parsedDateStr;
    }

    public String parseDateTime(String dateString) {
        // Null and empty input both give EMPTY_DATE. Otherwise the date and time parts are joined
        // with one space, and each part falls back to its trimmed raw string.
        if(dateString != null) {
            if(dateString.isEmpty()) return EMPTY_DATE;
            dateString = parseDate(dateString) + " " + parseTime(dateString);
            return dateString;
        }
        return EMPTY_DATE;
    }

}
