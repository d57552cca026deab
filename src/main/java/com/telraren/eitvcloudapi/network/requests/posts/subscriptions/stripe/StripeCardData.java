package com.telraren.eitvcloudapi.network.requests.posts.subscriptions.stripe;

/** A card as stripe takes it to make a token, with the instance's public key. */
public class StripeCardData {
    public String number;
    public String exp_month;
    public String exp_year;
    public String cvc;
    public String name;
    /**
     * Holds the key, not card data; stripe() has no field for it.
     */
    public String publicKey;
}
