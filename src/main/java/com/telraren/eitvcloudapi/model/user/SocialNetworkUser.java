package com.telraren.eitvcloudapi.model.user;

/** Result of a social-network login check. */
public class SocialNetworkUser {
}
