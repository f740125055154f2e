package unnamed;

import java.util.Locale;

/**
 * Turns a time in milliseconds, given as decimal text, into "m:ss", or "h:mm:ss" from one hour up.
 */
public class TimeFormatter {
    public static String format(String millis) {
        long seconds = Long.parseLong(millis) / 1000;
        if (seconds >= 3600)
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
