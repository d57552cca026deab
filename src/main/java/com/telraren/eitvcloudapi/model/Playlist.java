package com.telraren.eitvcloudapi.model;

import java.util.List;

/** A playlist with one page of its media. */
public class Playlist {
    /**
     * media is one page, chosen by the media_page option of requestPlaylist.
     */
    public GeneralMediaInfo playlistInfo;
    public List<GeneralMediaInfo> media;
    public Pagination media_pagination;
    public GeneralMediaInfo initial_media;
    public List<String> unblocked_media;
}
