package com.telraren.eitvcloudapi.model;

/** Program guide of one channel. */
public class ChannelGuide {
}
