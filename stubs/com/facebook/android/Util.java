// Stand-in for the Facebook Android SDK's Util: encodeUrl does its real work.
package com.facebook.android;

import android.os.Bundle;

import java.net.URLEncoder;

public final class Util {

    /** The bundle's entries as a URL query: key=value pairs joined by '&', both URL-encoded. */
    public static String encodeUrl(Bundle parameters) {
        if (parameters == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String key : parameters.keySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            try {
                sb.append(URLEncoder.encode(key, "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(parameters.get(key)), "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return sb.toString();
    }
}
