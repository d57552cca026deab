package com.telraren.eitvcloudapi.model;

/** One archive media item. */
public class ArchiveMedia {
}
