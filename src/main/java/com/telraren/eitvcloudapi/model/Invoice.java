package com.telraren.eitvcloudapi.model;

import java.io.Serializable;

/** One invoice of a subscription. */
public class Invoice implements Serializable {
    /**
     * Serializable because SubscriptionInfo, which holds a list of these, is.
     */
    public String due_date;
    public String status;
}
