package com.telraren.eitvcloudapi.model;

import java.util.List;

/** Home page media, paged. */
public class Home {
    /**
     * Same fields as DefaultMediaList, but not a subclass of it.
     */
    public List<GeneralMediaInfo> medias;
    public Pagination pagination;
}
