/*
 * Retrofit GET for one video by id, with extra query parameters from the map, parsed into a
 * VideoMedia.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import com.telraren.eitvcloudapi.model.VideoMedia;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

import java.util.Map;

public interface VideoMediaRequest {

	@GET("videos/{id}.json")
	Call<VideoMedia> get(@Path(value = "id") String id,
	                     @QueryMap Map<String, String> parameter);

}
