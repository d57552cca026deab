/*
 * Checks the multi-channel program guide fragment against the stub server. The title and colours
 * come from an Instance parsed from JSON. Once the guide arrives, one row of program views is
 * built per channel. Clicks on channel images and programs reach the listener, and the time line
 * sits at the current time. Picking a date rebuilds the rows for that date, and a refresh replaces
 * the channels rather than adding to them. setUp adds the fragment, so its first load starts at
 * once; each test waits for the rows with awaitRows, and tearDown destroys the activity before
 * stopping the stub.
 */
package com.telraren.eitvplay.player.epg;

import static com.telraren.eitvplay.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.telraren.eitvcloudapi.model.ChannelInfo;
import com.telraren.eitvcloudapi.model.ProgramInfo;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.util.UserHelper;
import com.telraren.powernet.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MultiEpgFragmentTest {
    private final StubServer stub = new StubServer();
    /**
     * Channel clicks are stored as "id@position" strings and program clicks as the ProgramInfo
     * itself, so one list keeps their order.
     */
    private final List<Object> clicks = new ArrayList<>();
    private final EpgListener listener = new EpgListener() {
        @Override
        public void onProgramClick(ProgramInfo info) {
            clicks.add(info);
        }

        @Override
        public void onChannelClick(ChannelInfo info, int position) {
            clicks.add(info.id + "@" + position);
        }
    };
    private ActivityController<AppCompatActivity> controller;
    private MultiEpgFragment fragment;

    @Before
    public void setUp() throws Exception {
        HttpRequester.setServer("test", stub.start());
        controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        fragment = new MultiEpgFragment();
        // Gson.fromJson parses leniently, which accepts the unquoted keys and single-quoted
        // strings here.
        fragment.setInstance(new Gson().fromJson("{instanceInfo: {color_primary_bg: '#112233',"
                + " color_primary_font: '#ffffff', color_header_bg: '#334455', color_body_bg: '#000000',"
                + " color_body_font: '#eeeeee', guideInfo: {title: 'Tonight'}}}", Instance.class));
        fragment.setCallback(listener);
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
    }

    @After
    public void tearDown() throws Exception {
        controller.destroy();
        stub.stop();
    }

    private ViewGroup group(int id) {
        return fragment.getView().findViewById(id);
    }

    /**
     * Children of the program layout in channel order. getChildAt returns null past the end, which
     * awaitRows and the date test rely on.
     */
    private ViewGroup row(int index) {
        return (ViewGroup) group(R.id.multi_epg_program_layout).getChildAt(index);
    }

    private void awaitRows() throws Exception {
        // row(1) is checked for null first, then both rows must hold program views before the test
        // goes on.
        waitFor(() -> row(1) != null && row(0).getChildCount() > 0 && row(1).getChildCount() > 0);
    }

    private String dateOf(Calendar day) {
        // Gives the date part of program ids. For example, the second program of channel 10 today
        // has id "10-" + dateOf(today) + "-1".
        return String.format("%1$tY-%1$tm-%1$td", day);
    }

    @Test
    public void showsTheGuideAndHandsClicksToTheListener() throws Exception {
        awaitRows();
        View root = fragment.getView();
        assertEquals("Tonight", ((TextView) root.findViewById(R.id.multi_epg_title)).getText().toString());
        // 48 header children for one day. The row test below puts 4800 dp across the 24 hours.
        assertEquals(48, group(R.id.multi_epg_hour_layout).getChildCount());
        ViewGroup channels = group(R.id.multi_epg_channel_list);
        assertEquals(2, channels.getChildCount());
        assertEquals(6, row(0).getChildCount());
        assertEquals("Night news", ((TextView) row(0).getChildAt(0)).getText().toString());

        // The second channel's image reports "20@1", meaning channel id 20 at position 1. The
        // second view of the first row reports its ProgramInfo, whose id carries channel 10,
        // today's date and index 1.
        channels.getChildAt(1).findViewById(R.id.multi_epg_channel_image).performClick();
        row(0).getChildAt(1).performClick();
        assertEquals("20@1", clicks.get(0));
        ProgramInfo program = (ProgramInfo) clicks.get(1);
        assertEquals("Morning show", program.title);
        assertEquals("10-" + dateOf(Calendar.getInstance()) + "-1", program.id);

        View line = root.findViewById(R.id.multi_epg_time_indicator);
        waitFor(() -> line.getVisibility() == View.VISIBLE);
        Calendar now = Calendar.getInstance();
        // The line sits 200 dp per hour past midnight. At 13:30:00 that is 200 * 13.5 = 2700 dp,
        // converted with dpToPx. The 2 px tolerance absorbs rounding and the time that passes.
        int expected = UserHelper.dpToPx(controller.get(), (int) (200 * (now.get(Calendar.HOUR_OF_DAY)
                + now.get(Calendar.MINUTE) / 60.0 + now.get(Calendar.SECOND) / 3600.0)));
        assertEquals(expected, ((ViewGroup.MarginLayoutParams) line.getLayoutParams()).leftMargin, 2);
    }

    /** Picks the day three days on in the date picker. */
    private Calendar pickADate() {
        // Clicking the date text opens the picker. updateDate takes Calendar's zero-based month.
        // The positive button confirms, and idle lets the fragment handle the choice before the
        // date is read.
        fragment.getView().findViewById(R.id.multi_epg_calendar_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 3);
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return day;
    }

    @Test
    public void pickingADateRebuildsTheRowsForThatDate() throws Exception {
        awaitRows();
        Calendar day = pickADate();

        // formatDate takes a one-based month, hence the + 1: for example, Calendar's month 0 is
        // shown as 01.
        assertEquals(UserHelper.formatDate(day.get(Calendar.DATE), day.get(Calendar.MONTH) + 1,
                day.get(Calendar.YEAR)), ((TextView) fragment.getView()
                .findViewById(R.id.multi_epg_calendar_date)).getText().toString());
        awaitRows();
        // A rebuild for the new date still makes exactly two rows. On channel 20's row, the second
        // view carries index 0 for that date.
        assertEquals(null, row(2));
        row(1).getChildAt(1).performClick();
        assertEquals("20-" + dateOf(day) + "-0", ((ProgramInfo) clicks.get(0)).id);
    }

    @Test
    public void aGuideThatFailsStopsTheSpinnerAndADatePickedMeanwhileIsShownOnRefresh() throws Exception {
        awaitRows();
        ConnectivityManager manager = (ConnectivityManager) controller.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // With no network, the new fragment's guide load fails. The test expects the refresh
        // spinner to stop all the same.
        shadowOf(manager).setActiveNetworkInfo(null);
        fragment = new MultiEpgFragment();
        fragment.setCallback(listener);
        controller.get().getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment).commitNow();
        SwipeRefreshLayout refresh = fragment.getView().findViewById(R.id.multi_epg_refresh_layout);
        waitFor(() -> !refresh.isRefreshing());
        // The date is picked while no guide is loaded. After the network returns, onRefresh must
        // load that date, not today.
        Calendar day = pickADate();

        shadowOf(manager).setActiveNetworkInfo(network);
        fragment.onRefresh();
        awaitRows();
        row(1).getChildAt(1).performClick();
        assertEquals("20-" + dateOf(day) + "-0", ((ProgramInfo) clicks.get(0)).id);
    }

    @Test
    public void rowsFollowTheHeaderScaleClippedToTheDayWithGapsAsMargins() throws Exception {
        awaitRows();
        // Channel 20: the replay of the day before until 05:00, then 05-12, 12-20, a gap, 21-24.
        int hour = UserHelper.dpToPx(controller.get(), 4800) / 24;
        // One hour is dpToPx(4800) / 24 px. The first view is clipped at midnight to five hours.
        // The one-hour gap appears as the left margin of the last view, and the 1 px tolerance
        // absorbs rounding.
        int[] widths = {5 * hour, 7 * hour, 8 * hour, 3 * hour};
        int[] margins = {0, 0, 0, hour};
        assertEquals(widths.length, row(1).getChildCount());
        for (int i = 0; i < widths.length; i++) {
            ViewGroup.MarginLayoutParams params =
                    (ViewGroup.MarginLayoutParams) row(1).getChildAt(i).getLayoutParams();
            assertEquals(widths[i], params.width, 1);
            assertEquals(margins[i], params.leftMargin, 1);
        }
        assertEquals("Match replay", ((TextView) row(1).getChildAt(0)).getText().toString());
    }

    @Test
    public void refreshReplacesTheChannelsAndClicksWaitForIt() throws Exception {
        awaitRows();
        // Right after onRefresh, clicks on the old views must reach no listener. The test then
        // waits for the request count and the refilled second row, and expects two channels and
        // two rows.
        fragment.onRefresh();
        row(0).getChildAt(0).performClick();
        group(R.id.multi_epg_channel_list).getChildAt(0).findViewById(R.id.multi_epg_channel_image).performClick();
        assertTrue(clicks.isEmpty());
        waitFor(() -> stub.server.getRequestCount() >= 6 && row(1) != null && row(1).getChildCount() > 0);
        assertEquals(2, group(R.id.multi_epg_channel_list).getChildCount());
        assertEquals(2, group(R.id.multi_epg_program_layout).getChildCount());
    }
}
