/*
 * Retrofit interface that GETs the cached guide, passing each options entry as a query parameter.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import com.telraren.eitvcloudapi.model.GuideCached;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

import java.util.Map;

public interface GuideCachedRequest {
    @GET("cached_guide.json")
    Call<GuideCached> get(@QueryMap Map<String, String> options);
}
