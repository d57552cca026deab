/*
 * Retrofit interface that GETs one channel by id, encoded into the path, with options added as
 * query parameters.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import com.telraren.eitvcloudapi.model.Channel;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

import java.util.Map;

public interface ChannelRequest {
    @GET("channels/{id}.json")
    Call<Channel> get(@Path("id") String id, @QueryMap Map<String, String> options);
}
