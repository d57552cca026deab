/*
 * Posts the subscription and payment calls, sending SubscriptionUserData as the body where there
 * is one. The reply of each call is read into its own response type.
 */
package com.telraren.eitvcloudapi.network.requests.posts.subscriptions;

import com.telraren.eitvcloudapi.network.responses.DefaultStatusResponse;
import com.telraren.eitvcloudapi.network.responses.PayTVODMediaResponse;
import com.telraren.eitvcloudapi.network.responses.ReactivateSubscriptionResponse;
import com.telraren.eitvcloudapi.network.responses.SubscribeUserGroupResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

/** Retrofit service that subscribes to a group, pays a media and changes a subscription. */
public interface SubscriptionPaymentRequest {
    @POST("user_groups/{id}/subscriptions.json")
    Call<SubscribeUserGroupResponse> subscribe(@Path("id") String groupId, @Body SubscriptionUserData data);

    /**
     * Path values are URL-encoded, so pay("x", "42", data) posts to x/42/payment.json under the
     * base address.
     */
    @POST("{collection}/{id}/payment.json")
    Call<PayTVODMediaResponse> pay(@Path("collection") String collection, @Path("id") String id,
                                   @Body SubscriptionUserData data);

    /**
     * A leading slash resolves from the host root and drops any path of the base address, unlike
     * subscribe and pay. Reactivate sends no body.
     */
    @POST("/management/users/{user_id}/subscriptions/{id}/reactivate.json")
    Call<ReactivateSubscriptionResponse> reactivate(@Path("user_id") String userId, @Path("id") String id);

    @PUT("/management/users/{user_id}/subscriptions/{id}.json")
    Call<DefaultStatusResponse> changeCard(@Path("user_id") String userId, @Path("id") String id,
                                           @Body SubscriptionUserData data);
}
