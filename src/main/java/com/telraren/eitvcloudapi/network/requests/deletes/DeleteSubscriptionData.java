package com.telraren.eitvcloudapi.network.requests.deletes;

/** Body of a subscription cancellation. */
public class DeleteSubscriptionData {
    /**
     * The body's only field; its JSON key is its name.
     */
    public String password;
}
