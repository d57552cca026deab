/*
 * Retrofit interface that GETs a single media comment by collection, media and comment id, parsed
 * as a Comment.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import com.telraren.eitvcloudapi.model.Comment;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * Web-service request class.
 */
public interface CommentRequest {
    /**
     * The file_name argument fills the {id} segment of the path.
     */
    @GET("{collection}/{id}/comments/{comment_id}.json")
    Call<Comment> get(@Path("collection") String collection, @Path("id") String file_name,
                                    @Path("comment_id") String comment_id);

}
