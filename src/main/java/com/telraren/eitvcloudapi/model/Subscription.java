package com.telraren.eitvcloudapi.model;

/** One subscription of a user. */
public class Subscription {
    /**
     * Answer of requestUserSubscription; info is null if the answer lacks it.
     */
    public SubscriptionInfo info;
}
