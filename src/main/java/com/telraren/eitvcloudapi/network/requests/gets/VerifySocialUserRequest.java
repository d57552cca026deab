/*
 * Retrofit GET on the new-session endpoint, resolved from the host root. It sends the options map
 * as query parameters and parses a SocialNetworkUser.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import com.telraren.eitvcloudapi.model.user.SocialNetworkUser;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

import java.util.Map;

public interface VerifySocialUserRequest {

	@GET(value = "/sessions/new.json")
	Call<SocialNetworkUser> get(@QueryMap Map<String, String> options);
}
