/*
 * One Robolectric test covers MediaPagerFragment with four home medias. CountingPager replaces
 * loadNextPage with a counter, so the test sees when the pager asks for more without any request
 * being sent. The listener records "id@param". The test checks that the param is the fragment's
 * tag, that a next page is asked for only on reaching the last page, and that clicks are ignored
 * afterwards.
 */
package com.telraren.eitvplay.ui.media;

import static com.telraren.eitvplay.MainLooper.fetch;
import static com.telraren.eitvplay.ui.media.MediaListFragmentTest.show;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.telraren.eitvcloudapi.model.GeneralMediaInfo;
import com.telraren.eitvcloudapi.model.Home;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.EitvApplication;
import com.telraren.eitvplay.ui.media.listener.MediaPagerListener;
import com.telraren.powernet.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import retrofit2.Callback;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MediaPagerFragmentTest {
    private final StubServer stub = new StubServer();

    /** A host's pager that counts the pages it is asked for. */
    public static class CountingPager extends MediaPagerFragment {
        /**
         * Package-private, so the test can read it.
         */
        int nextPages;

        @Override
        public void loadNextPage() {
            // Counts instead of loading, so nothing is fetched and nothing is appended.
            nextPages++;
        }
    }

    @Before
    public void setUp() throws Exception {
        HttpRequester.setServer("test", stub.start());
        EitvApplication.setCurrentInstance(MediaListFragmentTest.instance());
    }

    @After
    public void tearDown() throws Exception {
        stub.stop();
    }

    @Test
    public void showsItsPagesAndAsksForMoreAtTheLast() throws Exception {
        Home home = fetch((Callback<Home> c) -> HttpRequester.requestHome(c, 1));
        AtomicReference<Object> selected = new AtomicReference<>();
        CountingPager fragment = new CountingPager();
        // The first four medias of home page 1 become the pages.
        fragment.addItems(home.medias.subList(0, 4));
        // The tag comes back as the param of onMediaSelected, which makes "v1@home".
        fragment.setTag("home");
        fragment.setListener(new MediaPagerListener() {
            @Override
            public void onMediaSelected(GeneralMediaInfo item, Object param) {
                selected.set(item.id + "@" + param);
            }

            @Override
            public void onTagClick(Object tag) {
            }
        });
        // The shared show helper waits until the pager has been laid out.
        show(Robolectric.buildActivity(AppCompatActivity.class).setup().get(), fragment);

        ViewPager pager = fragment.getView().findViewById(R.id.media_pager_view);
        assertEquals(4, pager.getAdapter().getCount());
        View first = pager.getChildAt(0);
        assertEquals(home.medias.get(0).name, ((TextView) first.findViewById(R.id.media_pager_item_title)).getText());
        first.performClick();
        assertEquals("v1@home", selected.get());

        // Moving to index 2 asks for nothing; moving to index 3, the last page, asks once.
        pager.setCurrentItem(2, false);
        assertEquals(0, fragment.nextPages);
        pager.setCurrentItem(3, false);
        assertEquals(1, fragment.nextPages);

        // Cleared first, so a later click that set anything would show up. The load under
        // CountingPager never completes, so the click stays unanswered.
        selected.set(null);
        first.performClick();
        assertNull("no selection while the next page loads", selected.get());
    }
}
