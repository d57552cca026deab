package com.telraren.eitvcloudapi.model.user;

/** A user's device registered for notifications. */
public class UserDevice {
}
