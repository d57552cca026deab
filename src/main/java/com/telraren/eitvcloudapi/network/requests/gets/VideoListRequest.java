/*
 * Retrofit GET for the video list. It appends each map entry as a query parameter and parses the
 * reply into a VideoMediaInfoList.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import com.telraren.eitvcloudapi.model.VideoMediaInfoList;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

import java.util.Map;

public interface VideoListRequest {

	@GET("videos.json")
	Call<VideoMediaInfoList> get(@QueryMap Map<String, String> parameter);

}
