// Stand-in for the native engine libzamf1 (and the crypto and ssl libraries it loads), which can't be
// had here. EngineBlammo and EngineRenderer, named as shadows in robolectric.properties, implement the
// native methods of Blammo and BlammoRenderer: each prints one line "engine: <method> <args>" and is
// kept here, in order, for tests to read.
package com.nordanix.engine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Engine {

    /** Every native call received, as printed without the "engine: " prefix. */
    public static final List<String> calls = new ArrayList<String>();

    static void called(String method, Object... args) {
        StringBuilder line = new StringBuilder(method);
        for (Object arg : args) {
            line.append(' ');
            if (arg instanceof float[]) {
                line.append(Arrays.toString((float[]) arg));
            } else if (arg instanceof int[]) {
                line.append(Arrays.toString((int[]) arg));
            } else if (arg instanceof Object[]) {
                line.append(Arrays.toString((Object[]) arg));
            } else {
                line.append(arg);
            }
        }
        synchronized (calls) {
            calls.add(line.toString());
        }
        System.out.println("engine: " + line);
    }
}
