/*
 * Retrofit calls that register a user's device by posting it as the body, and remove one by id
 * with DELETE.
 */
package com.telraren.eitvcloudapi.network.requests.posts;

import com.telraren.eitvcloudapi.model.user.UserDevice;
import com.telraren.eitvcloudapi.network.responses.DefaultStatusResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface UserDeviceRequest {

	/**
	 * Both paths begin with a slash, so they resolve from the host root rather than under the base
	 * URL's path.
	 */
	@POST("/management/users/{user_id}/devices")
	Call<DefaultStatusResponse> registerUserDevice(@Path(value = "user_id") String userId,
	                                               @Body UserDevice userDevice);

	@DELETE("/management/users/{user_id}/devices/{device_id}")
	Call<DefaultStatusResponse> unregisterUserDevice(@Path(value = "user_id") String userId,
	                                                 @Path(value = "device_id") String deviceId);
}
