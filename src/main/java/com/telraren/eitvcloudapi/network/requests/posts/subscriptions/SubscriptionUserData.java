package com.telraren.eitvcloudapi.network.requests.posts.subscriptions;

/** Body of a group subscription or a media payment; also of a card change (card_token alone). */
public class SubscriptionUserData {
    public String payment_method;
    public String card_token;
    public String card_brand;
    public String card_last_4_digits;
    public String sender_hash;
    /**
     * Boxed so it can be left null, which Gson leaves out of the body.
     */
    public Integer installments;
    public String reload;
    public String duration;
    public String coupon;
    public Payer payer;
    public CardHolder card_holder;
}
