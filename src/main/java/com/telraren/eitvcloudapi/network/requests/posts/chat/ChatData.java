package com.telraren.eitvcloudapi.network.requests.posts.chat;

/** Body of a chat message. */
public class ChatData {
}
