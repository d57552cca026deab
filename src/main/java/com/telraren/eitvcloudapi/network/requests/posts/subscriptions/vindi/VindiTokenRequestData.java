package com.telraren.eitvcloudapi.network.requests.posts.subscriptions.vindi;

/** A card as vindi takes it to make a payment profile. */
public class VindiTokenRequestData {
    public String holder_name;
    public String card_expiration;
    public String card_number;
    public String card_cvv;
    /**
     * Preset, so callers set only the card's own fields.
     */
    public String payment_method_code = "credit_card";
}
