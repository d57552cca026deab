package com.telraren.eitvcloudapi.network.responses;

import com.google.gson.annotations.SerializedName;

/** Card token from Iugu. */
public class IuguTokenResponse {
    /**
     * Iugu names the token id; mapped to token as with stripe.
     */
    @SerializedName("id")
    public String token;
}
