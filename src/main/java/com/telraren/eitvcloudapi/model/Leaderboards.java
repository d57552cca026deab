package com.telraren.eitvcloudapi.model;

/** Leaderboards of the instance. */
public class Leaderboards {
}
