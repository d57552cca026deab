package com.telraren.eitvcloudapi.model;

/** One media item with its neighbours in a list. */
public class GeneralMedia {
    public GeneralMediaInfo info;
    public GeneralMediaInfo previous_media;
    public GeneralMediaInfo next_media;
}
