/*
 * Retrofit interface that GETs the achievements leaderboards from the host root, passing options
 * as query parameters.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import com.telraren.eitvcloudapi.model.Leaderboards;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

import java.util.Map;

public interface LeaderboardsRequest {
    @GET("/achievements/leaderboards.json")
    Call<Leaderboards> get(@QueryMap Map<String, String> options);
}
