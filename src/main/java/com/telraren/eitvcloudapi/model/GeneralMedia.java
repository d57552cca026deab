package com.telraren.eitvcloudapi.model;

import com.telraren.eitvcloudapi.network.responses.Coupon;

/** One media item with its neighbours in a list. */
public class GeneralMedia {
    /**
     * Fields absent from the JSON answer stay null; check before use.
     */
    public GeneralMediaInfo info;
    public GeneralMediaInfo previous_media;
    public GeneralMediaInfo next_media;
    public Coupon coupon;
}
