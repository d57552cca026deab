/*
 * Retrofit interface that GETs /management/users/{id}/edit.json from the host root, parsed as a
 * GenericUser.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import com.telraren.eitvcloudapi.model.user.GenericUser;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface EditUserRequest {
    @GET("/management/users/{id}/edit.json")
    Call<GenericUser> get(@Path("id") String id);
}
