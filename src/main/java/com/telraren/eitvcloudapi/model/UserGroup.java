package com.telraren.eitvcloudapi.model;

/** One user group. */
public class UserGroup {
    public UserGroupInfo userGroupInfo;
}
