package com.telraren.eitvcloudapi.model;

import java.io.Serializable;

/** Rental or purchase price of a media. */
public class TVODPrice implements Serializable {
    /**
     * Serializable because GeneralMediaInfo, which holds two of these, is.
     */
    public String tvod_type;
    public boolean coupon;
    public double price;
}
