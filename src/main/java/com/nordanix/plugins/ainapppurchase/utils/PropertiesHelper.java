/*
 * Answers property lookups by key, passing each getProperty call straight to AJTUtil.GetProperty.
 * The constructor also keeps a logger named after the runtime class, along with the given context
 * and file path.
 */
package com.nordanix.plugins.ainapppurchase.utils;

import android.content.Context;

import com.nordanix.plugins.ajavatools.AJTUtil;

import java.io.File;
import java.util.logging.Logger;

public class PropertiesHelper
{
    private final Logger log;
    private final Context context;
    private final File dynamicPropertiesPath;

    public PropertiesHelper(Context context, File dynamicPropertiesPath)
    {
        this.log = Logger.getLogger(this.getClass().getName());
        this.context = context;
        this.dynamicPropertiesPath = dynamicPropertiesPath;
    }

    public String getProperty(String key)
    {
        return AJTUtil.GetProperty(key);
    }
}
