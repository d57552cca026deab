package com.telraren.eitvcloudapi.model;

/** Donations of an event. */
public class DonationsList {
}
