/*
 * Reads a request's result code, message and id from an Android Bundle once, at construction, and
 * exposes them as an immutable value.
 */
package com.nordanix.plugins.ainapppurchase.tstore;

import android.os.Bundle;

final class RequestResult {
    private final int code;
    private final String message;
    private final String id;

    public RequestResult(final Bundle bundle) {
        if (bundle == null) {
            throw new IllegalArgumentException("bundle == null");
        }
        // A missing code key yields -1, while missing message or id keys leave those fields null.
        code = bundle.getInt("req.rescode", -1);
        message = bundle.getString("req.resmsg");
        id = bundle.getString("req.id");
    }

    public int code() {
        return code;
    }

    public String message() {
        return message;
    }

    public String id() {
        return id;
    }
}
