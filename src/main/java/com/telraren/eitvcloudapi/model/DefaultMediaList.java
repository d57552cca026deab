package com.telraren.eitvcloudapi.model;

import java.util.List;

/** Paged list of media items, base of the typed media lists. */
public class DefaultMediaList {
    /**
     * Both stay null when the answer omits them; check before use.
     */
    public List<GeneralMediaInfo> medias;
    public Pagination pagination;

    /**
     * Returns the parsed list itself, not a copy.
     */
    public List<GeneralMediaInfo> getMediaList() {
        return medias;
    }

    public Pagination getPagination() {
        return pagination;
    }
}
