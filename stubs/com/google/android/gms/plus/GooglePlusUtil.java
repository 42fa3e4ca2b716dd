// Stand-in for Google+ GooglePlusUtil: the Google+ app check (the stand-in app is present) and its
// error dialog.
package com.google.android.gms.plus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlusUtil {
    public static final int SUCCESS = 0;

    public static int checkGooglePlusApp(Context context) {
        return SUCCESS;
    }

    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity).setMessage("Google+ is not available (" + errorCode + ")").create();
    }
}
