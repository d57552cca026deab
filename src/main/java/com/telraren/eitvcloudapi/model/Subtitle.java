package com.telraren.eitvcloudapi.model;

/** One subtitle track of a media, or a local subtitle file. */
public class Subtitle {
    /**
     * Any field absent from the JSON answer stays null.
     */
    public String id;
    public String name;
    public String url;
    public String localPath;
}
