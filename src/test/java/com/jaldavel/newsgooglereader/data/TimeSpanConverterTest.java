/*
 * Checks TimeSpanConverter.toTimeSpanString on dates a given number of milliseconds before now, on
 * both sides of each boundary between "just now", minutes, hours, days and a full date.
 */
package com.jaldavel.newsgooglereader.data;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeSpanConverterTest {

    private final TimeSpanConverter converter = new TimeSpanConverter();

    /**
     * A positive argument gives a past date and a negative one gives a future date.
     */
    private String ago(long millis) {
        return converter.toTimeSpanString(new Date(System.currentTimeMillis() - millis));
    }

    @Test
    public void tellsTheAgeInTheUnitOfItsRange() {
        assertEquals("just now", ago(59_000));
        // A date a minute in the future also reads "just now".
        assertEquals("just now", ago(-60_000));
        assertEquals("1 min ago", ago(61_000));
        assertEquals("59 min ago", ago(59 * 60_000L + 59_000));
        assertEquals("1 h ago", ago(60 * 60_000L));
        assertEquals("23 h ago", ago(24 * 3_600_000L - 1000));
        assertEquals("1 day ago", ago(24 * 3_600_000L));
        assertEquals("6 days ago", ago(7 * 24 * 3_600_000L - 1000));
        // From seven days on, the date itself is shown in the default locale's "dd MMM yyyy" form
        // instead of a span.
        Date weekOld = new Date(System.currentTimeMillis() - 7 * 24 * 3_600_000L);
        assertEquals(new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(weekOld), converter.toTimeSpanString(weekOld));
    }
}
