package com.telraren.eitvcloudapi.model;

/** One category with its contents. */
public class Category {
}
