package com.nordanix.plugins.ainapppurchase;

/**
 * Key/value build properties; null for a key that is not set.
 */
public interface PropertiesReader {
    String getProperty(String key);
}
