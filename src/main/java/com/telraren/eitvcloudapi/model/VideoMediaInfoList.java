package com.telraren.eitvcloudapi.model;

/** Paged list of videos. */
public class VideoMediaInfoList extends DefaultMediaList {
}
