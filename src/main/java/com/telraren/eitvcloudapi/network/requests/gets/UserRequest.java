/*
 * Two Retrofit GETs on the same user info endpoint. getPaymentInfo adds a fixed payment=true query
 * parameter written into the URL.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import com.telraren.eitvcloudapi.model.user.User;

import retrofit2.Call;
import retrofit2.http.GET;

public interface UserRequest {

	@GET(value = "management/users/info.json")
	Call<User> get();

	@GET(value = "management/users/info.json?payment=true")
	Call<User> getPaymentInfo();
}
