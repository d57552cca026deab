package com.telraren.eitvcloudapi.model;

/** One TVOD purchase or rental of a user. */
public class TvOdInfoId {
    /**
     * Answer of requestTvOdUser; tvod is null when the answer omits it.
     */
    public SubscriptionInfo tvod;
}
