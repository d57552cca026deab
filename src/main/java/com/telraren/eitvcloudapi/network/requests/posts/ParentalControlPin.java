package com.telraren.eitvcloudapi.network.requests.posts;

/** Body carrying the parental control PIN. */
public class ParentalControlPin {
}
