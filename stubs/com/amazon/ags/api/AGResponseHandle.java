// Stand-in for Amazon GameCircle's AGResponseHandle: the pending answer to a request, delivered to
// the callback on the main looper.
package com.amazon.ags.api;

import android.os.Handler;
import android.os.Looper;

public class AGResponseHandle<T> {
    private final T response;

    public AGResponseHandle(T response) {
        this.response = response;
    }

    public void setCallback(final AGResponseCallback<T> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() { public void run() { callback.onComplete(response); } });
    }
}
