/*
 * Retrofit POSTs with no body that subscribe to or unsubscribe from a channel by id, both
 * returning a DefaultPostResponse.
 */
package com.telraren.eitvcloudapi.network.requests.posts;

import com.telraren.eitvcloudapi.network.responses.DefaultPostResponse;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface SubscribeChannelRequest {

	@POST(" /channels/{channel_id}/subscribe.json ")
	Call<DefaultPostResponse> subscribe(@Path(value = "channel_id") String id);

	@POST(" /channels/{channel_id}/unsubscribe.json ")
	Call<DefaultPostResponse> unsubscribe(@Path(value = "channel_id") String id);
}
