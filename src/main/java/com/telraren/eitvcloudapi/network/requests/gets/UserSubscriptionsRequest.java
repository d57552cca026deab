/*
 * Retrofit GET that lists a user's subscriptions. The leading slash resolves the path from the
 * host root, and map entries become query parameters.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import com.telraren.eitvcloudapi.model.Subscriptions;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

import java.util.Map;

public interface UserSubscriptionsRequest {

	@GET("/management/users/{id}/subscriptions.json")
	Call<Subscriptions> get(@Path(value  = "id") String id,
	                        @QueryMap Map<String, String> parameters);
}
