/*
 * Drives the statistics activity with fake player events and checks the view reports that reach
 * the stub server. setUp starts the stub, builds the activity and hands it a PlayerControl. The
 * test controls that player's position, and its stopCasting sets a flag. Each test then sets a
 * media, calls onPlayerEvent with event codes and waits until the expected number of reports has
 * arrived. Reports are JSON objects with action, target, value and playlist fields. tearDown
 * resets the manager before stopping the stub.
 */
package com.telraren.eitvplay.player.analytics;

import static com.telraren.eitvplay.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.telraren.eitvcloudapi.model.ChannelInfo;
import com.telraren.eitvcloudapi.model.GeneralMediaInfo;
import com.telraren.eitvcloudapi.model.Playlist;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.player.control.PlayerControl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StatisticsManagerTest {
    private final StubServer stub = new StubServer();
    /**
     * The tests read the stub's list of recorded view reports directly, so they must wait for its
     * size rather than for a callback.
     */
    private final List<JsonObject> reports = stub.views.reports;
    private StatisticsManager manager;
    private PlayerControl player;
    /**
     * Returned by getCurrentTime. The default of 42000 ms appears as value 42 in the "time"
     * report, so report values are whole seconds.
     */
    private long position = 42000;
    private boolean stopped;

    @Before
    public void setUp() throws Exception {
        HttpRequester.setServer("test", stub.start());
        manager = Robolectric.buildActivity(StatisticsManager.class).setup().get();
        manager.setPlayer(player = new PlayerControl() {
            public void pause() { }
            public long getCurrentTime() { return position; }
            public void seek(long millis) { }
            public void setLoading(boolean loading) { }
            public long getDuration() { return 90000; }
            public void onNavigate(int nextLayoutMode, int nextSystemUiMode) { }
            public void resumeCasting() { }
            public void stopCasting() { stopped = true; }
            public void showCastState(boolean isCasting, String castName) { }
            public void stop() { }
        });
    }

    /**
     * Needed where an action repeats, because byAction keeps only the last report of each action.
     */
    private long count(String action) {
        return reports.stream().filter(report -> report.get("action").getAsString().equals(action)).count();
    }

    @After
    public void tearDown() throws Exception {
        manager.reset();
        stub.stop();
    }

    private static GeneralMediaInfo media(String collection, String id) {
        GeneralMediaInfo media = new GeneralMediaInfo();
        media.collection = collection;
        media.id = id;
        return media;
    }

    /** Action to "target value playlist" of each report. */
    private Map<String, String> byAction() {
        // Keyed by action, so a later report with the same action overwrites an earlier one.
        Map<String, String> actions = new HashMap<>();
        for (JsonObject report : reports) {
            actions.put(report.get("action").getAsString(), report.get("target").getAsString() + " "
                    + report.get("value").getAsLong() + " " + report.get("playlist").getAsString());
        }
        return actions;
    }

    @Test
    public void startThenPauseReportsStartPlayedAndTime() throws Exception {
        manager.setMedia(media("videos", "v1"));
        manager.onPlayerEvent(0);
        manager.onPlayerEvent(1);
        // Three reports are expected: start with value 0, a played report for the same target, and
        // time with 42000 / 1000 = 42. With no playlist set, the playlist field reads false.
        waitFor(() -> reports.size() == 3);
        Map<String, String> actions = byAction();
        assertEquals("videos/v1 0 false", actions.get("start"));
        assertTrue(actions.get("played").startsWith("videos/v1 "));
        assertEquals("videos/v1 42 false", actions.get("time"));
    }

    @Test
    public void aStartAfterAPauseResumesAndTheNextStartOrMediaStartsAgain() throws Exception {
        manager.setMedia(media("videos", "v1"));
        manager.onPlayerEvent(0);
        manager.onPlayerEvent(1);
        manager.onPlayerEvent(0);
        manager.onPlayerEvent(0);
        manager.onPlayerEvent(1);
        // Of the four start events, the one right after a pause counts as a resume. reset and
        // setPlayer then let v2 start fresh, so there are three start reports, and byAction's last
        // start is v2's.
        manager.reset();
        manager.setPlayer(player);
        manager.setMedia(media("videos", "v2"));
        manager.onPlayerEvent(0);
        waitFor(() -> reports.size() == 7);
        assertEquals(3, count("start"));
        assertEquals("videos/v2 0 false", byAction().get("start"));
    }

    @Test
    public void eachTickOfPlaybackReportsItsFifteenSeconds() throws Exception {
        // Position runs 0, 15000, 30000 over the start and two ticks. The test expects two played
        // reports, the last with value 15: the fifteen seconds between consecutive positions.
        position = 0;
        manager.setMedia(media("videos", "v1"));
        manager.onPlayerEvent(0);
        for (int tick = 1; tick <= 2; tick++) {
            position = tick * 15000;
            manager.onPlayerEvent(5);
        }
        waitFor(() -> reports.size() == 5);
        assertEquals(2, count("played"));
        assertEquals("videos/v1 15 false", byAction().get("played"));
    }

    @Test
    public void channelWithoutProgramReportsUndefinedBesideThePlaylistMedia() throws Exception {
        Playlist playlist = new Playlist();
        playlist.playlistInfo = media("playlists", "p9");
        ChannelInfo channel = new ChannelInfo();
        channel.id = "c1";
        manager.setMedia(media("videos", "v1"));
        manager.setPlaylist(playlist);
        manager.setChannel(channel);
        // With a media, a playlist and a channel without a program, one event gives two reports.
        // One is for videos/v1 with playlist p9. The other is for channels/c1/programs/undefined,
        // with playlist field true.
        manager.onPlayerEvent(4);
        waitFor(() -> reports.size() == 2);
        Map<String, String> targets = new HashMap<>();
        for (JsonObject report : reports) {
            targets.put(report.get("target").getAsString(), report.get("playlist").getAsString());
        }
        assertEquals("p9", targets.get("videos/v1"));
        assertEquals("true", targets.get("channels/c1/programs/undefined"));
    }

    /** Sends one impression report more than the server takes in a minute. */
    private void reportPastTheLimit() {
        manager.setMedia(media("videos", "v1"));
        // i runs from 0 up to the limit inclusive, so limit + 1 reports are sent: one more than
        // the per-minute limit read from the stub's "views" data.
        for (int i = 0; i <= StubServer.data("views").get("reports_per_minute").getAsInt(); i++) {
            manager.onPlayerEvent(4);
        }
    }

    @Test
    public void tooManyRequestsStopsCasting() throws Exception {
        reportPastTheLimit();
        waitFor(() -> stopped);
        // The refusal of the extra report must make the manager call stopCasting. 12 reports reach
        // the stub in total.
        assertEquals(12, reports.size());
    }

    @Test
    public void aRefusalAnsweredAfterResetIsDropped() throws Exception {
        reportPastTheLimit();
        // A refusal answered after reset must be ignored. The test waits for all 12 reports, lets
        // 300 ms of real time pass and drains the looper so any late callback has run, then
        // expects stopCasting not to have been called.
        manager.reset();
        waitFor(() -> reports.size() == 12);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(stopped);
    }
}
