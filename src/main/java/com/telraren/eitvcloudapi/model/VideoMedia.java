package com.telraren.eitvcloudapi.model;

/** One video media item. */
public class VideoMedia {
}
