// Stand-in for Google+ PlusShare: builds the share intent (ACTION_SEND with the text, content URL
// and call-to-action button).
package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class PlusShare {
    public static final String EXTRA_CONTENT_URL = "com.google.android.gms.plus.CONTENT_URL";
    public static final String EXTRA_CALL_TO_ACTION_LABEL = "com.google.android.gms.plus.CALL_TO_ACTION_LABEL";
    public static final String EXTRA_CALL_TO_ACTION_URL = "com.google.android.gms.plus.CALL_TO_ACTION_URL";
    public static final String EXTRA_CALL_TO_ACTION_DEEP_LINK_ID = "com.google.android.gms.plus.CALL_TO_ACTION_DEEP_LINK_ID";

    public static class Builder {
        private final Intent intent = new Intent(Intent.ACTION_SEND);

        /**
         * Both constructors ignore their arguments, and the intent names no target package,
         * whereas the Google+ builder aims its intent at the Google+ app.
         */
        public Builder(Activity activity) {
        }

        public Builder(Activity activity, PlusClient plusClient) {
        }

        public Builder setType(String mimeType) { intent.setType(mimeType); return this; }
        public Builder setText(CharSequence text) { intent.putExtra(Intent.EXTRA_TEXT, text); return this; }
        public Builder setContentUrl(Uri uri) { intent.putExtra(EXTRA_CONTENT_URL, uri); return this; }

        public Builder addCallToAction(String label, Uri uri, String deepLinkId) {
            intent.putExtra(EXTRA_CALL_TO_ACTION_LABEL, label);
            intent.putExtra(EXTRA_CALL_TO_ACTION_URL, uri);
            intent.putExtra(EXTRA_CALL_TO_ACTION_DEEP_LINK_ID, deepLinkId);
            return this;
        }

        public Intent getIntent() {
            if (intent.getType() == null) intent.setType("text/plain");
            return intent;
        }
    }
}
