package app.util;

import android.content.Context;

/**
 * String building helpers.
 */
public class StringUtils {

    public static StringBuilder newBuilder(String start) {
        return new StringBuilder(start);
    }

    /**
     * Appends the string resource and then the separator, so what the caller appends next follows
     * the separator.
     */
    public static void appendResource(Context context, int resId, StringBuilder sb, String separator) {
        sb.append(context.getString(resId)).append(separator);
    }

    public static String concat(StringBuilder sb, String first, String second) {
        return sb.append(first).append(second).toString();
    }

    /**
     * text followed by the number, built in a StringBuilder of the given capacity.
     */
    public static String concat(int capacity, String text, int number) {
        return new StringBuilder(capacity).append(text).append(number).toString();
    }

    /**
     * (length - margin * count) / divisor; BallView passes (margin, 2, width, 2) for the half
     * width of the diamond between its margins.
     */
    public static int combine(int margin, int count, int length, int divisor) {
        return (length - margin * count) / divisor;
    }
}
