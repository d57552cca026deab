/*
 * Turns card data into a payment token at one of three card services. The paths have no leading
 * slash, so each resolves under the base address of the Retrofit instance that builds this
 * service, which must be that service's address.
 */
package com.telraren.eitvcloudapi.network.requests.posts.subscriptions;

import com.telraren.eitvcloudapi.network.requests.posts.subscriptions.iugu.IuguTokenRequestData;
import com.telraren.eitvcloudapi.network.requests.posts.subscriptions.stripe.StripeTokenResponse;
import com.telraren.eitvcloudapi.network.requests.posts.subscriptions.vindi.VindiTokenRequestData;
import com.telraren.eitvcloudapi.network.responses.IuguTokenResponse;
import com.telraren.eitvcloudapi.network.responses.VindiTokenResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

/** Retrofit service of the card payment services, each at its own base address, that turn a card into a token. */
public interface CardTokenRequest {
    @POST("payment_token")
    Call<IuguTokenResponse> iugu(@Body IuguTokenRequestData data);

    /**
     * Vindi and Stripe take their key in each call's Authorization header, while iugu gets
     * account_id in the body.
     */
    @POST("public/payment_profiles")
    Call<VindiTokenResponse> vindi(@Header("Authorization") String authorization, @Body VindiTokenRequestData data);

    /**
     * Sent as a form with bracketed keys such as card[number]; Retrofit drops any field whose
     * value is null.
     */
    @FormUrlEncoded
    @POST("tokens")
    Call<StripeTokenResponse> stripe(@Header("Authorization") String authorization,
                                     @Field("card[number]") String number, @Field("card[exp_month]") String month,
                                     @Field("card[exp_year]") String year, @Field("card[cvc]") String cvc,
                                     @Field("card[name]") String name);
}
