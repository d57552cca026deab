/*
 * Retrofit GET that fetches one TVOD entry of a user by both ids, with the reply parsed into a
 * TvOdInfoId.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import com.telraren.eitvcloudapi.model.TvOdInfoId;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface TvOdUserRequest {

	@GET("management/users/{user_id}/tvods/{tvod_id}.json")
	Call<TvOdInfoId> get(@Path(value = "user_id") String userId,
	                     @Path(value = "tvod_id") String tvodId);

}
