/*
 * Retrofit POST that confirms receipt of a notification. It carries no body, so the map entries
 * travel as query parameters on the URL.
 */
package com.telraren.eitvcloudapi.network.requests.posts;

import com.telraren.eitvcloudapi.network.responses.DefaultPostResponse;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

import java.util.Map;

public interface NotificationConfirmation {

	@POST("notifications/{notfication_id}/receipts")
	Call<DefaultPostResponse> confirm(@Path(value = "notfication_id") String id,
	                                  @QueryMap Map<String, String> parameter);

}
