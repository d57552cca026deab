package com.telraren.eitvcloudapi.model;

/** Paged list of a user's TVOD purchases and rentals. */
public class TvOdInfoList {
}
