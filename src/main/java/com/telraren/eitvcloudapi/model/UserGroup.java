/*
 * Pairs a group's details with the coupon the server priced, if any.
 */
package com.telraren.eitvcloudapi.model;

import com.telraren.eitvcloudapi.network.responses.Coupon;

/** One user group. */
public class UserGroup {
    public UserGroupInfo userGroupInfo;
    public Coupon coupon;
}
