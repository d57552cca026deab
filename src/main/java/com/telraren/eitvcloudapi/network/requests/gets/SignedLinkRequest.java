/*
 * Retrofit interface that GETs a signed link for one item from the host root. The fixed query
 * format=auto&sign=true is sent on every call.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import com.telraren.eitvcloudapi.model.SignedLink;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * This is a web-service request class.
 */
public interface SignedLinkRequest {
    @GET("/{collection}/{id}/retrieve?format=auto&sign=true")
    Call<SignedLink> get(@Path("collection") String collection, @Path("id") String id);
}
