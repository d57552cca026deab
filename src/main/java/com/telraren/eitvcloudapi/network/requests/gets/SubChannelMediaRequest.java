/*
 * Retrofit interface that GETs one media item inside a sub-channel of a channel. The four path
 * values fill the segments in order and are URL-encoded, so a slash in any of them cannot add an
 * extra segment.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import com.telraren.eitvcloudapi.model.GeneralMedia;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface SubChannelMediaRequest {
    @GET("channels/{channel_id}/subchannels/{sub_channel_id}/{collection}/{media_id}.json")
    Call<GeneralMedia> get(@Path("channel_id") String channel_id,
                              @Path("sub_channel_id") String sub_channel_id,
                              @Path("collection") String collection,
                              @Path("media_id") String mediaId);
}
