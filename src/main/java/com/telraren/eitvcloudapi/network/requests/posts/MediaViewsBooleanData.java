package com.telraren.eitvcloudapi.network.requests.posts;

/** Body of a media or channel view report. */
public class MediaViewsBooleanData {
}
