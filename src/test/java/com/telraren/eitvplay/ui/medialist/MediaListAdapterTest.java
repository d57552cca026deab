/*
 * Robolectric tests that drive MediaListAdapter and SimpleMediaAdapter directly, without a
 * RecyclerView: each test creates an adapter, adds medias parsed from the stub server's "media"
 * data, then creates and binds a holder against a detached FrameLayout and reads the views of the
 * bound row. Together they check the lock icon for a member and for an anonymous user, the header
 * row and its colours, the field filter, binding with a null or info-less Instance, the progress
 * bar of a media whose duration is not a positive number, and a holder that is recycled and then
 * bound to a different media.
 */
package com.telraren.eitvplay.ui.medialist;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.telraren.eitvcloudapi.model.GeneralMediaInfo;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.model.user.User;
import com.telraren.eitvplay.ui.media.MediaListFragmentTest;
import com.telraren.powernet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MediaListAdapterTest {
    /**
     * Shared fixture from MediaListFragmentTest; the header test reads its
     * instanceInfo.color_body_font to find the colour the header should have.
     */
    private final Instance instance = MediaListFragmentTest.instance();
    /**
     * Used only as the parent argument of onCreateViewHolder; it is never attached to a window.
     */
    private final FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

    /**
     * Takes element index of the JSON array named kind in the stub's "media" data and converts it
     * with Gson, so each call yields a new object that a test may change (as the duration test
     * does) without affecting other calls.
     */
    private static GeneralMediaInfo media(String kind, int index) {
        JsonElement media = StubServer.data("media").getAsJsonArray(kind).get(index);
        return new Gson().fromJson(media, GeneralMediaInfo.class);
    }

    /**
     * A fresh holder is created on every call, so no state from an earlier bind can leak into the
     * row that is returned.
     */
    private View bind(MediaAdapter adapter, int viewType, int position) {
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, viewType);
        adapter.onBindViewHolder(holder, position);
        return holder.itemView;
    }

    /**
     * View type 1 is the media row of MediaListAdapter (type 0 is the header, see headerKeeps...),
     * so this returns the visibility of the lock overlay on the row at position.
     */
    private int lock(MediaListAdapter adapter, int position) {
        return bind(adapter, 1, position).findViewById(R.id.media_item_preview_locked).getVisibility();
    }

    @Test
    public void lockShowsOnTheMediasThatCanViewRefuses() {
        GeneralMediaInfo open = media("videos", 0);
        GeneralMediaInfo restricted = media("videos", 2);
        // The two adapters differ only in the user argument: an empty User for the member and null
        // for the anonymous one.
        MediaListAdapter member = new MediaListAdapter(instance, new User(), true, false, null);
        MediaListAdapter anonymous = new MediaListAdapter(instance, null, true, false, null);
        // Both adapters get the same two medias in the same order, so position 0 is always the
        // open video and position 1 the restricted one.
        for (MediaListAdapter adapter : new MediaListAdapter[] {member, anonymous}) {
            adapter.addItem(open);
            adapter.addItem(restricted);
        }

        assertEquals(View.GONE, lock(member, 0));
        // The restricted video stays unlocked for the member; only the anonymous adapter at
        // position 1 shows the lock.
        assertEquals("a member may view it", View.GONE, lock(member, 1));
        assertEquals(View.GONE, lock(anonymous, 0));
        assertEquals(View.VISIBLE, lock(anonymous, 1));
    }

    @Test
    public void headerKeepsPositionZeroAndTakesTheInstanceColours() {
        MediaListAdapter adapter = new MediaListAdapter(instance, null, false, false, null);
        adapter.setHeaderTitle("Videos");
        adapter.addItem(media("videos", 0));
        adapter.addItem(media("videos", 1));
        // The header counts as an item but not as a media: 2 medias plus 1 header gives
        // getItemCount 3 and getMediaCount 2.
        assertEquals(3, adapter.getItemCount());
        assertEquals(2, adapter.getMediaCount());

        TextView name = bind(adapter, 0, 0).findViewById(R.id.general_media_list_name);
        assertEquals("Videos", name.getText().toString());
        assertEquals(Color.parseColor(instance.instanceInfo.color_body_font), name.getCurrentTextColor());
        // With the header at position 0, the first media moves to position 1.
        TextView title = bind(adapter, 1, 1).findViewById(R.id.media_item_title);
        assertEquals(media("videos", 0).name, title.getText().toString());
    }

    @Test
    public void filterShowsOnlyTheMediasWhoseFieldMatches() {
        MediaListAdapter adapter = new MediaListAdapter(instance, null, false, false, null);
        // The filter is set before the items are added; of a video and an audio only the audio,
        // whose id is "a2", is left in items.
        adapter.setFilter("type", "audio");
        adapter.addItem(media("videos", 0));
        adapter.addItem(media("audios", 1));
        assertEquals(1, adapter.getMediaCount());
        assertEquals("a2", ((GeneralMediaInfo) adapter.items.get(0)).id);
    }

    @Test
    public void rowsBindWithoutAnInstanceOrItsInfo() {
        // Covers both a missing Instance and an Instance whose instanceInfo was never set.
        for (Instance none : new Instance[] {null, new Instance()}) {
            MediaListAdapter list = new MediaListAdapter(none, null, false, false, null);
            SimpleMediaAdapter simple = new SimpleMediaAdapter(none, null, false, false, null);
            list.addItem(media("videos", 0));
            simple.addItem(media("videos", 0));
            assertEquals("Opening Keynote", ((TextView) bind(list, 1, 0).findViewById(R.id.media_item_title)).getText().toString());
            // SimpleMediaAdapter has no header, so its media rows use view type 0.
            assertEquals("Opening Keynote", ((TextView) bind(simple, 0, 0).findViewById(R.id.general_media_simple_title)).getText().toString());
        }
    }

    @Test
    public void aViewedMediaWithoutSecondsShowsAnEmptyBar() {
        // A zero duration and a non-numeric one must both bind and leave the bar at 0.
        for (String seconds : new String[] {"0", "live"}) {
            GeneralMediaInfo live = media("videos", 0);
            live.duration_in_seconds = seconds;
            MediaListAdapter list = new MediaListAdapter(instance, null, false, false, null);
            SimpleMediaAdapter simple = new SimpleMediaAdapter(instance, null, false, false, null);
            list.addItem(live);
            simple.addItem(live);
            assertEquals(0, ((ProgressBar) bind(list, 1, 0).findViewById(R.id.general_media_list_progress)).getProgress());
            assertEquals(0, ((ProgressBar) bind(simple, 0, 0).findViewById(R.id.general_media_simple_progress)).getProgress());
        }
    }

    /** The row of a holder that showed a locked playlist, then was recycled for an open video. */
    private View reused(MediaAdapter adapter, AtomicReference<GeneralMediaInfo> clicked) {
        GeneralMediaInfo playlist = media("playlists", 0);
        playlist.security = "private";
        adapter.addItem(playlist);
        adapter.addItem(media("videos", 0));
        // The listener stores each clicked media in the reference so the caller can check which
        // media a click opened.
        adapter.setAdapterListener(clicked::set);
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, 1);
        adapter.onBindViewHolder(holder, 0);
        adapter.onViewRecycled(holder);
        adapter.onBindViewHolder(holder, 1);
        return holder.itemView;
    }

    @Test
    public void aRecycledRowShowsAndOpensItsNewMedia() {
        AtomicReference<GeneralMediaInfo> clicked = new AtomicReference<>();
        View row = reused(new MediaListAdapter(instance, null, false, false, null), clicked);
        assertEquals(View.VISIBLE, row.findViewById(R.id.media_item_duration).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.media_item_view_count).getVisibility());
        row.findViewById(R.id.media_item_main_layout).performClick();
        // getAndSet(null) clears the reference, so the "v1" checked at the end can only come from
        // the SimpleMediaAdapter row's click.
        assertEquals("v1", clicked.getAndSet(null).id);

        row = reused(new SimpleMediaAdapter(instance, null, false, false, null), clicked);
        assertEquals(View.VISIBLE, row.findViewById(R.id.general_media_simple_duration).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.general_media_simple_view_count).getVisibility());
        row.findViewById(R.id.general_media_simple_main_layout).performClick();
        assertEquals("v1", clicked.get().id);
    }
}
