package com.telraren.eitvplay.player.subchannel;

import static com.telraren.eitvplay.MainLooper.fetch;
import static com.telraren.eitvplay.MainLooper.waitFor;
import static com.telraren.eitvplay.player.playlist.PlaylistFragmentTest.names;
import static com.telraren.eitvplay.player.playlist.PlaylistFragmentTest.show;
import static com.telraren.eitvplay.player.playlist.PlaylistFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.telraren.eitvcloudapi.model.ChannelInfo;
import com.telraren.eitvcloudapi.model.GeneralMedia;
import com.telraren.eitvcloudapi.model.GeneralMediaInfo;
import com.telraren.eitvcloudapi.model.SubChannel;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.powernet.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SubChannelFragmentTest {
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
        SubChannel subChannel = fetch(callback -> HttpRequester.requestSubChannel(callback, "10", id, page, false));
        subChannel.rootChannelInfo = new ChannelInfo();
        subChannel.rootChannelInfo.id = "10";
        return subChannel;
    }

    @Test
    public void listAppendsEachPageOnce() throws Exception {
        SubChannelFragment list = new SubChannelFragment();
        list.setSubChannel(page("101", 1));
        View view = show(list);
        assertEquals(Arrays.asList("Episode 1", "Episode 2"), names(view));

        list.loadNextPage();
        waitFor(() -> names(view).size() == 4);
        int requests = stub.server.getRequestCount();
        list.loadNextPage();
        Thread.sleep(100);
        assertEquals(requests, stub.server.getRequestCount());
        assertEquals(Arrays.asList("Episode 1", "Episode 2", "Episode 3", "Episode 4"), names(view));
    }

    @Test
    public void navigationCrossesIntoTheNextSubChannel() throws Exception {
        List<SubChannel> handed = new ArrayList<>();
        GeneralMedia media = new GeneralMedia();
        media.info = new GeneralMediaInfo();
        media.info.id = "m4";
        media.info.collection = "videos";
        MediaNavigationFragment navigation = new MediaNavigationFragment();
        navigation.setMedia(media);
        navigation.setSubChannel(page("101", 2));
        navigation.setListener(new MediaNavigationListener() {
            @Override
            public void onPreviousSubChannel(SubChannel data) {
            }

            @Override
            public void onNextSubChannel(SubChannel data) {
                handed.add(data);
            }

            @Override
            public void onNextMedia(GeneralMediaInfo media) {
            }

            @Override
            public void onPreviousMedia(GeneralMediaInfo media) {
            }
        });
        View bar = show(navigation);
        waitFor(() -> text(bar, R.id.next_media_name) != null);
        assertEquals("Episode 3", text(bar, R.id.previous_media_name));
        assertEquals("Episode 5", text(bar, R.id.next_media_name));

        waitFor(() -> stub.server.getRequestCount() == 4);
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        bar.findViewById(R.id.next_media_layout).performClick();
        waitFor(() -> handed.size() == 1);
        assertEquals("Season 2", handed.get(0).subChannelInfo.name);
        assertEquals("10", handed.get(0).rootChannelInfo.id);
    }
}
