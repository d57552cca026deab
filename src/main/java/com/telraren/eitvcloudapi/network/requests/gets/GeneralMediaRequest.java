/*
 * Retrofit interface that GETs one media item from any collection. Both values are URL-encoded
 * into the path, the response is parsed as GeneralMedia, and options are sent as query parameters.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import com.telraren.eitvcloudapi.model.GeneralMedia;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

import java.util.Map;

public interface GeneralMediaRequest {
    @GET("{collection}/{id}.json")
    Call<GeneralMedia> get(@Path("collection") String collection, @Path("id") String id, @QueryMap Map<String, String> options);
}
