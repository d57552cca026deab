/*
 * Retrofit interface that GETs the playlist list, passing each options entry as a query parameter.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import com.telraren.eitvcloudapi.model.PlaylistInfoList;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

import java.util.Map;

public interface PlaylistRequest {
    @GET("playlists.json")
    Call<PlaylistInfoList> get(@QueryMap Map<String, String> options);
}
