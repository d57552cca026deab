/*
 * Serializable data holder for one subscription, filled by Gson by matching field names to JSON
 * keys; invoices holds its Invoice records, each with a due date and a status.
 */
package com.telraren.eitvcloudapi.model;

import java.io.Serializable;
import java.util.List;

/** A user's subscription to a group or a media. */
public class SubscriptionInfo implements Serializable {
    public String id;
    public String name;
    public String status;
    public int trial_days;
    public String payment_method;
    public boolean recurrent;
    public String card_last_digits;
    public String subscriptable_type;
    public String user_group_id;
    public String invoice_url;
    public List<Invoice> invoices;
}
