/*
 * Retrofit GET that lists a user's TVOD entries. The user id fills the path, and every map entry
 * is appended as a query parameter.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import com.telraren.eitvcloudapi.model.TvOdInfoList;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

import java.util.Map;

public interface TvOdsUserRequest {

	@GET("management/users/{id}/tvods.json")
	Call<TvOdInfoList> get(@Path(value = "id") String id,
	                       @QueryMap Map<String, String> parameter);

}
