/*
 * Holds the card token stripe returns, read from its id key.
 */
package com.telraren.eitvcloudapi.network.requests.posts.subscriptions.stripe;

import com.google.gson.annotations.SerializedName;

/** Card token from stripe. */
public class StripeTokenResponse {
    @SerializedName("id")
    public String token;
}
