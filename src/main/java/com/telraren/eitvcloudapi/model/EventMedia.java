package com.telraren.eitvcloudapi.model;

/** One event media item. */
public class EventMedia {
}
