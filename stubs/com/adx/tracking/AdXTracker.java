// Stand-in for the AdX install-attribution and event-tracking service SDK, which can't be had here.
// It keeps the session it is given and records each event in memory instead of sending it.
package com.adx.tracking;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AdXTracker {

    /** One tracked event: its name, its data (a revenue amount for sales) and its currency, null when none. */
    public static final class Event {
        public final String name;
        public final String data;
        public final String currency;

        Event(String name, String data, String currency) {
            this.name = name;
            this.data = data;
            this.currency = currency;
        }
    }

    /** The context of the open session, null when no session is open. */
    public static volatile Context sessionContext;
    /** Every event tracked, in order. */
    public static final List<Event> events = Collections.synchronizedList(new ArrayList<Event>());

    private AdXTracker() {
    }

    public static void startSession(Context context) {
        sessionContext = context;
    }

    public static void endSession() {
        sessionContext = null;
    }

    public static void sendEvent(Context context, String name, String data, String currency) {
        events.add(new Event(name, data, currency));
    }
}
