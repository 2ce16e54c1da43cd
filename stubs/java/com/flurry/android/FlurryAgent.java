// Stand-in for the Flurry analytics agent (an outside analytics service): it sends nothing and
// keeps what it was sent, so a run can read the events.
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FlurryAgent {

    public static String apiKey;
    public static boolean sessionActive;
    /** The names of the events sent, in order, and the parameters of each. */
    public static final List<String> eventNames = new ArrayList<String>();
    public static final List<Map<String, String>> eventParams = new ArrayList<Map<String, String>>();

    private FlurryAgent() {
    }

    public static void init(Context context, String key) {
        apiKey = key;
    }

    public static void onStartSession(Context context) {
        sessionActive = true;
    }

    public static void onEndSession(Context context) {
        sessionActive = false;
    }

    public static void onEvent(String eventName, Map<String, String> params) {
        eventNames.add(eventName);
        eventParams.add(new HashMap<String, String>(params));
    }
}
