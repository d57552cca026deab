package com.telraren.eitvcloudapi.network.requests.posts.subscriptions.iugu;

/** A card as iugu takes it to make a token. */
public class IuguCardData {
    public String number;
    public String verification_value;
    /**
     * Iugu wants the holder's name split into first and last.
     */
    public String first_name;
    public String last_name;
    public String month;
    public String year;
}
