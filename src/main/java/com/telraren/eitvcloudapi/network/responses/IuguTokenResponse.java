package com.telraren.eitvcloudapi.network.responses;

/** Card token from Iugu. */
public class IuguTokenResponse {
    public String token;
}
