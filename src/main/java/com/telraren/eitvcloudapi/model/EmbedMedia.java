package com.telraren.eitvcloudapi.model;

/** One embed media item. */
public class EmbedMedia {
}
