package com.telraren.eitvcloudapi.network.responses;

/** Reply to deleting a comment. */
public class DeleteCommentResponse {
}
