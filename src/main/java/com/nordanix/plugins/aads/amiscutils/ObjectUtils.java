package com.nordanix.plugins.aads.amiscutils;

/**
 * Various utility functions to work with {@link Object} class.
 */
public class ObjectUtils {
    /**
     * Returns string representation of the argument that can be put into sources.
     */
    public static String repr(String s) {
        // For example, abc becomes "abc" in quotes, a"b becomes "a\"b", and a null string becomes
        // the bare word null.
        return  (s != null) ? ('"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"') : "null";
    }

    public static String repr(String[] strings) {
        if (strings == null) {
            return "null";
        }

        // An empty array gives [], and {"a", null} gives ["a", null].
        String ret = "[";
        boolean delim = false;
        for (String s : strings) {
            if (delim) {
                ret += ", ";
            }

            ret += repr(s);
            delim = true;
        }
        ret += "]";

        return ret;
    }

    /**
     * Returns {@code true} if arguments are not null and equal, or both null.
     */
    public static boolean areEqual(Object object1, Object object2) {
        // null equals only null; otherwise object1's equals decides.
        boolean result = false;
        if (object1 == null) {
            if (object2 == null) {
                result = true;
            }
        } else {
            if (object2 != null) {
                result = object1.equals(object2);
            }
        }
        return result;
    }
}
