// Stand-in for Google Analytics v3 (libGoogleAnalyticsServices) Tracker, which no registry serves.
// Nothing leaves the device: every hit sent is kept in SENT, oldest first, so tests can read it.
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    /** Every hit sent through any tracker, oldest first. */
    public static final List<Map<String, String>> SENT =
            Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> copy = new HashMap<String, String>(hit);
        if (trackingId != null) {
            copy.put("tracking_id", trackingId);
        }
        SENT.add(Collections.unmodifiableMap(copy));
    }
}
