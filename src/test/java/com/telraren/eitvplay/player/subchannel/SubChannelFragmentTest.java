/*
 * Robolectric tests of the subchannel list and its navigation bar against a stub server, reusing
 * show, names and text from the playlist test. The page helper fetches a subchannel page of
 * channel 10 and sets its root channel by hand. The navigation helper builds a bar around a media
 * id whose listener records whatever it hands on. The settle and tap helpers drive the full
 * PlayerActivity and check the view report the stub received after each tap.
 */
package com.telraren.eitvplay.player.subchannel;

import static com.telraren.eitvplay.MainLooper.fetch;
import static com.telraren.eitvplay.MainLooper.waitFor;
import static com.telraren.eitvplay.player.playlist.PlaylistFragmentTest.names;
import static com.telraren.eitvplay.player.playlist.PlaylistFragmentTest.show;
import static com.telraren.eitvplay.player.playlist.PlaylistFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.telraren.eitvcloudapi.model.ChannelInfo;
import com.telraren.eitvcloudapi.model.GeneralMedia;
import com.telraren.eitvcloudapi.model.GeneralMediaInfo;
import com.telraren.eitvcloudapi.model.SubChannel;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.userinterface.activities.PlayerActivity;
import com.telraren.powernet.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SubChannelFragmentTest {
    /**
     * JUnit makes a new instance for each test, so each test gets a fresh server and request
     * count.
     */
    private final StubServer stub = new StubServer();

    @Before
    public void setUp() throws Exception {
        HttpRequester.setServer("test", stub.start());
    }

    @After
    public void tearDown() throws Exception {
        stub.stop();
    }

    /** A page of a subchannel of channel 10, with the root channel that the host gives it. */
    private static SubChannel page(String id, int page) throws InterruptedException {
        // Blocks until the answer arrives. The trailing false is passed through to
        // requestSubChannel as given.
        SubChannel subChannel = fetch(callback -> HttpRequester.requestSubChannel(callback, "10", id, page, false));
        // The crossing test checks that this root channel id "10" is still on the subchannel
        // handed on.
        subChannel.rootChannelInfo = new ChannelInfo();
        subChannel.rootChannelInfo.id = "10";
        return subChannel;
    }

    @Test
    public void listAppendsEachPageOnce() throws Exception {
        SubChannelFragment list = new SubChannelFragment();
        list.setSubChannel(page("101", 1));
        View view = show(list);
        // Page 1 of subchannel 101 holds two episodes.
        assertEquals(Arrays.asList("Episode 1", "Episode 2"), names(view));

        // The first call appends page 2, Episodes 3 and 4. The second call comes after the last
        // page and must send no request; the sleep lets a stray request arrive before the counts
        // are compared.
        list.loadNextPage();
        waitFor(() -> names(view).size() == 4);
        int requests = stub.server.getRequestCount();
        list.loadNextPage();
        Thread.sleep(100);
        assertEquals(requests, stub.server.getRequestCount());
        assertEquals(Arrays.asList("Episode 1", "Episode 2", "Episode 3", "Episode 4"), names(view));
    }

    /** The navigation around a media of the page; what it hands on goes into the list. */
    private static MediaNavigationFragment navigation(String id, SubChannel page, List<Object> handed) {
        // The media carries only an id and collection "videos". The neighbour names the bar shows
        // come from the page around that id.
        GeneralMedia media = new GeneralMedia();
        media.info = new GeneralMediaInfo();
        media.info.id = id;
        media.info.collection = "videos";
        MediaNavigationFragment navigation = new MediaNavigationFragment();
        navigation.setMedia(media);
        navigation.setSubChannel(page);
        // A subchannel crossing adds the SubChannel and a media move adds the name, so a test can
        // tell the two apart by type.
        navigation.setListener(new MediaNavigationListener() {
            @Override
            public void onPreviousSubChannel(SubChannel data) {
                handed.add(data);
            }

            @Override
            public void onNextSubChannel(SubChannel data) {
                handed.add(data);
            }

            @Override
            public void onNextMedia(GeneralMediaInfo media) {
                handed.add(media.name);
            }

            @Override
            public void onPreviousMedia(GeneralMediaInfo media) {
                handed.add(media.name);
            }
        });
        return navigation;
    }

    @Test
    public void navigationCrossesIntoTheNextSubChannel() throws Exception {
        List<Object> handed = new ArrayList<>();
        // m4 sits on page 2 of subchannel 101. Its previous is Episode 3 and its next is Episode
        // 5, which lies beyond that page.
        View bar = show(navigation("m4", page("101", 2), handed));
        waitFor(() -> text(bar, R.id.next_media_name) != null);
        assertEquals("Episode 3", text(bar, R.id.previous_media_name));
        assertEquals("Episode 5", text(bar, R.id.next_media_name));

        // Waits until the stub has counted four requests. It then sleeps and idles the Robolectric
        // main looper so the answers posted to it are handled before the tap.
        waitFor(() -> stub.server.getRequestCount() == 4);
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping next here hands a SubChannel, not a media name: "Season 2", still carrying root
        // channel "10".
        bar.findViewById(R.id.next_media_layout).performClick();
        waitFor(() -> handed.size() == 1);
        assertEquals("Season 2", ((SubChannel) handed.get(0)).subChannelInfo.name);
        assertEquals("10", ((SubChannel) handed.get(0)).rootChannelInfo.id);
    }

    @Test
    public void tapsBeforeTheChannelAnswersStayInTheSubChannel() throws Exception {
        List<Object> handed = new ArrayList<>();
        // Taps land before the channel request answers. Previous on m1 hands nothing and next
        // hands Episode 2, then next on m2 hands Episode 3, so exactly two names arrive in that
        // order.
        View first = show(navigation("m1", page("101", 1), handed));
        first.findViewById(R.id.previous_media_layout).performClick();
        first.findViewById(R.id.next_media_layout).performClick();
        // This bar is shown in its own new activity by show, and it records into the same list.
        show(navigation("m2", page("101", 1), handed)).findViewById(R.id.next_media_layout).performClick();
        waitFor(() -> handed.size() == 2);
        assertEquals(Arrays.asList("Episode 2", "Episode 3"), handed);
    }

    /** Runs the main looper till the stub server has had no request for 20 turns: the screen has all its answers. */
    private void settle() throws InterruptedException {
        // quiet[0] is the last count seen, starting at -1 so the first poll never matches.
        // quiet[1] counts consecutive polls with an unchanged count. With a steady count of 5, the
        // first poll resets to 0 and 20 more polls reach the limit. An array is used because the
        // lambda can only capture effectively final locals.
        int[] quiet = {-1, 0};
        waitFor(() -> {
            int count = stub.server.getRequestCount();
            quiet[1] = count == quiet[0] ? quiet[1] + 1 : 0;
            quiet[0] = count;
            return quiet[1] >= 20;
        });
    }

    /** Taps the shown button of the player's navigation and checks which media plays then. */
    private void tap(View screen, int button, String media) throws InterruptedException {
        // Fails before tapping if the button is hidden.
        assertTrue(screen.findViewById(button).isShown());
        screen.findViewById(button).performClick();
        settle();
        // The latest view report's "target" must be "videos/" followed by the expected media id.
        assertEquals("videos/" + media, stub.views.reports.get(stub.views.reports.size() - 1).get("target").getAsString());
    }

    @Test
    @Config(qualifiers = "w400dp-h720dp")
    public void playerWalksTheChannelToItsLastMediaAndBackToItsFirst() throws Exception {
        // Opens the player on channel "10" through the "channelId" extra. settle waits until its
        // loading requests stop.
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, new Intent().putExtra("channelId", "10")).setup().get();
        View screen = player.getWindow().getDecorView();
        settle();
        // Walks forward from m1 to m6 and then back to m1, checking the report after every tap.
        for (String media : Arrays.asList("m2", "m3", "m4", "m5", "m6"))
            tap(screen, R.id.next_media_layout, media);
        for (String media : Arrays.asList("m5", "m4", "m3", "m2", "m1"))
            tap(screen, R.id.previous_media_layout, media);
    }
}
