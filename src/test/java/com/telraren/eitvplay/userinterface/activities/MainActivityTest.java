/*
 * End-to-end Robolectric tests of the launcher MainActivity and of PlayerActivity against a
 * StubServer, which is a MockWebServer with canned data: setUp launches the app through
 * StartApp.launch, and tearDown stops the server and clears EitvApplication's current user and
 * instance so the next test starts empty. Helpers find a view by its exact text and tap its
 * nearest clickable ancestor, choose options-menu items, wait on the main looper until a fragment
 * of a given type fills a container, and read what the stub recorded: addresses it signed,
 * requests it served and view reports it received. The tests follow the home screen, menu pages,
 * locked media, group plans, the program guide, report limits, stream errors, embeds, playlists
 * and subchannels.
 */
package com.telraren.eitvplay.userinterface.activities;

import static com.telraren.eitvplay.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubs.StartApp.texts;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.telraren.eitvcloudapi.model.ChannelGuide;
import com.telraren.eitvcloudapi.model.GeneralMediaInfo;
import com.telraren.eitvcloudapi.model.ProgramInfo;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.EitvApplication;
import com.telraren.eitvplay.MainLooper;
import com.telraren.eitvplay.player.core.web.CastWebFragment;
import com.telraren.eitvplay.player.epg.MultiEpgFragment;
import com.telraren.eitvplay.player.hls.EitvHlsPlayerFragment;
import com.telraren.eitvplay.player.playlist.PlaylistFragment;
import com.telraren.eitvplay.player.subchannel.MediaNavigationFragment;
import com.telraren.eitvplay.player.subchannel.SubChannelFragment;
import com.telraren.eitvplay.userinterface.widgets.CreditCardFormWidget;
import com.telraren.powernet.R;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Callback;

import stubs.StartApp;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * A new stub per test object; the server is started inside StartApp.launch and stopped in
     * tearDown.
     */
    private final StubServer stub = new StubServer();
    /**
     * Paths collected by requestedSigned. takeRequest removes each request from the server's
     * queue, so the paths are kept here across repeated polls; without this list a request seen in
     * an earlier poll would be lost.
     */
    private final List<String> requests = new ArrayList<>();
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        main = StartApp.launch(stub);
    }

    @After
    public void tearDown() throws Exception {
        stub.stop();
        // The current user and instance are static in EitvApplication, so they are reset here or
        // the next test would start with this test's login.
        EitvApplication.setCurrentUser(null);
        EitvApplication.setCurrentInstance(null);
    }

    /** Taps the view showing the text and returns what it starts. */
    private Intent tap(String text) {
        // Searches the whole window for a TextView whose text is exactly text, then climbs parents
        // until one has a click listener, because the label itself is often not the clickable
        // view. If the text is not on screen, find returns null and the loop throws.
        View view = find(main.getWindow().getDecorView(), text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Returns the next activity the click started, or null if it started none; callers that
        // only change fragments ignore the result.
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Depth-first search in child order, so the first match in that order wins if several views
     * show the same text.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static Fragment shown(FragmentActivity activity, int container, Class<?> type) throws Exception {
        // waitFor pumps the main looper until the container holds a fragment of the requested
        // type; the fragment is then read again and returned.
        waitFor(() -> type.isInstance(activity.getSupportFragmentManager().findFragmentById(container)));
        return activity.getSupportFragmentManager().findFragmentById(container);
    }

    private PlayerActivity player(Intent intent) {
        // setup() moves the activity through create, start and resume, so its player fragment
        // begins loading at once.
        return Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
    }

    private static GeneralMediaInfo media(String collection, String id, String type) {
        GeneralMediaInfo media = new GeneralMediaInfo();
        media.collection = collection;
        media.id = id;
        media.type = type;
        return media;
    }

    /**
     * The Player held by the PlayerView inside the fragment's layout, used to read the position
     * and to pause and resume playback.
     */
    private static Player video(Fragment player) {
        return ((PlayerView) player.getView().findViewById(R.id.media_player_video_view)).getPlayer();
    }

    /** The id of the program on air now in the channel's guide for today, or "undefined" in a gap. */
    private static String onAir(String channel) throws InterruptedException {
        // Fetches today's guide from the server through HttpRequester and keeps the id of the
        // program where start_time <= now < end_time, both in seconds. MONTH gets + 1 because
        // Calendar counts months from 0. Example: programs 100–200 and 200–300 with now = 250 give
        // the second id; if no program covers now, the result stays "undefined". When several
        // match, the last one in the list wins.
        Calendar today = Calendar.getInstance();
        long now = System.currentTimeMillis() / 1000;
        String id = "undefined";
        for (ProgramInfo program : MainLooper.fetch((Callback<ChannelGuide> answer) -> HttpRequester.requestChannelGuide(answer,
                channel, today.get(Calendar.DAY_OF_MONTH), today.get(Calendar.MONTH) + 1, today.get(Calendar.YEAR))).list) {
            id = program.start_time <= now && now < program.end_time ? program.id : id;
        }
        return id;
    }

    /** Whether the stub server was asked for the address (path and query) of the last one it signed. */
    private boolean requestedSigned() {
        try {
            RecordedRequest request;
            // A zero timeout makes takeRequest return null once the queue is empty, so the loop
            // drains everything recorded so far without blocking.
            while ((request = stub.server.takeRequest(0, TimeUnit.MILLISECONDS)) != null) {
                requests.add(request.getPath());
            }
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        String signed = stub.app.signed.get(stub.app.signed.size() - 1);
        String path = signed.substring(signed.indexOf('/', "http://".length()));
        // startsWith, so a request whose path carries more after the signed address still counts.
        return requests.stream().anyMatch(each -> each.startsWith(path));
    }

    @Test
    public void homeShowsPagerAboveGridAndAVideoPlaysTheSignedStream() throws Exception {
        // "Opening Keynote" appears only in the pager above the grid and "Wind Farm Tour" only in
        // the grid, so these checks tell the two lists apart.
        List<String> grid = texts(main.findViewById(R.id.general_media_list_recyclerview));
        assertTrue(texts(main.findViewById(R.id.media_pager_main_layout)).contains("Opening Keynote"));
        assertTrue(grid.contains("Wind Farm Tour"));
        assertFalse(grid.contains("Opening Keynote"));

        Intent intent = tap("Wind Farm Tour");
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        // Playback must begin between 1000 and 1500 ms into the video, not at zero; the failure
        // message shows the actual position.
        long resumed = video(shown(player(intent), R.id.player_container, EitvHlsPlayerFragment.class)).getCurrentPosition();
        assertTrue(resumed + " ms", resumed >= 1000 && resumed < 1500);
        // The stream must be both signed and then actually requested from the stub.
        waitFor(this::requestedSigned);
        assertTrue(stub.app.signed.get(0).contains("/hls/stream.m3u8?sign="));
        waitFor(() -> !stub.views.reports.isEmpty());
        // A view report's target is the collection and id of the media that is playing.
        assertEquals("videos/v5", stub.views.reports.get(0).get("target").getAsString());
    }

    /** Chooses the item of the launcher's options menu that has the title. */
    private void choose(String title) {
        // Clicks every item whose title matches; if no title matches, nothing happens and the next
        // wait times out.
        Menu menu = shadowOf(main).getOptionsMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals(title)) {
                shadowOf(main).clickMenuItem(menu.getItem(i).getItemId());
            }
        }
    }

    private Intent started() throws Exception {
        // Unlike tap, this waits, because here the activity starts only after an asynchronous
        // response.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void menuShowsAKindPageByPageAndTheEventsWithTheirNextEvents() throws Exception {
        choose("Videos");
        View list = main.findViewById(R.id.main_content);
        waitFor(() -> texts(list).contains("Videos"));
        // The page's header row comes first, before any media title.
        assertEquals("Videos", texts(list).get(0));
        assertTrue(texts(list).containsAll(List.of("Opening Keynote", "Members Workshop", "Safety First")));
        // "Storage Batteries" is not on the first page; the load-more button fetches the next
        // page, where "Annual Review" appears, and the button then hides.
        assertFalse(texts(list).contains("Storage Batteries"));
        View loadMore = list.findViewById(R.id.general_media_list_load_more_btn);
        loadMore.performClick();
        waitFor(() -> texts(list).contains("Annual Review"));
        assertEquals(View.GONE, loadMore.getVisibility());

        choose("Events");
        waitFor(() -> texts(list).contains("Live Q&A"));
        List<String> events = texts(list);
        // Events must be listed in the order shown: "Product Launch" comes before "Community
        // Meetup".
        assertTrue(events.indexOf("Product Launch") < events.indexOf("Community Meetup"));
        assertTrue(events.contains("Year in Review"));

        main.onBackPressed();
        choose("Embeds");
        waitFor(() -> texts(list).contains("Power Map"));
        Intent intent = tap("Power Map");
        // An embed opens PlayerActivity with the web player fragment, not the HLS one.
        shown(player(intent), R.id.player_container, CastWebFragment.class);
    }

    @Test
    public void lockedMediaOpensSubscriptionWithItsPrices() throws Exception {
        // The pager's third page (index 2) shows "Members Workshop", which is locked for the
        // current user.
        findPager(main.findViewById(R.id.media_pager_main_layout)).setCurrentItem(2);
        tap("Members Workshop");
        Intent intent = started();
        // The subscription screen receives the logged-in user as the "user" extra.
        assertEquals(EitvApplication.getCurrentUser(), intent.getSerializableExtra("user"));
        SubscribeActivity subscribe = Robolectric.buildActivity(SubscribeActivity.class, intent).setup().get();
        List<String> shown = texts(subscribe.getWindow().getDecorView());
        // The media's name, its rental and purchase prices, and both payment methods must all be
        // shown.
        assertTrue(shown.toString(), shown.containsAll(List.of("Members Workshop", "Rental - R$ 4.90",
                "Purchase - R$ 14.90", "Card", "Bank slip")));

        // The token service of the stub refuses this number, so the refusal ends up as an error on
        // the card-number field.
        SubscribeActivityTest.fillCard(subscribe, "4111111111111112");
        subscribe.findViewById(R.id.subscribe_bt).performClick();
        CreditCardFormWidget card = subscribe.findViewById(R.id.credit_card_form);
        waitFor(() -> card.getCard_number().getError() != null);
    }

    @Test
    public void aGroupChosenFromTheMenuShowsItsPlansAndACardSubscriptionComesBackPending() throws Exception {
        // The menu item is matched by its string resource, and the dialog that follows lists the
        // groups; clicking row 0 opens the subscription for group "g1".
        choose(main.getString(R.string.subscribe_plan));
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog groups = (AlertDialog) ShadowDialog.getLatestDialog();
        groups.getListView().performItemClick(groups.getListView().getChildAt(0), 0, 0);
        Intent intent = started();
        assertEquals("g1", intent.getStringExtra("userGroupId"));
        SubscribeActivity subscribe = Robolectric.buildActivity(SubscribeActivity.class, intent).setup().get();
        RadioGroup plans = subscribe.findViewById(R.id.durations_container);
        // The group's plans load asynchronously; this group has two.
        waitFor(() -> plans.getChildCount() == 2);

        SubscribeActivityTest.fillCard(subscribe, "4111111111111111");
        ((CheckBox) subscribe.findViewById(R.id.agreement_checkbox)).setChecked(true);
        subscribe.findViewById(R.id.subscribe_bt).performClick();
        TextView action = subscribe.findViewById(R.id.subscription_action_bt);
        waitFor(() -> action.getVisibility() == View.VISIBLE);
        // After a card subscription the plan shows as pending, and the action button offers
        // cancelling, with a plain colour background in the expired-status colour and no tint.
        assertEquals("Premium - monthly (pending)", ((TextView) plans.getChildAt(0)).getText().toString());
        assertEquals(subscribe.getString(R.string.cancel_signature), action.getText().toString());
        assertEquals(subscribe.getColor(R.color.status_expired_color), ((ColorDrawable) action.getBackground()).getColor());
        assertNull(action.getBackgroundTintList());
    }

    /**
     * Same depth-first search as find, but for the first ViewPager.
     */
    private static ViewPager findPager(View view) {
        if (view instanceof ViewPager) {
            return (ViewPager) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ViewPager pager = findPager(((ViewGroup) view).getChildAt(i));
            if (pager != null) {
                return pager;
            }
        }
        return null;
    }

    @Test
    public void guideOpensAndAChannelClickPlaysThatChannelLive() throws Exception {
        // "Program guide" replaces the main content with the guide instead of starting an
        // activity, so the returned intent is not used.
        tap("Program guide");
        MultiEpgFragment guide = (MultiEpgFragment) shown(main, R.id.main_content, MultiEpgFragment.class);
        ViewGroup channels = guide.getView().findViewById(R.id.multi_epg_channel_list);
        waitFor(() -> channels.getChildCount() == 2);
        // Clicking the image of the second channel starts the player with that channel's id, "20".
        channels.getChildAt(1).findViewById(R.id.multi_epg_channel_image).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("20", intent.getStringExtra("channelId"));

        shown(player(intent), R.id.player_container, EitvHlsPlayerFragment.class);
        waitFor(this::requestedSigned);
        // The channel's stream address is requested with format=auto and sign=true in the query.
        assertTrue(requests.contains("/channels/20/retrieve?format=auto&sign=true"));
        waitFor(() -> !stub.views.reports.isEmpty());
        // A live channel's report targets the program on air now, so the expected id is looked up
        // in the same guide when the assertion runs.
        assertEquals("channels/20/programs/" + onAir("20"), stub.views.reports.get(0).get("target").getAsString());
    }

    @Test
    public void pausingPastTheReportLimitStopsThePlayerAndTheScreenStays() throws Exception {
        PlayerActivity activity = player(tap("Safety First"));
        Player video = video(shown(activity, R.id.player_container, EitvHlsPlayerFragment.class));
        // Playback sends two reports first. Each pause then must send two more, and the loop
        // repeats pause and resume until the count reaches the stub's reports_per_minute.
        waitFor(() -> stub.views.reports.size() == 2);
        while (stub.views.reports.size() < StubServer.data("views").get("reports_per_minute").getAsInt()) {
            int reported = stub.views.reports.size();
            video.setPlayWhenReady(false);
            waitFor(() -> stub.views.reports.size() == reported + 2);
            video.setPlayWhenReady(true);
        }
        // One more pause goes over the stub's limit; the statistics manager must then log two 429
        // responses, the player must stop (STATE_IDLE), and the activity must stay open.
        video.setPlayWhenReady(false);
        waitFor(() -> ShadowLog.getLogsForTag("EitvStatisticsManager").stream()
                .filter(log -> log.msg.equals("onResponse: 429")).count() == 2);
        assertEquals(Player.STATE_IDLE, video.getPlaybackState());
        assertFalse(activity.isFinishing() || activity.isDestroyed());
    }

    @Test
    public void aStreamTheServerDoesNotHaveShowsThePlayersMessage() throws Exception {
        // Any path under "/hls/" gets a 404 and every other request goes to the stub's normal
        // dispatcher, so only the stream itself is missing.
        stub.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return request.getPath().startsWith("/hls/") ? new MockResponse().setResponseCode(404) : stub.dispatch(request);
            }
        });
        player(new Intent().putExtra("media", media("videos", "v6", "video")));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // The player's error dialog must show "Source error" as its message.
        assertEquals("Source error", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void embedPlaysInTheWebPlayer() throws Exception {
        // media() sets only collection, id and type; every other field keeps its default.
        PlayerActivity player = player(new Intent().putExtra("media", media("embeds", "e1", "embed")));
        shown(player, R.id.player_container, CastWebFragment.class);
        // The first address the stub signed must be the embed's HTML page.
        assertTrue(stub.app.signed.get(0).contains("/embeds/e1.html?sign="));
    }

    @Test
    public void playlistShowsItsListAndNavigationAndPlaysItsFirstMedia() throws Exception {
        PlayerActivity player = player(new Intent().putExtra("media", media("playlists", "20", "playlist")));
        shown(player, R.id.player_list_container, PlaylistFragment.class);
        // Fully qualified because the imported MediaNavigationFragment is the subchannel one; a
        // playlist uses the class of the same name in the playlist package.
        Fragment navigation = shown(player, R.id.player_navigation_container,
                com.telraren.eitvplay.player.playlist.MediaNavigationFragment.class);
        waitFor(() -> texts(navigation.getView()).contains("Lesson 2"));
        shown(player, R.id.player_container, EitvHlsPlayerFragment.class);
        waitFor(() -> !stub.views.reports.isEmpty());
        // The playlist plays its first media, and the report targets that media, not the playlist.
        assertEquals("videos/p1", stub.views.reports.get(0).get("target").getAsString());
    }

    @Test
    public void channelWithSubchannelsPlaysItsMediasWithTheirNavigation() throws Exception {
        // Channel "10" has subchannels, so the list container holds SubChannelFragment and its
        // first media, "m1", is the one reported.
        PlayerActivity player = player(new Intent().putExtra("channelId", "10"));
        shown(player, R.id.player_list_container, SubChannelFragment.class);
        Fragment navigation = shown(player, R.id.player_navigation_container, MediaNavigationFragment.class);
        waitFor(() -> texts(navigation.getView()).contains("Episode 2"));
        waitFor(() -> !stub.views.reports.isEmpty());
        assertEquals("videos/m1", stub.views.reports.get(0).get("target").getAsString());
    }
}
