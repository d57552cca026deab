package com.telraren.eitvcloudapi.model;

/** Paged list of audios. */
public class AudioMediaInfoList extends DefaultMediaList {
}
