package com.telraren.eitvcloudapi.model;

/** Access code redeemed through code_redeems.json. */
public class AccessCode {
}
