/*
 * Retrofit interface that GETs the app members list from the host root, sending each options entry
 * as a query parameter.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import com.telraren.eitvcloudapi.model.AppMembers;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

import java.util.Map;

/**
 * Web-service request class.
 */
public interface AppMembersRequest {
    @GET("/appmembers.json")
    Call<AppMembers> get(@QueryMap Map<String, String> options);
}
