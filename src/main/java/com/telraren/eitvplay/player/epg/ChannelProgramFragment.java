/*
 * Builds one row of the program guide from the server's guide for one channel and date. Creating
 * the view sends the request, and each program in the answer becomes a clickable text cell in the
 * row's LinearLayout, sized by its duration. The day, month, year, channel id, listener and
 * totalWidth setters must be called before the view is created, since both the request and the
 * pixel scale read them. A click on a cell goes to the listener's onProgramClick.
 */
package com.telraren.eitvplay.player.epg;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.telraren.eitvcloudapi.model.ChannelGuide;
import com.telraren.eitvcloudapi.model.ProgramInfo;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.ui.media.BaseFragment;
import com.telraren.eitvplay.util.AppConfig;
import com.telraren.eitvplay.util.UserHelper;
import com.telraren.powernet.R;

import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One row of the program guide: the programs of one channel on one date, on the scale of the
 * guide's hour header (totalWidth dp for the whole day).
 */
public class ChannelProgramFragment extends BaseFragment implements Callback<ChannelGuide> {
    private static final long DAY_SECONDS = 24 * 60 * 60;
    private int day;
    private int month;
    private int year;
    private String channelId;
    private EpgListener listener;
    private int totalWidth;

    public void setDay(int day) {
        this.day = day;
    }

    /** Zero-based, as in Calendar. */
    public void setMonth(int month) {
        this.month = month;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setListener(EpgListener listener) {
        this.listener = listener;
    }

    public void setTotalWidth(int totalWidth) {
        this.totalWidth = totalWidth;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.epg_channel_program_layout, container, false);
        // The month is stored zero-based for Calendar and sent one-based, so setMonth(0) asks for
        // January as month 1.
        currentRequest = HttpRequester.requestChannelGuide(this, channelId, day, month + 1, year);
        return rootView;
    }

    @Override
    public void onResponse(Call<ChannelGuide> call, Response<ChannelGuide> response) {
        if (!response.isSuccessful() || response.body() == null || response.body().list == null) {
            return;
        }
        // clear() drops the current time of day, so the Calendar holds local midnight of the set
        // date, and dayStart is that instant in epoch seconds, the unit of the program times.
        Calendar midnight = Calendar.getInstance();
        midnight.clear();
        midnight.set(year, month, day);
        long dayStart = midnight.getTimeInMillis() / 1000L;
        // Where the last placed cell ends, in epoch seconds; it starts at midnight.
        long position = dayStart;
        // Programs are clipped to the day; a gap before a program becomes its left margin.
        for (ProgramInfo program : response.body().list) {
            // Example: a program from 23:00 of the day before to 01:00 is clipped to 0 through
            // 3600 s, and a next one from 02:00 gets a margin worth 3600 s. Programs are taken in
            // list order, so one overlapping the last cell starts where that cell ended. A program
            // that ends before position or starts after the day gives end <= start and is skipped.
            long start = Math.max(program.start_time, position);
            long end = Math.min(program.end_time, dayStart + DAY_SECONDS);
            if (end > start) {
                // Margin and width are differences of positions already turned into pixels, so
                // rounding does not accumulate and each cell ends on the pixel where the next
                // begins.
                addProgramCell(program, toPx(start - dayStart) - toPx(position - dayStart),
                        toPx(end - dayStart) - toPx(start - dayStart));
                position = end;
            }
        }
    }

    @Override
    public void onFailure(Call<ChannelGuide> call, Throwable t) {
    }

    /**
     * Scales seconds by the row's pixel width over a whole day: if dpToPx gives 1440 px, 3600 s
     * becomes 1440 * 3600 / 86400 = 60 px. Multiplying before dividing keeps the precision that
     * dividing first would lose.
     */
    private int toPx(long seconds) {
        return (int) (UserHelper.dpToPx(getContext(), totalWidth) * seconds / DAY_SECONDS);
    }

    private void addProgramCell(final ProgramInfo program, int margin, int width) {
        AppCompatTextView cell = new AppCompatTextView(getContext());
        cell.setText(program.title);
        cell.setPadding(10, 0, 0, 0);
        cell.setGravity(Gravity.CENTER_VERTICAL);
        cell.setBackgroundResource(R.drawable.epg_cel_frame);
        Instance instance = getCurrentInstance();
        // mutate() gives this cell its own copy of the frame drawable, so the instance colours on
        // its fill and border do not reach other cells using the same resource.
        if (instance != null && AppConfig.useInstanceColors()) {
            GradientDrawable frame = (GradientDrawable) cell.getBackground().mutate();
            frame.setColor(Color.parseColor(instance.instanceInfo.color_body_bg));
            frame.setStroke(3, Color.parseColor(instance.instanceInfo.color_header_bg));
            AppConfig.applyTextColor(cell, instance);
        }
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onProgramClick(program);
            }
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
        params.leftMargin = margin;
        ((LinearLayout) rootView).addView(cell, params);
    }
}
