/*
 * Retrofit interface that GETs the home data, with options sent as query parameters.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import com.telraren.eitvcloudapi.model.Home;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

import java.util.Map;

public interface HomeRequest {
    @GET("home.json")
    Call<Home> get(@QueryMap Map<String, String> options);
}
