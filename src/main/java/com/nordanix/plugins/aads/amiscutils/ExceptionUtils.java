package com.nordanix.plugins.aads.amiscutils;

/**
 * Various exception utility functions.
 */
public class ExceptionUtils {
    /**
     * Throws IllegalArgumentException if the argument is null.
     * @param argument The argument to check.
     * @param name Argument's name.
     */
    public static void argumentNotNull(Object argument, String name) throws IllegalArgumentException {
        // The message names the argument, for example "activity == null".
        if (argument == null) {
            throw new IllegalArgumentException(name + " == null");
        }
    }
}
