/*
 * Retrofit interface that GETs the guide of one channel, with channel_id filling the path and
 * options sent as query parameters.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import com.telraren.eitvcloudapi.model.ChannelGuide;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

import java.util.Map;

/**
 * Web-service request class.
 */

public interface ChannelGuideRequest {
    /**
     * The path has no leading slash, so it resolves under the path of the Retrofit base URL.
     */
    @GET("channels/{channel_id}/guide.json")
    Call<ChannelGuide> get(@Path("channel_id") String channel_id, @QueryMap Map<String, String> options);
}
