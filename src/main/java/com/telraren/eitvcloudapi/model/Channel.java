package com.telraren.eitvcloudapi.model;

import java.util.List;

/** A channel with its subchannels. */
public class Channel {
    /**
     * Gson fills both fields from JSON keys of the same name; missing keys stay null.
     */
    public ChannelInfo channelInfo;
    public List<SubChannelInfo> subchannels;
}
