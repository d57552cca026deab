package com.telraren.eitvcloudapi.model;

/** Paged list of embeds. */
public class EmbedMediaList extends DefaultMediaList {
}
