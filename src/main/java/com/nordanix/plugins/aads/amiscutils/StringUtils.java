package com.nordanix.plugins.aads.amiscutils;

import java.util.Locale;

/**
 * Convenience functions to work with strings.
 */
public class StringUtils {
    /**
     * A fixed locale keeps digits and case mapping the same on every device, whereas a default
     * such as Turkish would map i to a dotted capital.
     */
    private static final Locale INVARIANT_LOCALE = Locale.ENGLISH;

    /**
     * Returns true if this string is null or 0-length.
     * @param str String to check
     * @return true if this string is null or 0-length
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * Compares two strings using {@link String#equals(Object)}; two nulls are equal.
     * @param a First string to check
     * @param b Second string to check
     * @return true if a equals b or both are null
     */
    public static boolean areEqual(String a, String b) {
        return ObjectUtils.areEqual(a, b);
    }

    /**
     * Compares two strings using {@link String#equalsIgnoreCase(String)}.
     * @param a First string to check
     * @param b Second string to check
     * @return true if a equals b regardless of case.
     */
    public static boolean areEqualIgnoreCase(String a, String b) {
        // Two nulls are equal, and a non-null a compared with a null b is false.
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /**
     * Equivalent to {@link String#format(Locale, String, Object...)} with {@link #INVARIANT_LOCALE}.
     */
    public static String format(String format, Object ... args) {
        return String.format(INVARIANT_LOCALE, format, args);
    }

    /**
     * Equivalent to {@link String#toUpperCase(Locale)} with {@link #INVARIANT_LOCALE}.
     */
    public static String toUpperCase(String str) {
        // Unlike isEmpty, this throws NullPointerException on null input.
        return str.toUpperCase(INVARIANT_LOCALE);
    }

    /**
     * Equivalent to {@link String#toLowerCase(Locale)} with {@link #INVARIANT_LOCALE}.
     */
    public static String toLowerCase(String str) {
        return str.toLowerCase(INVARIANT_LOCALE);
    }
}
