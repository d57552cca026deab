/*
 * Retrofit interface that GETs one event from a collection by id.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import com.telraren.eitvcloudapi.model.EventMedia;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

import java.util.Map;

public interface EventRequest {
    /**
     * The fixed donation=true query goes out on every call, and options entries are appended after
     * it, so a donation key in options is sent twice.
     */
    @GET("{collection}/{id}.json?donation=true")
    Call<EventMedia> get(@Path("collection") String collection, @Path("id") String id, @QueryMap Map<String, String> options);
}
