package com.telraren.eitvcloudapi.model;

/** Members list of the app. */
public class AppMembers {
}
