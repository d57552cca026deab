/*
 * Retrofit POST that sends an AccessCodeData body to redeem an access code, with the reply parsed
 * into an AccessCode.
 */
package com.telraren.eitvcloudapi.network.requests.posts;

import com.telraren.eitvcloudapi.model.AccessCode;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ValidateAccessCodeRequest {

	@POST("code_redeems.json")
	Call<AccessCode> validateCode(@Body AccessCodeData data);

}
