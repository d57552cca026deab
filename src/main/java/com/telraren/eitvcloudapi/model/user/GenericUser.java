package com.telraren.eitvcloudapi.model.user;

/** User form data for creating or editing a user. */
public class GenericUser {
}
