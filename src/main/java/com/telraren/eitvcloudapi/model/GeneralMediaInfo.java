package com.telraren.eitvcloudapi.model;

import java.io.Serializable;
import java.util.List;

/** Summary of any media item (video, audio, embed, playlist, event...). */
public class GeneralMediaInfo implements Serializable {
    /**
     * id alone decides equals and hashCode. Together with collection it also addresses the media
     * in requests such as requestCoupon.
     */
    public String id;
    public String collection;
    public String type;
    public String name;
    public String thumb_url;
    public String time_ago_in_words;
    public String duration;
    public String duration_in_seconds;
    public int last_view_time;
    public int num_media;
    public int comments;
    public int likes;
    public int deslikes;
    public int views;
    public String security;
    public boolean playlist_blocked;
    public boolean force_list;
    public int view_percent;
    public List<String> tvod_payment_methods;
    public TVODPrice tvOdRentalPrice;
    public TVODPrice tvOdPurchasePrice;
    public String tvod_html_description;
    public SubscriptionInfo tvod_subscription;

    /** The same media, whichever copy of it (lists and the server's answers hold their own). */
    @Override
    public boolean equals(Object other) {
        // A null id equals only the same object. A UserGroupInfo equals a plain copy that has the
        // same id.
        return this == other || other instanceof GeneralMediaInfo && id != null && id.equals(((GeneralMediaInfo) other).id);
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
