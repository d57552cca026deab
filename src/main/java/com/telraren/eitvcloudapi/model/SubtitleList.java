package com.telraren.eitvcloudapi.model;

import java.util.List;

/** Subtitle tracks of a media. */
public class SubtitleList {
    /**
     * Tracks from requestSubtitlesList; getDefaultVideoSubtitleUrl builds a file's address.
     */
    public List<Subtitle> subtitles;
}
