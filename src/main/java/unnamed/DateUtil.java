/*
 * Parses a date string by trying several SimpleDateFormat patterns in order and returning the
 * epoch milliseconds from the first pattern that succeeds, or the caller's default if none does.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Utility methods that have to do with date and time
 *
 */

@SuppressWarnings("MagicNumber")
public class DateUtil {

    /**
     * Log tag.
     */
    protected static final String logTag = "aok";

    private DateUtil() {
    }

    /**
     * Converts the time string to corresponding time in ms using possible formats.
     * Returns the default value if the parse could not be performed
     *
     * @param timeString the time string
     * @param defaultVal the value to return if conversion cannot be performed
     * @param possibleFormats the possible formats
     * @return the time
     */
    public static long toTimeMillis(final String timeString, final long defaultVal, final String... possibleFormats) {
        // A result of -1 is the failure marker, so a string that parses to one millisecond before
        // the epoch counts as a failure and the next format is tried.
        long timeMS = defaultVal;
        // A null formats array, or an empty one, yields defaultVal.
        if (possibleFormats != null) {
            for (final String nextFormat : possibleFormats) {
                long nextResult = parseTimeMillis(timeString, nextFormat, -1);
                if (nextResult != -1) {
                    timeMS = nextResult;
                    break;
                }
            }
        }
        return timeMS;
    }

    /**
     * @see #toTimeMillis(String, long, String...)
     * @param timeString the time string
     * @param format the format
     * @param defaultVal the value to return if the parse fails
     * @return the time in milliseconds
     */
    private static long parseTimeMillis(final String timeString, final String format, final long defaultVal) {
        long result = defaultVal;
        try {
            // A new formatter per attempt uses the default locale and time zone; an invalid
            // pattern or a null timeString throws and is caught below.
            final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
            final Date dateMS = simpleDateFormat.parse(timeString);
            // SimpleDateFormat.parse(String) may accept leading matching text and ignore the rest,
            // so format order matters when patterns share a prefix.
            result = dateMS.getTime();
        } catch (final Exception e) {
            Log2.d(logTag, "[toTimeMS] Unsupported Date: " + timeString);
        }
        return result;
    }

}
