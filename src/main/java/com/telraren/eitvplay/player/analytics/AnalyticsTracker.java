/*
 * Keeps one process-wide set of Google Analytics trackers keyed by property id, and sends each
 * screen view to every tracker in it. initialize must run first: it obtains the GoogleAnalytics
 * instance and registers a tracker for a fixed id. createTracker adds further ids and throws
 * before initialization. sendScreenHit names the screen after the server, screen name and
 * datasource, then sends one hit per tracker.
 */
package com.telraren.eitvplay.player.analytics;

import android.content.Context;

import com.telraren.eitvcloudapi.network.HttpRequester;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class AnalyticsTracker {
    private static AnalyticsTracker instance;

    private final HashMap<String, Tracker> trackers = new HashMap<>();
    private boolean initialized;
    private GoogleAnalytics analytics;

    private AnalyticsTracker() {
    }

    /**
     * The instance is created on the first call; later calls return that same object.
     */
    public static AnalyticsTracker getInstance() {
        if (instance == null) {
            instance = new AnalyticsTracker();
        }
        return instance;
    }

    /**
     * An id that is already present keeps its existing tracker, so each id maps to exactly one
     * tracker.
     */
    public synchronized void createTracker(String publicKey) {
        if (!initialized) {
            throw new InternalError("EitvAnalyticsTracker not initialized! Call 'initTrackers' first!");
        } else if (!trackers.containsKey(publicKey)) {
            trackers.put(publicKey, analytics.newTracker(publicKey));
        }
    }

    /**
     * Calls after the first do nothing.
     */
    public synchronized void initialize(Context context) {
        if (!initialized) {
            analytics = GoogleAnalytics.getInstance(context);
            trackers.put("UA-XXXXXXXX-X", analytics.newTracker("UA-XXXXXXXX-X"));
            initialized = true;
        }
    }

    /**
     * Before initialize the map is empty, so nothing is sent. For screenName "home" and datasource
     * "list", the name is "AndroidPlayer <SERVER> home/list".
     */
    public synchronized void sendScreenHit(String screenName, String datasource) {
        Collection<Tracker> trackerCollection = trackers.values();
        for (Tracker tracker : trackerCollection) {
            tracker.setScreenName(String.format("AndroidPlayer %s %s/%s", HttpRequester.SERVER, screenName, datasource));
            Map<String, String> hit = new HitBuilders.ScreenViewBuilder()
                            .build();
            tracker.send(hit);
        }
    }
}
