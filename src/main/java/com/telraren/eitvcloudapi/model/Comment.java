package com.telraren.eitvcloudapi.model;

/** Comments of a media or channel program. */
public class Comment {
}
