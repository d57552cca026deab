/*
 * Shows each event in the inherited item list as one row of name and time text, using a single
 * view type. When an instance was given and instance colours are on, both texts take the
 * instance's text colour.
 */
package com.telraren.eitvplay.ui.medialist;

import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.telraren.eitvcloudapi.model.GeneralMediaInfo;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.model.user.User;
import com.telraren.eitvplay.util.AppConfig;
import com.telraren.powernet.R;

/**
 * Rows of the next events of an event list: name and when.
 */
public class NextEventsAdapter extends MediaAdapter {
    private final Instance instance;

    public NextEventsAdapter(Instance anInstance, User aUser) {
        this.instance = anInstance;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new EventHolder(inflater.inflate(R.layout.next_events_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        EventHolder eventHolder = (EventHolder) holder;
        // Every item is cast to media, so this adapter must not hold the null header slot that
        // addHeader inserts.
        GeneralMediaInfo event = (GeneralMediaInfo) items.get(position);
        eventHolder.name.setText(event.name);
        eventHolder.date.setText(event.time_ago_in_words);
        if (instance != null && AppConfig.useInstanceColors()) {
            AppConfig.applyTextColor(eventHolder.name, instance);
            AppConfig.applyTextColor(eventHolder.date, instance);
        }
    }

    @Override
    public int getItemCount() {
        // Counts the same list that onBindViewHolder reads by position.
        return items.size();
    }

    /**
     * Finds the two text views once per row, so binding does not search the layout again.
     */
    static class EventHolder extends RecyclerView.ViewHolder {
        final AppCompatTextView name;
        final AppCompatTextView date;

        EventHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.next_event_name);
            date = itemView.findViewById(R.id.next_event_date);
        }
    }
}
