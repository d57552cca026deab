/*
 * Robolectric tests of MediaListFragment fed from the stub server. They cover video paging with a
 * failed load-more, row clicks, a list without instance info, the home grid and the event list.
 * setUp registers the stub, sets an application instance with colours and display flags, and
 * builds a bare activity that show hosts fragments in. names reads expected titles straight from
 * the stub's "media" data, and titles reads what the RecyclerView has bound, so each test compares
 * the screen with the stub's own data.
 */
package com.telraren.eitvplay.ui.media;

import static com.telraren.eitvplay.MainLooper.fetch;
import static com.telraren.eitvplay.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.telraren.eitvcloudapi.model.EventMediaInfoList;
import com.telraren.eitvcloudapi.model.GeneralMediaInfo;
import com.telraren.eitvcloudapi.model.Home;
import com.telraren.eitvcloudapi.model.VideoMediaInfoList;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.model.instance.InstanceInfo;
import com.telraren.eitvcloudapi.model.instance.TypeInfo;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.EitvApplication;
import com.telraren.powernet.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import retrofit2.Callback;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MediaListFragmentTest {
    private final StubServer stub = new StubServer();
    private AppCompatActivity activity;

    @Before
    public void setUp() throws Exception {
        HttpRequester.setServer("test", stub.start());
        // Sets the application-wide instance before any fragment of the test is made.
        EitvApplication.setCurrentInstance(instance());
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        stub.stop();
    }

    /**
     * Colours are #AARRGGBB strings, and the flags turn on the created-at, duration, progress and
     * views display. The pager test uses the same instance, which is why this is public.
     */
    public static Instance instance() {
        InstanceInfo info = new InstanceInfo();
        info.color_primary_bg = "#FF0000AA";
        info.color_primary_font = "#FFFFFF00";
        info.color_header_bg = "#FF111111";
        info.color_body_bg = "#FF222222";
        info.color_body_font = "#FF00FF00";
        // A chained assignment sets all three flags to true.
        info.app_display_created_at = info.app_display_duration = info.app_display_progress = true;
        info.app_display_views = true;
        info.videoInfo = new TypeInfo();
        info.videoInfo.title = "Videos";
        Instance instance = new Instance();
        instance.instanceInfo = info;
        return instance;
    }

    /**
     * Unlike the playlist helper, this takes the activity and also waits for layout, because a
     * RecyclerView binds its rows during layout.
     */
    public static void show(AppCompatActivity activity, Fragment fragment) throws InterruptedException {
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        waitFor(() -> fragment.getView().isLaidOut());
    }

    /**
     * For example, names("videos") lists the "name" of each object in the stub's "videos" array,
     * in array order.
     */
    private static List<String> names(String kind) {
        List<String> names = new ArrayList<>();
        for (JsonElement media : StubServer.data("media").getAsJsonArray(kind)) {
            names.add(media.getAsJsonObject().get("name").getAsString());
        }
        return names;
    }

    /** The titles of the rows shown. */
    private static List<String> titles(RecyclerView list) {
        // Only rows attached now are read. A row with neither title view, such as the header at
        // position 0, is skipped, and event rows use next_event_name.
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.media_item_title);
            if (title == null) title = list.getChildAt(i).findViewById(R.id.next_event_name);
            if (title != null) titles.add(title.getText().toString());
        }
        return titles;
    }

    private RecyclerView mainList(MediaListFragment fragment) {
        return fragment.getView().findViewById(R.id.general_media_list_recyclerview);
    }

    @Test
    public void videoListShowsItsRowsThenAppendsPage2OnLoadMoreAgainAfterAFailure() throws Exception {
        MediaListFragment fragment = new MediaListFragment();
        // The lambda's parameter type selects the result type fetch returns.
        fragment.setMediaList(fetch((Callback<VideoMediaInfoList> c) -> HttpRequester.requestVideoList(c, 1)));
        show(activity, fragment);

        List<String> videos = names("videos");
        // Page 1 shows the first six videos, and load more stays visible because more remain.
        assertEquals(videos.subList(0, 6), titles(mainList(fragment)));
        View loadMore = fragment.getView().findViewById(R.id.general_media_list_load_more_btn);
        assertEquals(View.VISIBLE, loadMore.getVisibility());

        // From here every request has its connection dropped at start, so the next load fails.
        stub.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START);
            }
        });
        loadMore.performClick();
        // After the failure the button comes back and the progress bar is gone, so the user can
        // try again.
        waitFor(() -> loadMore.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.general_list_progress_bar).getVisibility());
        // The stub answers again with its own data for the retry.
        stub.server.setDispatcher(stub);
        loadMore.performClick();
        // Page 2 brings the rows to eight, which is the whole "videos" array.
        waitFor(() -> titles(mainList(fragment)).size() == 8);
        assertEquals(videos, titles(mainList(fragment)));
        assertEquals("the last page hides the button", View.GONE, loadMore.getVisibility());
    }

    @Test
    public void clickingARowReachesTheAdapterListenerWithItsMedia() throws Exception {
        AtomicReference<GeneralMediaInfo> clicked = new AtomicReference<>();
        MediaListFragment fragment = new MediaListFragment();
        fragment.setMediaList(fetch((Callback<VideoMediaInfoList> c) -> HttpRequester.requestVideoList(c, 1)));
        fragment.setListener(clicked::set);
        show(activity, fragment);

        // position 0 is the list's header
        mainList(fragment).getChildAt(2).findViewById(R.id.media_item_main_layout).performClick();
        // Child 2 is the second video row, so the listener gets v2.
        assertEquals("v2", clicked.get().id);
    }

    @Test
    public void listShowsWithoutTheInstanceInfo() throws Exception {
        MediaListFragment fragment = new MediaListFragment();
        // An empty Instance with no instanceInfo replaces the application one for this fragment
        // only.
        fragment.setInstance(new Instance());
        fragment.setMediaList(fetch((Callback<VideoMediaInfoList> c) -> HttpRequester.requestVideoList(c, 1)));
        show(activity, fragment);
        assertEquals(names("videos").subList(0, 6), titles(mainList(fragment)));
    }

    @Test
    public void homeGridDropsTheFirstFourMediasOfPage1() throws Exception {
        Home home = fetch((Callback<Home> c) -> HttpRequester.requestHome(c, 1));
        MediaListFragment fragment = new MediaListFragment();
        // In grid mode the home medias are set directly; only videos 4 and 5 appear, so the first
        // four are left out of the grid.
        fragment.setGridMode(true);
        fragment.setMediaItems(home.medias);
        show(activity, fragment);

        waitFor(() -> titles(mainList(fragment)).size() == 2);
        assertEquals(names("videos").subList(4, 6), titles(mainList(fragment)));
    }

    @Test
    public void eventListShowsItsNextEventsBelow() throws Exception {
        MediaListFragment fragment = new MediaListFragment();
        fragment.setMediaList(fetch((Callback<EventMediaInfoList> c) -> HttpRequester.requestEventList(c, 1)));
        show(activity, fragment);

        // Next events get their own RecyclerView inside the additional layout, apart from the main
        // list of events.
        View next = fragment.getView().findViewById(R.id.general_media_list_aditional_layout);
        assertEquals(View.VISIBLE, next.getVisibility());
        RecyclerView nextList = next.findViewById(R.id.general_media_list_aditional_recyclerview);
        assertEquals(names("next_events"), titles(nextList));
        assertEquals(names("events"), titles(mainList(fragment)));
    }
}
