/*
 * Retrofit interface that GETs the program data of one channel, with channel_id in the path and
 * options as query parameters.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import com.telraren.eitvcloudapi.model.Program;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

import java.util.Map;

public interface ProgramDataRequest {
    @GET("channels/{channel_id}/program.json")
    Call<Program> get(@Path("channel_id") String channel_id, @QueryMap Map<String, String> options);
}
