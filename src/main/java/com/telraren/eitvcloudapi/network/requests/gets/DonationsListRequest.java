/*
 * Retrofit interface that GETs one user's donations list, with options sent as query parameters.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import com.telraren.eitvcloudapi.model.DonationsList;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

import java.util.Map;

/**
 * Web-service request class.
 */
public interface DonationsListRequest {
    /**
     * The leading slash makes this path resolve from the host root, dropping any path part of the
     * base URL.
     */
    @GET("/management/users/{id}/donations.json")
    Call<DonationsList> get(@Path("id") String id, @QueryMap Map<String, String> options);
}
