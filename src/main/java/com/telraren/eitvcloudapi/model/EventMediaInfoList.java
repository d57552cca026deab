package com.telraren.eitvcloudapi.model;

import java.util.LinkedList;
import java.util.List;

/** Paged list of events, with the next events. */
public class EventMediaInfoList extends DefaultMediaList {
    public List<GeneralMediaInfo> next_events;

    /**
     * Returns a fresh copy the caller may change; null stays null.
     */
    public LinkedList<GeneralMediaInfo> getNextEvents() {
        return next_events == null ? null : new LinkedList<>(next_events);
    }
}
