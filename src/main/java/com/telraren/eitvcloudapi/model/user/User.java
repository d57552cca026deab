/*
 * The logged-in user as the server returns it: account data in userInfo and saved payment data in
 * payment_info, whose fields come from Payer.
 */
package com.telraren.eitvcloudapi.model.user;

import com.telraren.eitvcloudapi.network.requests.posts.subscriptions.Payer;

import java.io.Serializable;

/** The logged-in user. */
public class User implements Serializable {
    public UserInfo userInfo;
    public PaymentInfo payment_info;

    /** The user's account data. */
    public static class UserInfo implements Serializable {
        public String id;
        public String name;
        public String email;
        public boolean facebook;
        public boolean google;
        /**
         * Kept as a string, so leading zeros among the digits survive.
         */
        public String payment_card_last_4_digits;
    }

    /** The user's saved payment data. */
    public static class PaymentInfo extends Payer {
    }
}
