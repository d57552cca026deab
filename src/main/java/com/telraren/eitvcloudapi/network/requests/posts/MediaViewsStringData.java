package com.telraren.eitvcloudapi.network.requests.posts;

/** Body of a media view report with a string value. */
public class MediaViewsStringData {
}
