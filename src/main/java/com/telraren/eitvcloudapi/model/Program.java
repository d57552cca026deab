package com.telraren.eitvcloudapi.model;

/** Program currently on a channel. */
public class Program {
}
