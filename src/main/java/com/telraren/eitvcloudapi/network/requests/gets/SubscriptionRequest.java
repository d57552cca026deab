/*
 * Retrofit GET for one subscription of a user. The leading slash makes Retrofit resolve the path
 * from the host root, not from the base URL's path.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import com.telraren.eitvcloudapi.model.Subscription;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface SubscriptionRequest {

	@GET("/management/users/{user_id}/subscriptions/{subscription_id}/edit.json")
	Call<Subscription> get(
			@Path(value = "user_id")         String userID,
			@Path(value = "subscription_id") String subscriptionID);
}
