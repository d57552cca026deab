/*
 * Retrofit POST with no body that asks the server for a new PagSeguro session id.
 */
package com.telraren.eitvcloudapi.network.requests.posts;

import com.telraren.eitvcloudapi.network.responses.PagSeguroSessionIdResponse;

import retrofit2.Call;
import retrofit2.http.POST;

public interface NewPagSeguroSessionId {

	@POST("pagseguro/sessions.json")
	Call<PagSeguroSessionIdResponse> postNewPagSeguroSessionid();
}
