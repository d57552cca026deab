package com.telraren.eitvcloudapi.model;

/** Search results. */
public class Search {
}
