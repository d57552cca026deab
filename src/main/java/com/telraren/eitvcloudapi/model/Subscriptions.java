package com.telraren.eitvcloudapi.model;

import java.util.List;

/** Paged list of a user's subscriptions. */
public class Subscriptions {
    /**
     * One page, chosen by the page option of requestUserSubscriptions.
     */
    public List<SubscriptionInfo> subscriptions;
    public Pagination pagination;
}
