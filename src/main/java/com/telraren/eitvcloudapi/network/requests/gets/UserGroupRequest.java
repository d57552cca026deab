/*
 * Retrofit GET for a single user group by id. The options map is sent as query parameters, and the
 * reply is parsed into a UserGroup.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import com.telraren.eitvcloudapi.model.UserGroup;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

import java.util.Map;

public interface UserGroupRequest {

	@GET("user_groups/{id}.json")
	Call<UserGroup> get(@Path(value = "id") String id,
	                    @QueryMap Map<String, String> options);

}
