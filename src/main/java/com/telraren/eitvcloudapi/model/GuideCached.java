package com.telraren.eitvcloudapi.model;

/** Cached program guide of all channels. */
public class GuideCached {
}
