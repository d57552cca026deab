package com.telraren.eitvcloudapi.model;

/** Paged list of categories. */
public class CategoryInfoList {
}
