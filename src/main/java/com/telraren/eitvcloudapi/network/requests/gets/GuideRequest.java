/*
 * Retrofit interface that GETs the guide with no parameters.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import com.telraren.eitvcloudapi.model.Guide;

import retrofit2.Call;
import retrofit2.http.GET;

public interface GuideRequest {
    @GET("guide.json")
    Call<Guide> get();
}
