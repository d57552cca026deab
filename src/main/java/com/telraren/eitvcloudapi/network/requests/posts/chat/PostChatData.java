/*
 * Retrofit POST that adds a chat message to an event, sending the ChatData as the body serialized
 * by the configured converter.
 */
package com.telraren.eitvcloudapi.network.requests.posts.chat;

import com.telraren.eitvcloudapi.network.responses.DefaultPostResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface PostChatData {
	@POST("/events/{event_id}/chats")
	Call<DefaultPostResponse> postChatMessage(
			@Path(value = "event_id") String id,
			@Body ChatData data);
}
