package com.telraren.eitvcloudapi.network.requests.posts;

import com.telraren.eitvcloudapi.network.responses.DefaultStatusResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.POST;

/**
 * Retrofit service that sets or removes the parental control PIN.
 */
public interface ValidateParentalControl {

	/**
	 * Sends a ParentalControlPin to the user's account
	 *
	 * @param pin the pin to send
	 *
	 * @return the request
	 */
	@POST("/management/users/parental_control.json")
	Call<DefaultStatusResponse> sendPin(@Body ParentalControlPin pin);

	/**
	 * Revokes the pin from the user's account
	 *
	 * @return the request
	 */
	@DELETE("/management/users/parental_control.json")
	Call<DefaultStatusResponse> revokePin();

}
