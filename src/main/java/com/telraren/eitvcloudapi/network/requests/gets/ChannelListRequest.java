/*
 * Retrofit interface that GETs the channel list, passing each options entry as a query parameter.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import com.telraren.eitvcloudapi.model.ChannelInfoList;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

import java.util.Map;

public interface ChannelListRequest {
    @GET("channels.json")
    Call<ChannelInfoList> get(@QueryMap Map<String, String> options);
}
