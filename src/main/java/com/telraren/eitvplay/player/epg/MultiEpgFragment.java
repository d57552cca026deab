/*
 * Shows a multi-channel program guide as a day grid: a column of channel logos, a half-hour time
 * header, one ChannelProgramFragment row per channel, and a vertical line marking the current
 * time. The guide comes either from setGuide or from HttpRequester.requestGuide, whose result
 * arrives in onResponse and rebuilds the logo column and rows. The selected date is held as year,
 * zero-based month and day, and is shared by the date label, the picker, the rows and the time
 * line. A Timer posts to the UI thread to place the line until it is fully visible, and onDestroy
 * stops it. Clicks on logos and programs are passed on to the EpgListener set through setCallback.
 */
package com.telraren.eitvplay.player.epg;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.telraren.eitvcloudapi.model.ChannelInfo;
import com.telraren.eitvcloudapi.model.Guide;
import com.telraren.eitvcloudapi.model.ProgramInfo;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.image.ImageLoader;
import com.telraren.eitvplay.ui.media.BaseMediaFragment;
import com.telraren.eitvplay.util.AppConfig;
import com.telraren.eitvplay.util.UserHelper;
import com.telraren.powernet.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The fragment acts as the EpgListener for its own rows, the guide request callback, the date
 * listener and the pull-to-refresh listener, so every event comes back through the methods below.
 */
public class MultiEpgFragment extends BaseMediaFragment implements
        DatePickerDialog.OnDateSetListener, EpgListener, Callback, SwipeRefreshLayout.OnRefreshListener {
    private LinearLayout channelListLayout;
    private LinearLayout hourLayout;
    private LinearLayout programLayout;
    private LinearLayout timeIndicator;
    private AppCompatTextView titleView;
    private AppCompatTextView dateView;
    private HorizontalScrollView scrollView;
    /**
     * Its list sets the order of both the logos and the program rows; it stays null until it is
     * set or fetched.
     */
    private Guide guide;
    private SwipeRefreshLayout refreshLayout;
    private Instance instance;
    /**
     * Together with the next two fields this is the date shown in the grid. The month is
     * zero-based like Calendar.MONTH, which is why the label adds one, and currentDay is the
     * selected day, not necessarily today.
     */
    private int selectedYear;
    private int selectedMonth;
    private int currentDay;
    /**
     * Width in dp of the whole day in the hour header: 48 half-hour cells of 100 dp give 4800. The
     * rows receive this value and the time line divides it by 24.
     */
    private int totalWidth;
    /**
     * Non-null only while indicator updates are scheduled; startTimer and stopTimer use null to
     * mean that no timer is running.
     */
    private Timer refreshTimer;
    private EpgListener callback;
    private View rootView;

    public void setGuide(Guide guide) {
        this.guide = guide;
    }

    public void setCallback(EpgListener callback) {
        this.callback = callback;
    }

    @Override
    public void onProgramClick(ProgramInfo info) {
        // Program clicks are dropped while a guide refresh shows its spinner, and also when no
        // listener is set.
        if (callback == null || refreshLayout.isRefreshing()) {
            return;
        }
        callback.onProgramClick(info);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.epg_multi_fragment_layout, container, false);
        refreshLayout = rootView.findViewById(R.id.multi_epg_refresh_layout);
        titleView = rootView.findViewById(R.id.multi_epg_title);
        dateView = rootView.findViewById(R.id.multi_epg_calendar_date);
        hourLayout = rootView.findViewById(R.id.multi_epg_hour_layout);
        programLayout = rootView.findViewById(R.id.multi_epg_program_layout);
        timeIndicator = rootView.findViewById(R.id.multi_epg_time_indicator);
        scrollView = rootView.findViewById(R.id.multi_epg_scrollview);

        // The title shows only if setInstance was called before the view is created.
        if (instance != null && instance.instanceInfo.guideInfo != null) {
            titleView.setText(instance.instanceInfo.guideInfo.title);
        }

        // applyTheme uses the views found above, so it has to run after them.
        applyTheme();

        Calendar now = Calendar.getInstance();
        currentDay = now.get(Calendar.DATE);
        selectedMonth = now.get(Calendar.MONTH);
        selectedYear = now.get(Calendar.YEAR);

        // The header is built before any rows because it sets totalWidth, which each
        // ChannelProgramFragment receives.
        buildHourHeader();
        channelListLayout = rootView.findViewById(R.id.multi_epg_channel_list);
        channelListLayout.removeAllViews();

        dateView.setText(UserHelper.formatDate(currentDay, selectedMonth + 1,
                selectedYear));
        dateView.setPadding(10, 15, 0, 15);
        dateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });

        refreshLayout.setOnRefreshListener(this);

        // A guide supplied up front with channels is shown at once; otherwise a network request
        // starts with the spinner on.
        if (guide != null && !guide.list.isEmpty()) {
            populateChannels();
        } else {
            onRefresh();
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the timer here means no more ticks post indicator work once the fragment is
        // gone.
        stopTimer();
        rootView = null;
    }

    @Override
    public void setInstance(Instance instance) {
        this.instance = instance;
    }

    /**
     * Reached from the logo click listeners in populateChannels, with the channel's position in
     * guide.list.
     */
    @Override
    public void onChannelClick(ChannelInfo info, int position) {
        if (!refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(true);
            if (callback != null) {
                callback.onChannelClick(info, position);
            }
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void reload() {
        // Unlike onRefresh, this starts the request without showing the spinner; onResponse
        // handles the result the same way.
        HttpRequester.requestGuide(this);
    }

    @Override
    public void onRefresh() {
        refreshLayout.setRefreshing(true);
        HttpRequester.requestGuide(this);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // Called by the dialog opened in showDatePicker; the month arrives zero-based, like the
        // stored field.
        selectedYear = year;
        selectedMonth = month;
        currentDay = dayOfMonth;
        dateView.setText(UserHelper.formatDate(currentDay, selectedMonth + 1,
                selectedYear));
        // Program rows are rebuilt for the new date once the guide is there, the current-time line
        // shows only on today's grid, and the grid scrolls back to 00:00.
        if (guide != null)
            addProgramFragments();
        updateTimeIndicator();
        scrollView.smoothScrollTo(0, 0);
    }

    @Override
    public void onResponse(Call request, Response response) {
        // Only a successful response carrying a Guide replaces the current guide, and it is shown
        // while the view is there; either way the refresh spinner is stopped.
        if (response.isSuccessful() && response.body() instanceof Guide) {
            guide = (Guide) response.body();
            if (getView() != null)
                populateChannels();
        }
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onFailure(Call request, Throwable throwable) {
        // A failed request keeps the guide already on screen and only stops the spinner.
        refreshLayout.setRefreshing(false);
    }

    private void addProgramFragments() {

        clearChildFragments();

        // All rows are added in one transaction, one per channel in guide.list order, so row i
        // lines up with logo i. Each row gets the selected date and the header width to lay out
        // its programs.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

        for (ChannelInfo info : guide.list) {
            ChannelProgramFragment fragment = new ChannelProgramFragment();
            fragment.setInstance(instance);
            fragment.setDay(currentDay);
            fragment.setMonth(selectedMonth);
            fragment.setYear(selectedYear);
            fragment.setChannelId(info.id);
            fragment.setListener(this);
            fragment.setTotalWidth(totalWidth);
            transaction.add(programLayout.getId(), fragment, ChannelProgramFragment.class.getName());
        }

        transaction.commit();
    }

    private void buildHourHeader() {

        // 48 cells of 100 dp cover 00:00 to 23:30, so totalWidth ends at 4800 dp.
        int halfHourWidth = 100;
        Calendar calendar = Calendar.getInstance();
        int timeDay = calendar.get(Calendar.DATE);
        int timeMonth = calendar.get(Calendar.MONTH);
        int timeYear = calendar.get(Calendar.YEAR);

        // Setting the calendar to midnight makes the labels start at 00:00; only hour and minute
        // are printed.
        calendar.set(timeYear, timeMonth, timeDay, 0, 0, 0);
        hourLayout.removeAllViews();
        totalWidth = 0;
        for (int i = 0; i < 24 * 2; i++) {
            addHourCell(halfHourWidth, calendar);
            calendar.add(Calendar.MINUTE, 30);
            // totalWidth still grows when addHourCell returns early for lack of an activity.
            totalWidth += halfHourWidth;
        }
    }

    private void populateChannels() {

        // Without an activity nothing is inflated and the spinner is left as it is.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        channelListLayout.removeAllViews();

        int index = 0;
        for (final ChannelInfo info : guide.list) {

            LayoutInflater inflater = LayoutInflater.from(activity);
            View channelView = inflater.inflate(R.layout.epg_multi_channel_image_layout, null);

            final AppCompatImageView imageView = channelView.findViewById(R.id.multi_epg_channel_image);
            ImageLoader.load(getContext(), info.thumb_url, imageView);
            // The ChannelInfo is stored on the view under the image id and read back on click.
            // channelIndex is captured on each pass, so each logo reports its own position.
            imageView.setTag(R.id.multi_epg_channel_image, info);

            final int channelIndex = index;
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onChannelClick((ChannelInfo) v.getTag(R.id.multi_epg_channel_image), channelIndex);
                }
            });

            channelListLayout.addView(channelView);
            index++;
        }

        addProgramFragments();
        // startTimer does nothing while a timer already runs, so repeated refreshes do not stack
        // timers.
        startTimer();

        refreshLayout.setRefreshing(false);
    }

    private void addHourCell(int width, Calendar calendar) {

        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        AppCompatTextView cellText = new AppCompatTextView(activity);
        // Produces labels such as 09:30 for hour 9, minute 30.
        cellText.setText(String.format(Locale.getDefault(), "%02d:%02d", hour, minute));
        cellText.setPadding(10, 15, 0, 15);
        cellText.setBackgroundResource(R.drawable.epg_cel_frame);

        // With instance colors on, each cell is recolored from the instance's color strings;
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        if (instance != null && AppConfig.useInstanceColors()) {
            int headerColor = Color.parseColor(instance.instanceInfo.color_header_bg);
            int bodyBackgroundColor = Color.parseColor(instance.instanceInfo.color_body_bg);
            int bodyFontColor = Color.parseColor(instance.instanceInfo.color_body_font);
            GradientDrawable drawable = (GradientDrawable)
                    getResources().getDrawable(R.drawable.epg_cel_frame);
            drawable.setColor(bodyBackgroundColor);
            drawable.setStroke(3, headerColor);
            cellText.setBackground(drawable);
            cellText.setTextColor(bodyFontColor);
        }

        cellText.setGravity(Gravity.CENTER_VERTICAL);

        // The width is given in dp and converted to pixels here, so the whole header spans
        // totalWidth dp.
        int px = UserHelper.dpToPx(getActivity(), width);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(px, LinearLayout.LayoutParams.MATCH_PARENT);
        cellText.setLayoutParams(params);

        hourLayout.addView(cellText);
    }

    private void applyTheme() {

        // Without an instance, or with instance colors off, the layout keeps its own colors.
        if (instance == null || !AppConfig.useInstanceColors()) {
            return;
        }

        int primaryBackgroundColor = Color.parseColor(instance.instanceInfo.color_primary_bg);
        int headerColor = Color.parseColor(instance.instanceInfo.color_header_bg);
        int bodyBackgroundColor = Color.parseColor(instance.instanceInfo.color_body_bg);
        int bodyFontColor = Color.parseColor(instance.instanceInfo.color_body_font);
        Color.parseColor(instance.instanceInfo.color_primary_font);

        if (instance != null) {
            AppConfig.useInstanceColors();
        }

        refreshLayout.setBackgroundColor(bodyBackgroundColor);

        GradientDrawable drawable = (GradientDrawable)
                getResources().getDrawable(R.drawable.epg_cel_frame);
        drawable.setColor(bodyBackgroundColor);
        drawable.setStroke(3, headerColor);

        titleView.setTextColor(bodyFontColor);

        dateView.setBackground(drawable);
        dateView.setTextColor(bodyFontColor);

        timeIndicator.setBackgroundColor(primaryBackgroundColor);
    }

    // Updates the current time indicator once per second.
    private void startTimer() {
        if (refreshTimer == null) {
            refreshTimer = new Timer();
            refreshTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    refreshIndicator();
                }
            }, 0, 1000);
        }
    }

    private void stopTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    // True when the time indicator is not fully visible on screen.
    private boolean isIndicatorHidden() {
        Rect bounds = new Rect();
        if (!timeIndicator.getGlobalVisibleRect(bounds)) {
            return true;
        }

        // A partial clip, such as the line half scrolled out of view, also counts as hidden.
        return timeIndicator.getHeight() != bounds.height() || timeIndicator.getWidth() != bounds.width();
    }

    private void updateTimeIndicator() {
        Calendar now = Calendar.getInstance();
        // On any day other than today the line is hidden and no scrolling happens.
        if (now.get(Calendar.DATE) != currentDay || now.get(Calendar.MONTH) != selectedMonth
                || now.get(Calendar.YEAR) != selectedYear) {
            timeIndicator.setVisibility(View.GONE);
            return;
        }
        Calendar calendar = Calendar.getInstance();
        int timeDay = calendar.get(Calendar.DATE);
        int timeMonth = calendar.get(Calendar.MONTH);
        int timeYear = calendar.get(Calendar.YEAR);
        calendar.set(timeYear, timeMonth, timeDay, 0, 0, 0);

        // Seconds since local midnight; for example, 13:30 gives 48600.
        double nowSeconds = (now.getTimeInMillis() / 1000L) - (calendar.getTimeInMillis() / 1000L);
        // With totalWidth 4800, hourWidth is 200 dp. At 13:30, nowHours is 13.5 and the left
        // margin is 2700 dp, converted to pixels.
        double hourWidth = totalWidth / 24;
        double nowHours = nowSeconds / 60.0 / 60.0;

        // The height covers both the header and the program rows, so the line runs down the whole
        // grid.
        int height = programLayout.getMeasuredHeight() + hourLayout.getMeasuredHeight();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(UserHelper.dpToPx(getActivity(), 2), height);
        params.leftMargin = UserHelper.dpToPx(getActivity(), (int) (hourWidth * nowHours));

        timeIndicator.setLayoutParams(params);
        timeIndicator.setVisibility(View.VISIBLE);

        // The scroll target leaves 50 dp of the grid visible to the left of the line.
        int distance = UserHelper.dpToPx(getContext(), 50);
        int scrollPoint = this.timeIndicator.getLeft() - distance;

        scrollView.smoothScrollTo(scrollPoint, 0);
    }

    private void showDatePicker() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);

        // onCreateView sets selectedYear, so the picker normally opens on the selected date. The
        // else branch covers a call made before that and stores today.
        if (selectedYear > 0) {
            year = selectedYear;
            month = selectedMonth;
            day = currentDay;
        } else {
            selectedYear = year;
            selectedMonth = month;
            currentDay = day;
        }

        Activity activity = getActivity();
        if (activity != null) {
            new DatePickerDialog(activity, MultiEpgFragment.this, year, month, day).show();
        }
    }

    /**
     * Timer ticks run on the Timer's own thread, so the view work is posted to the UI thread;
     * without an activity the tick is skipped.
     */
    private void refreshIndicator() {

        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The line is repositioned and scrolled to only while it is not fully visible.
                // Once it is fully visible the timer stops and the line no longer follows the
                // clock until populateChannels starts a new timer. On another day the line stays
                // gone, counts as hidden, and the ticks go on.
                if (isIndicatorHidden()) {
                    updateTimeIndicator();
                } else {
                    stopTimer();
                }
            }
        });
    }
}
