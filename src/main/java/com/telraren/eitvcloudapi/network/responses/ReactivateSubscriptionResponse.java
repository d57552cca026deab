package com.telraren.eitvcloudapi.network.responses;

/** Reply to reactivating a subscription. */
public class ReactivateSubscriptionResponse extends DefaultStatusResponse {
}
