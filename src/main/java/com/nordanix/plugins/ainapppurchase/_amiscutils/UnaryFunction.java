package com.nordanix.plugins.ainapppurchase._amiscutils;

/**
 * A function of one argument that may throw.
 */
public interface UnaryFunction<F, T> {
    T apply(F input) throws Exception;
}
