// Stand-in for the Facebook Android SDK's Facebook class (sign-in and dialogs), which can't be had
// here. It signs in locally: authorize answers with a new access token and dialog with a new
// request id, posted to the main looper as the SDK's UI would answer.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class Facebook {

    public interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }

    private final String appId;
    private String accessToken;

    public Facebook(String appId) {
        this.appId = appId;
    }

    public void authorize(Activity activity, String[] permissions, final DialogListener listener) {
        accessToken = appId + "-" + UUID.randomUUID();
        final Bundle values = new Bundle();
        values.putString("access_token", accessToken);
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(values));
    }

    public String logout(Context context) {
        accessToken = null;
        return "true";
    }

    public void dialog(Context context, String action, Bundle parameters, final DialogListener listener) {
        if (accessToken == null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onFacebookError(new FacebookError("not signed in")));
            return;
        }
        final Bundle values = new Bundle();
        values.putString("request", String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits())));
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(values));
    }
}
