/*
 * Turns a Date into text by subtracting it from the current clock time. It picks the first band
 * the age falls under, and the count is truncated by integer division.
 */
package com.jaldavel.newsgooglereader.data;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Tells the age of an item as relative text: "just now", "5 min ago", "3 h ago", "2 days ago", and
 * the date itself from a week on. A date in the future counts as just now.
 */
public class TimeSpanConverter {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    public String toTimeSpanString(Date date) {
        long age = System.currentTimeMillis() - date.getTime();
        if (age < MINUTE) {
            return "just now";
        } else if (age < HOUR) {
            // Truncated, so an age of 119 seconds reads "1 min ago".
            return age / MINUTE + " min ago";
        } else if (age < DAY) {
            return age / HOUR + " h ago";
        } else if (age < 7 * DAY) {
            // days is 1 to 6 here. For example, 47 hours gives 1 and the singular form.
            long days = age / DAY;
            return days + (days == 1 ? " day ago" : " days ago");
        }
        // A new formatter is made on each call, in the default locale.
        return new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(date);
    }
}
