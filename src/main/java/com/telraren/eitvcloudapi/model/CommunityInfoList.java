package com.telraren.eitvcloudapi.model;

/** Paged list of communities. */
public class CommunityInfoList {
}
