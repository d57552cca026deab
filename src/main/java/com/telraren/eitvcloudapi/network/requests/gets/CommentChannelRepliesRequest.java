/*
 * Retrofit interface that GETs a program comment with its replies, addressed by channel, program
 * and comment id.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import com.telraren.eitvcloudapi.model.CommentReplies;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

import java.util.Map;

/**
 * Web-service request class.
 */
public interface CommentChannelRepliesRequest {
    /**
     * This is the same path shape as the channel comment delete call, but sent as a GET. All three
     * ids are URL-encoded path values, and options become query parameters.
     */
    @GET("channels/{channel_id}/programs/{program_id}/comments/{comment_id}.json")
    Call<CommentReplies> get(@Path("channel_id") String channel_id, @Path("program_id") String program_id,
                                @Path("comment_id") String comment_id, @QueryMap Map<String, String> options);

}
