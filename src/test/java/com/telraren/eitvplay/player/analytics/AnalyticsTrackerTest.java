/*
 * Checks the analytics singleton. createTracker throws InternalError until initialize has been
 * given a context. After that, one screen hit is recorded exactly once on each created tracker,
 * with a screen name built from the server name and the two path parts.
 */
package com.telraren.eitvplay.player.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.google.android.gms.analytics.Tracker;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.EitvApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTrackerTest {

    @Test
    public void screenHitGoesToEveryTrackerOnceInitialized() throws Exception {
        Field instance = AnalyticsTracker.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clears the static instance by reflection, so getInstance builds an uninitialized object
        // whatever earlier tests in the same JVM did.
        instance.set(null, null);
        AnalyticsTracker analytics = AnalyticsTracker.getInstance();
        assertThrows(InternalError.class, () -> analytics.createTracker("UA-1"));

        analytics.initialize(EitvApplication.getContext());
        analytics.createTracker("UA-1");
        // The same id is used twice, yet the size check below expects two entries in trackers.
        analytics.createTracker("UA-1");
        analytics.sendScreenHit("home", "videos");

        Field field = AnalyticsTracker.class.getDeclaredField("trackers");
        field.setAccessible(true);
        Map<String, Tracker> trackers = (Map<String, Tracker>) field.get(analytics);
        assertEquals(2, trackers.size());
        for (Tracker tracker : trackers.values()) {
            assertEquals(1, tracker.sent.size());
            // "&cd" and "&t" are the hit's screen-name and hit-type keys. For "home" and "videos",
            // the name is "AndroidPlayer " + SERVER + " home/videos".
            assertEquals("AndroidPlayer " + HttpRequester.SERVER + " home/videos", tracker.sent.get(0).get("&cd"));
            assertEquals("screenview", tracker.sent.get(0).get("&t"));
        }
    }
}
