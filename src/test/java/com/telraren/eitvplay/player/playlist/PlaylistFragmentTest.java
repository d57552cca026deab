/*
 * Robolectric tests drive the playlist list and its navigation bar against a local stub HTTP
 * server, then end to end through PlayerActivity. setUp starts the stub and points HttpRequester
 * at it before any request, and tearDown stops it. Each test fetches playlist pages through
 * MainLooper.fetch and hands them to fragments before attaching them with show. The tests then
 * read item names, lock icons and navigation labels back from the views. The static helpers show,
 * names and text are public because the subchannel test imports them.
 */
package com.telraren.eitvplay.player.playlist;

import static com.telraren.eitvplay.MainLooper.fetch;
import static com.telraren.eitvplay.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static stubs.StartApp.texts;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.telraren.eitvcloudapi.model.GeneralMediaInfo;
import com.telraren.eitvcloudapi.model.Playlist;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.player.media.MediaSelectionListener;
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
public class PlaylistFragmentTest {
    /**
     * JUnit builds a new test instance for each test method, so each test gets its own server and
     * its own request count.
     */
    private final StubServer stub = new StubServer();

    @Before
    public void setUp() throws Exception {
        // Must run before any fetch: it registers the freshly started stub's address with
        // HttpRequester under the name "test".
        HttpRequester.setServer("test", stub.start());
    }

    @After
    public void tearDown() throws Exception {
        stub.stop();
    }

    /**
     * Hosts the fragment in a new bare activity. commitNow runs the transaction synchronously, so
     * getView is already built on return. Each call builds its own activity, so a bar and a list
     * shown by two calls live in separate activities.
     */
    public static View show(Fragment fragment) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment.getView();
    }

    public static List<String> names(View list) {
        // Only the children attached at the time of the call are read, so callers that expect a
        // page to be appended first wait for the count to grow.
        ViewGroup container = list.findViewById(R.id.media_list_container);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            View item = container.getChildAt(i);
            // Uses the lock view's own visibility, not isShown, so an item whose lock is VISIBLE
            // reads as "Lesson 2 locked" even when an ancestor is hidden.
            boolean locked = item.findViewById(R.id.media_list_item_lock).getVisibility() == View.VISIBLE;
            names.add(((TextView) item.findViewById(R.id.media_list_item_name)).getText() + (locked ? " locked" : ""));
        }
        return names;
    }

    /** The text of a view, null while it is not shown. */
    public static String text(View root, int id) {
        // isShown is true only when the view and all its ancestors are visible and attached to a
        // window. The id must exist under root, or findViewById returns null and this throws.
        return root.findViewById(id).isShown() ? ((TextView) root.findViewById(id)).getText().toString() : null;
    }

    private Playlist page(int mediaPage) throws InterruptedException {
        // Blocks in fetch until the callback answers, asking for page mediaPage of playlist "20"
        // with 1 as the argument before it.
        return fetch(callback -> HttpRequester.requestPlaylist(callback, "20", 1, mediaPage));
    }

    @Test
    public void forcedPlaylistUnblocksTheNextMediaAtItsViewPercent() throws Exception {
        PlaylistFragment list = new PlaylistFragment();
        // The playlist is set before show, so the fragment has its data when its view is built.
        list.setPlaylist(page(1));
        View view = show(list);
        assertEquals("Related videos", ((TextView) view.findViewById(R.id.media_list_title)).getText().toString());
        // The first item of a freshly shown list starts selected.
        assertTrue(((ViewGroup) view.findViewById(R.id.media_list_container)).getChildAt(0).isSelected());
        assertEquals(Arrays.asList("Lesson 1", "Lesson 2 locked", "Lesson 3 locked"), names(view));

        // 79 leaves Lesson 2 locked and 80 unlocks it, so the threshold is 80 percent for this
        // playlist. Only the next item opens; Lesson 3 stays locked.
        list.setWatchedPercent(79);
        assertEquals(Arrays.asList("Lesson 1", "Lesson 2 locked", "Lesson 3 locked"), names(view));
        list.setWatchedPercent(80);
        assertEquals(Arrays.asList("Lesson 1", "Lesson 2", "Lesson 3 locked"), names(view));
    }

    @Test
    public void scrollingToTheEndLoadsTheLastPageOnceAndTellsTheNavigation() throws Exception {
        // The same Playlist object feeds both fragments, and the navigation is the list's playlist
        // listener, so pages the list appends reach the bar.
        Playlist playlist = page(1);
        PlaylistFragment list = new PlaylistFragment();
        MediaNavigationFragment navigation = new MediaNavigationFragment();
        list.setPlaylist(playlist);
        list.setPlaylistListener(navigation);
        navigation.setPlaylist(playlist);
        // Index 2 is Lesson 3, the last item of page 1, so the bar shows no next name until page 2
        // arrives.
        navigation.setCurrentMedia(playlist.media.get(2));
        View bar = show(navigation);
        View view = show(list);
        assertEquals(null, text(bar, R.id.next_media_name));

        NestedScrollView scroll = view.findViewById(R.id.media_list_scroll);
        // A 300 by 50 frame makes the content taller than the scroll view, so scrollTo(0, 10000)
        // can reach the bottom and trigger the next page load.
        scroll.layout(0, 0, 300, 50);
        scroll.scrollTo(0, 10000);
        // Page 2 raises the count from 3 to 5.
        waitFor(() -> names(view).size() == 5);
        assertEquals(Arrays.asList("Lesson 1", "Lesson 2 locked", "Lesson 3 locked", "Lesson 4 locked",
                "Lesson 5 notes locked"), names(view));
        assertEquals("Lesson 4", text(bar, R.id.next_media_name));

        // A second loadNextPage after the last page must send nothing. The 100 ms sleep gives a
        // stray request time to reach the stub before the counts are compared.
        int requests = stub.server.getRequestCount();
        list.loadNextPage();
        Thread.sleep(100);
        assertEquals(requests, stub.server.getRequestCount());
    }

    @Test
    public void navigationShowsTheNeighboursAndMovesOnOnceWatched() throws Exception {
        Playlist playlist = page(1);
        // One list records both next and previous media handed to the listener.
        List<GeneralMediaInfo> next = new ArrayList<>();
        MediaNavigationFragment navigation = new MediaNavigationFragment();
        navigation.setPlaylist(playlist);
        // Index 1 is Lesson 2, so its neighbours are Lesson 1 and Lesson 3.
        navigation.setCurrentMedia(playlist.media.get(1));
        navigation.setNavigationListener(new MediaSelectionListener() {
            @Override
            public void onNextMedia(GeneralMediaInfo media) {
                next.add(media);
            }

            @Override
            public void onPreviousMedia(GeneralMediaInfo media) {
                next.add(media);
            }
        });
        View bar = show(navigation);
        assertEquals("Lesson 1", text(bar, R.id.previous_media_name));
        assertEquals("Lesson 3", text(bar, R.id.next_media_name));

        // Previous passes without any watched percentage.
        bar.findViewById(R.id.previous_media_layout).performClick();
        assertEquals(1, next.size());
        next.clear();
        // Next is refused until setViewPercent(80), the same threshold that unlocks the list item.
        bar.findViewById(R.id.next_media_layout).performClick();
        assertTrue(next.isEmpty());
        navigation.setViewPercent(80);
        bar.findViewById(R.id.next_media_layout).performClick();
        assertEquals(1, next.size());
    }

    @Test
    @Config(qualifiers = "w400dp-h720dp")
    public void playerGoesOnIntoTheNextPageOnceEachLessonIsWatched() throws Exception {
        // A playlist reference with the same id "20" that page requests, passed to the player in
        // the "media" extra.
        GeneralMediaInfo course = new GeneralMediaInfo();
        course.collection = "playlists";
        course.id = "20";
        course.type = "playlist";
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, new Intent().putExtra("media", course)).setup().get();
        View screen = player.getWindow().getDecorView();
        // The navigation bar appears after the player's own requests answer, so the loop waits for
        // its next button before tapping.
        waitFor(() -> screen.findViewById(R.id.next_media_layout) != null);
        for (String watched : Arrays.asList("Lesson 1", "Lesson 2", "Lesson 3")) {
            // Next moves on once the lesson has played far enough: the user taps it till then.
            waitFor(() -> {
                // Done once this lesson has become the previous one, which means the player moved
                // past it.
                if (watched.equals(text(screen, R.id.previous_media_name)))
                    return true;
                // Taps only while the button is shown, since performClick on a hidden bar is not
                // what a user can do.
                if (screen.findViewById(R.id.next_media_layout).isShown())
                    screen.findViewById(R.id.next_media_layout).performClick();
                return false;
            });
        }
        // After three moves the current media is Lesson 4, and Lesson 5 notes comes from page 2,
        // so the player loaded the next page on its own.
        assertEquals("Lesson 5 notes", text(screen, R.id.next_media_name));
        // The player's list shows its title and all five lessons, with no " locked" suffix; that
        // suffix is only added by this file's names helper.
        assertEquals(Arrays.asList("Related videos", "Lesson 1", "Lesson 2", "Lesson 3", "Lesson 4", "Lesson 5 notes"),
                texts(screen.findViewById(R.id.player_list_container)));
        // View reports reach the stub asynchronously, so the test waits until the latest report's
        // "target" field reads "videos/p4".
        waitFor(() -> stub.views.reports.get(stub.views.reports.size() - 1).get("target").getAsString().equals("videos/p4"));
    }
}
