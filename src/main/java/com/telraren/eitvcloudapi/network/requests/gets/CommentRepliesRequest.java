/*
 * Retrofit interface that GETs a media comment and its replies, addressed by collection, media id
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
public interface CommentRepliesRequest {
    /**
     * The collection is itself a path value, so this one call serves every collection segment,
     * with options appended as query parameters.
     */
    @GET("{collection}/{media_id}/comments/{comment_id}.json")
    Call<CommentReplies> get(@Path("collection") String collection, @Path("media_id") String media_id,
                                                        @Path("comment_id") String comment_id, @QueryMap Map<String, String> options);

}
