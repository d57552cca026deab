package com.telraren.eitvcloudapi.model;

/** Replies to a comment. */
public class CommentReplies {
}
