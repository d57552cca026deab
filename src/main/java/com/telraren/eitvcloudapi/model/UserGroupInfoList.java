package com.telraren.eitvcloudapi.model;

/** Paged list of user groups. */
public class UserGroupInfoList {
}
