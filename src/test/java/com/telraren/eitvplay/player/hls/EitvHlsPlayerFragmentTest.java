/*
 * Exercises the HLS player fragment with ExoPlayer against the stub server under Robolectric.
 * setUp starts the stub and points both the requester and the stream URL at it. It also attaches a
 * CastListener proxy that records each listener call as its method name plus arguments, and tests
 * assert on that event list. show adds the fragment after the test has configured it. waitUntil
 * advances the main looper's clock, which the player's playback follows, and requested drains the
 * stub's recorded paths to count requests.
 */
package com.telraren.eitvplay.player.hls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.telraren.eitvcloudapi.model.Guide;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.model.instance.InstanceInfo;
import com.telraren.eitvcloudapi.model.user.User;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.EitvApplication;
import com.telraren.eitvplay.MainLooper;
import com.telraren.eitvplay.cast.device.CastDevice;
import com.telraren.eitvplay.player.control.CastListener;
import com.telraren.eitvplay.player.core.EpgClickListener;
import com.telraren.powernet.R;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class EitvHlsPlayerFragmentTest {
    private final StubServer stub = new StubServer();
    /**
     * requested appends every drained path here, so counts add up over the whole test.
     */
    private final List<String> requests = new ArrayList<>();
    /**
     * A copy-on-write list lets the tests compare or search it while new events are still being
     * appended, without ConcurrentModificationException.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final EitvHlsPlayerFragment fragment = new EitvHlsPlayerFragment();
    private String base;
    /**
     * Looper time advanced per round of waitUntil. The error test raises it to 500 ms so that its
     * retries fit within the round limit.
     */
    private Duration step = Duration.ofMillis(10);
    private AppCompatActivity activity;

    @Before
    public void setUp() throws Exception {
        base = stub.start();
        HttpRequester.setServer("test", base);
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        fragment.attachListener((CastListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{CastListener.class}, (proxy, method, args) -> {
                    // Events read as the method name alone, or the name with the argument array,
                    // for example onCastMessage[Source error]. The proxy returns null for every
                    // call.
                    events.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
                    return null;
                }), null, null);
        fragment.setStreamUrl(base + "hls/stream.m3u8");
    }

    @After
    public void tearDown() throws Exception {
        stub.stop();
        EitvApplication.setCurrentUser(null);
        EitvApplication.setCurrentInstance(null);
        CastDevice.disconnect();
    }

    /** Runs the main looper and its clock, on which the player's clock runs, until the condition holds. */
    private void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Each of at most 1000 rounds sleeps 10 ms of real time and advances the looper by step.
        // With the 10 ms default, a condition gets ten seconds of looper time before the assertion
        // fails.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(step);
        }
        assertTrue(condition.getAsBoolean());
    }

    private int requested(String path) {
        RecordedRequest request;
        try {
            // The zero timeout means this never blocks. It only moves requests already received
            // into requests, then counts exact matches, query string included.
            while ((request = stub.server.takeRequest(0, TimeUnit.MILLISECONDS)) != null) {
                requests.add(request.getPath());
            }
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        return (int) requests.stream().filter(path::equals).count();
    }

    /** The program guide that the stub server serves. */
    public static Guide guide() throws InterruptedException {
        // fetch ignores onFailure, so a failing request ends in waitFor's timeout. It is public
        // and static because CastWebFragmentTest uses it too.
        return MainLooper.fetch(HttpRequester::requestGuide);
    }

    private View view(int id) {
        return fragment.getView().findViewById(id);
    }

    private Player player() {
        return ((PlayerView) view(R.id.media_player_video_view)).getPlayer();
    }

    private void show() {
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    }

    /** Clicks the button, checks the titles of the popup menu that opens and picks the given one. */
    private void pick(int button, String item, String... titles) {
        view(button).performClick();
        // The menu is the latest PopupWindow recorded by Robolectric. Its content is a ListView,
        // and the titles are the adapter items' toString values.
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            shown.add(list.getAdapter().getItem(i).toString());
        }
        assertEquals(Arrays.asList(titles), shown);
        // Passes a null view and id 0, so the fragment's item handler gets only the position of
        // the wanted title.
        list.performItemClick(null, shown.indexOf(item), 0);
    }

    private boolean hasVttTrack() {
        TrackGroupArray groups = player().getCurrentTrackGroups();
        for (int i = 0; i < groups.length; i++) {
            // Only the first format of each group is checked; a group whose first format is
            // text/vtt counts as a loaded subtitle.
            if ("text/vtt".equals(groups.get(i).getFormat(0).sampleMimeType)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void streamLoadsAndASubtitlePickedFromTheMenuIsMerged() throws Exception {
        fragment.setVideoId("101");
        show();
        // With no format picked, the stream is requested with format=auto. Picking English must
        // fetch the subtitle file under video id 101 and add a text/vtt track to the player.
        waitUntil(() -> requested("/hls/stream.m3u8?format=auto") == 1);
        waitUntil(() -> view(R.id.caption_button).getVisibility() == View.VISIBLE);
        pick(R.id.caption_button, "English", "Disabled", "English", "Portugues");
        waitUntil(() -> requested("/videos/101/subtitles/en.vtt") == 1 && hasVttTrack());
    }

    @Test
    public void formatMenuReloadsTheStreamWithThePickedFormat() throws Exception {
        fragment.setFormats(new ArrayList<>(Arrays.asList("720p", "360p")));
        show();
        // The menu lists auto first, then the formats in the order given. Picking 360p must
        // request the stream again with format=360p.
        pick(R.id.settings_button, "360p", "auto", "720p", "360p");
        waitUntil(() -> requested("/hls/stream.m3u8?format=360p") == 1);
    }

    @Test
    public void speedMenuChangesThePlaybackSpeed() {
        show();
        pick(R.id.swap_media_acceleration, "1.5", "0.25", "0.5", "0.75", "Normal", "1.25", "1.5", "1.75", "2");
        // The menu lists the speeds in order, with 1.0 titled Normal. Picking 1.5 sets the
        // playback speed to exactly 1.5f.
        assertEquals(1.5f, player().getPlaybackParameters().speed, 0f);
    }

    @Test
    public void fullscreenMovesTheVideoAndEpgStripIntoTheDialogAndBack() throws Exception {
        List<Integer> clicked = new ArrayList<>();
        fragment.setGuide(guide());
        fragment.setEpgIndex(1);
        fragment.setEpgClickListener(new EpgClickListener() {
            @Override
            public void onEpgItemClick(int index) {
                clicked.add(index);
            }
        });
        show();
        View video = view(R.id.media_player_video_layout);
        View button = view(R.id.fullscreen_button);
        ViewGroup epg = (ViewGroup) view(R.id.epg_navigation_layout);
        // The first click moves the video layout into another window, with the strip inside it and
        // visible. A click on the strip's first child reports index 0 to the EpgClickListener. The
        // second click returns the video to the main container and hides the strip.
        button.performClick();
        assertNotSame(activity.getWindow().getDecorView(), video.getRootView());
        assertSame(video, epg.getParent());
        assertEquals(View.VISIBLE, epg.getVisibility());
        epg.getChildAt(0).performClick();
        assertEquals(Arrays.asList(0), clicked);
        button.performClick();
        assertSame(activity.findViewById(R.id.media_player_main_container), video.getParent());
        assertEquals(View.GONE, epg.getVisibility());
    }

    @Test
    public void watermarkShowsTheUsersNameAndEmailWhilePlaying() throws Exception {
        User user = new User();
        user.userInfo = new User.UserInfo();
        user.userInfo.name = "Ana";
        user.userInfo.email = "ana@example.com";
        Instance instance = new Instance();
        instance.instanceInfo = new InstanceInfo();
        instance.instanceInfo.color_primary_bg = instance.instanceInfo.color_primary_font = "#336699";
        instance.instanceInfo.player_watermark = true;
        instance.instanceInfo.player_watermark_show = 5000;
        instance.instanceInfo.player_watermark_hide = 5000;
        EitvApplication.setCurrentUser(user);
        EitvApplication.setCurrentInstance(instance);
        show();
        TextView watermark = (TextView) view(R.id.media_player_watermark);
        // The watermark text is the user's name, a newline, then the email. It must be visible
        // once playback has resumed.
        assertEquals("Ana\nana@example.com", watermark.getText().toString());
        waitUntil(() -> events.contains("onCastResumed"));
        assertEquals(View.VISIBLE, watermark.getVisibility());
    }

    @Test
    public void aUserWithNoInstanceLoadedGetsThePlayer() throws Exception {
        User user = new User();
        user.userInfo = new User.UserInfo();
        // A user whose info is empty, with no current instance, must still get playback; the test
        // only waits for onCastResumed.
        EitvApplication.setCurrentUser(user);
        show();
        waitUntil(() -> events.contains("onCastResumed"));
    }

    @Test
    public void localFilePlaysFromFileWithItsLocalSubtitle() throws Exception {
        // Test resources are copied into the files folder: the playlist and segments into
        // download, and the subtitle into subtitles/s1/101. These names match the source and video
        // ids set below.
        File download = new File(activity.getFilesDir(), "download");
        File subtitles = new File(activity.getFilesDir(), "subtitles/s1/101");
        download.mkdirs();
        subtitles.mkdirs();
        for (String name : new String[]{"hls/stream.m3u8", "hls/segment0.ts", "hls/segment1.ts", "subtitle.vtt"}) {
            try (InputStream in = getClass().getResourceAsStream("/" + name)) {
                Files.copy(in, new File(name.startsWith("hls") ? download : subtitles, new File(name).getName()).toPath());
            }
        }
        fragment.setLocalFile(true);
        fragment.setSourceId("s1");
        fragment.setVideoId("101");
        fragment.setStreamUrl(download + "/stream.m3u8");
        show();
        waitUntil(() -> events.contains("onCastResumed"));
        // Local playback must use a file: URI. The caption menu then lists the local subtitle by
        // its file name.
        assertEquals("file", player().getCurrentMediaItem().playbackProperties.uri.getScheme());
        pick(R.id.caption_button, "subtitle.vtt", "Disabled", "subtitle.vtt");
        waitUntil(this::hasVttTrack);
    }

    @Test
    public void playerErrorsReachTheListenerAndAreRetriedThreeTimes() throws Exception {
        fragment.setStreamUrl(base + "hls/missing.m3u8");
        show();
        // Raised after show, so that only the waits for the retries run in larger steps.
        step = Duration.ofMillis(500);
        // Four events are expected, each onCastMessage[Source error]. After two more minutes of
        // looper time and a real pause, the list must still hold exactly four, and the video view
        // must be hidden.
        waitUntil(() -> events.size() == 4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(Collections.nCopies(4, "onCastMessage[Source error]"), events);
        assertEquals(View.GONE, view(R.id.media_player_video_view).getVisibility());
    }

    @Test
    public void playingToTheEndReportsTheWatchedPercentageUpTo100() throws Exception {
        show();
        // The first event is onCastResumed, and the next is onSeekProgress whose last number has
        // one or two digits. The event right after onCastEnded must end with 100.
        waitUntil(() -> events.contains("onCastEnded"));
        assertEquals("onCastResumed", events.get(0));
        assertTrue(events.get(1).matches("onSeekProgress\\[\\d+, \\d\\d?]"));
        assertTrue(events.get(events.indexOf("onCastEnded") + 1).endsWith(", 100]"));
    }

    @Test
    public void castingShowsTheDeviceInsteadOfTheVideo() throws Exception {
        CastDevice.connect("Living room");
        show();
        TextView casting = (TextView) view(R.id.media_payer_casting_text);
        // With a device connected before show, the casting notice names the device and the video
        // view is hidden.
        waitUntil(() -> casting.getVisibility() == View.VISIBLE);
        assertEquals("Broadcasting to: Living room", casting.getText().toString());
        assertEquals(View.GONE, view(R.id.media_player_video_view).getVisibility());
    }

    @Test
    public void resumeSeeksToTheSavedPosition() {
        fragment.setResumeEnabled(true);
        // A resume position of 1 gives a player position of 1000 ms, so the setter takes seconds.
        // The seek has already happened when show returns.
        fragment.setResumePosition(1);
        show();
        assertEquals(1000, player().getCurrentPosition());
    }

    @Test
    public void audioButtonOpensTheTrackDialog() throws Exception {
        fragment.setAudioTrackCount(2);
        show();
        waitUntil(() -> events.contains("onCastResumed"));
        view(R.id.language_button).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        // With two audio tracks, the language button shows a TrackSelectionDialog.
        // executePendingTransactions commits it, and it is expected as the second fragment, after
        // the player fragment.
        assertTrue(activity.getSupportFragmentManager().getFragments().get(1) instanceof TrackSelectionDialog);
    }
}
