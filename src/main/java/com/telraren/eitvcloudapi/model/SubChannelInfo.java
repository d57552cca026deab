package com.telraren.eitvcloudapi.model;

/** Summary of a subchannel. */
public class SubChannelInfo {
    /**
     * Gson fills both from same-named keys; missing keys leave null.
     */
    public String id;
    public String name;
}
