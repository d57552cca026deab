package com.telraren.eitvcloudapi.model;

import java.util.List;

/** Paged list of user groups. */
public class UserGroupInfoList {
    /**
     * One page from requestUserGroupList; Gson leaves absent fields null.
     */
    public List<UserGroupInfo> user_groups;
    public Pagination pagination;
}
