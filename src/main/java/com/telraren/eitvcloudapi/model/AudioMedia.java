package com.telraren.eitvcloudapi.model;

/** One audio media item. */
public class AudioMedia {
}
