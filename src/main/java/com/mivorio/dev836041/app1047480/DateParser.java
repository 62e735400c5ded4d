package com.mivorio.dev836041.app1047480;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Feed dates. The storage format is fixed-width UTC, so stored dates sort as text in time order
 * (the provider orders and compares them in SQL).
 */
public final class DateParser {
    /**
     * Fixed width with milliseconds and a literal Z, so for four-digit years text order equals
     * time order.
     */
    private static final String STORAGE = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    /** Storage, RFC-822 (RSS) and ISO-8601 (Atom, RDF) forms, most specific first. */
    private static final String[] FORMATS = {
            STORAGE,
            "EEE, d MMM yyyy HH:mm:ss Z", "EEE, d MMM yyyy HH:mm:ss zzz", "EEE, d MMM yyyy HH:mm Z",
            "d MMM yyyy HH:mm:ss Z", "d MMM yyyy HH:mm:ss zzz",
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mmXXX",
            "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"};

    private DateParser() {
    }

    /** The current time in the storage format. */
    public static String now() {
        return format(new Date());
    }

    /** A date in the storage format. */
    public static String format(Date date) {
        // SimpleDateFormat is not thread-safe, so each call builds its own.
        SimpleDateFormat format = new SimpleDateFormat(STORAGE, Locale.US);
        // The literal Z in the pattern requires UTC. A local zone would write local time marked as
        // UTC.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    /** Reads a stored or feed date; null when it matches no known form. */
    public static Date parse(String text) {
        if (text == null) {
            return null;
        }
        String value = text.trim();
        // Order matters. parse(String) accepts a match on a leading part and ignores the rest, so
        // yyyy-MM-dd placed first would take full timestamps and drop their time.
        for (String pattern : FORMATS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            // Forms without a zone, such as yyyy-MM-dd, are read as UTC.
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Strict parsing makes a form reject out-of-range fields such as month 13, so the next
            // form is tried.
            format.setLenient(false);
            try {
                return format.parse(value);
            } catch (ParseException e) {
                // try the next form
            }
        }
        return null;
    }
}
