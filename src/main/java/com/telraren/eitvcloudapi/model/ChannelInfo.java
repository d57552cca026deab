package com.telraren.eitvcloudapi.model;

/** Summary of a channel. */
public class ChannelInfo {
    /**
     * Gson sets these from same-named JSON keys; missing ones stay null.
     */
    public String id;
    public String thumb_url;
}
