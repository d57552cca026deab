package com.telraren.eitvcloudapi.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A user group that can be subscribed to, with its plans. */
public class UserGroupInfo extends GeneralMediaInfo {
    public List<String> payment_methods;
    public boolean coupon;
    public boolean coupon_required;
    /**
     * Plans subclasses ArrayList, so Gson reads the JSON array straight into it.
     */
    public Plans plans;
    public boolean trial;
    public boolean trial_user;
    public int trial_days;
    public boolean subscribed;
    public boolean recurrent;

    /** The group's plans, sent as a JSON array. */
    public static class Plans extends ArrayList<PlanItem> {
        /**
         * Returns the list itself, not a copy.
         */
        public List<PlanItem> getPlans() {
            return this;
        }
    }

    /** One subscription plan (duration) of a group. */
    public static class PlanItem implements Serializable {
        /**
         * Serializable because groups hold these through plans.
         */
        public String name;
        public double price;

        public String getName() {
            return name;
        }
    }
}
