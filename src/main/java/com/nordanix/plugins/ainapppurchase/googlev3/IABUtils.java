package com.nordanix.plugins.ainapppurchase.googlev3;

import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reading the billing service's answers: response codes (an absent code means OK, as the service
 * leaves it out on success), their descriptions, and purchase JSON fields.
 */
class IABUtils {
    private static final String RESPONSE_CODE = "RESPONSE_CODE";

    private static final String[] RESPONSE_DESC = {
            "0:OK",
            "1:User Canceled",
            "2:Service Unavailable",
            "3:Billing Unavailable",
            "4:Item unavailable",
            "5:Developer Error",
            "6:Error",
            "7:Item Already Owned",
            "8:Item not owned" };

    private static int toResponseCode(final Object o) {
        if (o == null) {
            return 0;
        }
        if (o instanceof Integer) {
            return ((Integer) o).intValue();
        }
        if (o instanceof Long) {
            return (int) ((Long) o).longValue();
        }
        throw new IllegalArgumentException("Unexpected type for response code: " + o.getClass().getName());
    }

    static int getResponseCodeFromBundle(final Bundle b) {
        return toResponseCode(b.get(RESPONSE_CODE));
    }

    static int getResponseCodeFromIntent(final Intent i) {
        return toResponseCode(i.getExtras() == null ? null : i.getExtras().get(RESPONSE_CODE));
    }

    static String getResponseDesc(final long code) {
        if (code >= 0 && code < RESPONSE_DESC.length) {
            return RESPONSE_DESC[(int) code];
        }
        return code + ":Unknown";
    }

    static String getString(final JSONObject obj, final String key, final String def) {
        return obj.has(key) ? obj.optString(key, def) : def;
    }

    static int getInt(final JSONObject obj, final String key, final int def) {
        return obj.optInt(key, def);
    }

    /**
     * The field as a string, or null when the JSON does not parse or has no such field.
     */
    static String getValueFromJSON(final String key, final String json) {
        try {
            return getString(new JSONObject(json), key, null);
        }
        catch (final JSONException e) {
            return null;
        }
    }
}
