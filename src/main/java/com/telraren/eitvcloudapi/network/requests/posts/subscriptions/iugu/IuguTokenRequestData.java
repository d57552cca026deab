package com.telraren.eitvcloudapi.network.requests.posts.subscriptions.iugu;

/** Body of an iugu card token request. */
public class IuguTokenRequestData {
    public String account_id;
    public String method = "credit_card";
    /**
     * A primitive, so false is always sent, never left out.
     */
    public boolean test;
    public IuguCardData data;
}
