package com.telraren.eitvcloudapi.model;

/** Page position of a paged list. */
public class Pagination {
    /**
     * Both default to 0 and false when the answer omits them.
     */
    public int current;
    public boolean last;
}
