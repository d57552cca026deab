package com.telraren.eitvcloudapi.model;

/** Paged list of channels. */
public class ChannelInfoList {
}
