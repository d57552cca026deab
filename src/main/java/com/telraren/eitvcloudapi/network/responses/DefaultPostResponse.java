package com.telraren.eitvcloudapi.network.responses;

/** Reply to a simple POST. */
public class DefaultPostResponse {
}
