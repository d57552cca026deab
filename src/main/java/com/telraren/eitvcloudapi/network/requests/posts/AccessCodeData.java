package com.telraren.eitvcloudapi.network.requests.posts;

/** Body of an access code redeem. */
public class AccessCodeData {
}
