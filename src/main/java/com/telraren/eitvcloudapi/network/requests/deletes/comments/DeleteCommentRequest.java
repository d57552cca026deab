package com.telraren.eitvcloudapi.network.requests.deletes.comments;

import com.telraren.eitvcloudapi.network.responses.DeleteCommentResponse;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.Path;

/**
 * Web-service request class. Useful to delete media and channel program comments.
 * A media comment is deleted based on collection, filename (media id), and comment id.
 */
public interface DeleteCommentRequest {
    /**
     * Path starts with a slash, so it resolves from the host root and ignores any path in the base
     * URL.
     */
    @DELETE("/{collection}/{media_id}/comments/{comment_id}.json")
    Call<DeleteCommentResponse> deleteMediaComment(@Path("collection") String collection, @Path("media_id") String file_name,
                                                  @Path("comment_id") String comment_id);

    /**
     * Channel program comments use a path keyed by channel, program and comment ids, not by
     * collection.
     */
    @DELETE("/channels/{channel_id}/programs/{program_id}/comments/{comment_id}.json")
    Call<DeleteCommentResponse> deleteChannelComment(@Path("channel_id") String channel_id, @Path("program_id") String program_id,
                                                      @Path("comment_id") String comment_id);
}
