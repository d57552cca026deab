package com.telraren.eitvcloudapi.model;

/** Summary of a channel program. */
public class ProgramInfo {
    public String id;
    public String title;
    /** Start and end, in seconds since the epoch. */
    public long start_time;
    /**
     * Kept as long: int seconds would overflow past 2,147,483,647.
     */
    public long end_time;
}
