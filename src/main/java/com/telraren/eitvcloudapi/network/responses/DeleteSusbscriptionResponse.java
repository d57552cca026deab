package com.telraren.eitvcloudapi.network.responses;

/** Reply to cancelling a subscription. */
public class DeleteSusbscriptionResponse extends DefaultStatusResponse {
}
