package com.telraren.eitvcloudapi.model;

/** Paged list of playlists. */
public class PlaylistInfoList extends DefaultMediaList {
}
