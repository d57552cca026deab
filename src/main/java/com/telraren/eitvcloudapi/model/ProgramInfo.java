package com.telraren.eitvcloudapi.model;

/** Summary of a channel program. */
public class ProgramInfo {
    public String id;
}
