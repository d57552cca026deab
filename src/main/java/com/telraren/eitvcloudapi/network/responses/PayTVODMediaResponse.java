package com.telraren.eitvcloudapi.network.responses;

/** Reply to paying a media rental or purchase. */
public class PayTVODMediaResponse {
    /**
     * Named success, not status, so it doesn't share DefaultStatusResponse.
     */
    public boolean success;
}
