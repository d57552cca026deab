package com.telraren.eitvcloudapi.network.responses;

/** A coupon applied to a payment. */
public class Coupon {
    /**
     * Other coupon keys in the reply are ignored when parsed.
     */
    public String code;
}
