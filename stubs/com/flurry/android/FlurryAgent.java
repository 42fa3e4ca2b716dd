// Stand-in for the Flurry analytics SDK's FlurryAgent (com.flurry.android), which can't be had here.
// It keeps the session it is given and records each event in memory instead of sending it.
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FlurryAgent {

    /** One logged event: its name, its parameters (empty when none were given) and whether it was timed. */
    public static final class Event {
        public final String name;
        public final Map<String, String> parameters;
        public final boolean timed;

        Event(String name, Map<String, String> parameters, boolean timed) {
            this.name = name;
            this.parameters = parameters == null ? Collections.<String, String>emptyMap()
                    : Collections.unmodifiableMap(new HashMap<String, String>(parameters));
            this.timed = timed;
        }
    }

    /** The API key of the open session, null when no session is open. */
    public static volatile String sessionApiKey;
    /** The context the open session was started with. */
    public static volatile Context sessionContext;
    /** Every event logged, in order. */
    public static final List<Event> events = Collections.synchronizedList(new ArrayList<Event>());

    private FlurryAgent() {
    }

    public static void onStartSession(Context context, String apiKey) {
        sessionContext = context;
        sessionApiKey = apiKey;
    }

    public static void onEndSession(Context context) {
        sessionApiKey = null;
        sessionContext = null;
    }

    public static void logEvent(String eventName) {
        events.add(new Event(eventName, null, false));
    }

    public static void logEvent(String eventName, Map<String, String> parameters) {
        events.add(new Event(eventName, parameters, false));
    }

    public static void logEvent(String eventName, Map<String, String> parameters, boolean timed) {
        events.add(new Event(eventName, parameters, timed));
    }
}
