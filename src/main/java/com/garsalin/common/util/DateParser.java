/*
 * Converts between Date and text in one fixed pattern, always in UTC, so text from dateToString
 * parses back to the same millisecond.
 */
package com.garsalin.common.util;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

@SuppressLint("SimpleDateFormat")
public class DateParser {

	public static final String dateFormat = "yyyy-MM-dd HH:mm:ss.SSSZ";
    public static final TimeZone utc = TimeZone.getTimeZone("UTC");

	public static String dateToString(Date date) {
        if (date == null) {
            return null;
        } else {
            // A new formatter is made per call because SimpleDateFormat is not thread-safe.
            final DateFormat df = new SimpleDateFormat(dateFormat);
            df.setTimeZone(utc);
            return df.format(date);
        }
    }

    public static Date stringToDate(String dateAsString) {
        try {
            final DateFormat df = new SimpleDateFormat(dateFormat);
            df.setTimeZone(utc);
            return df.parse(dateAsString);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }


}
