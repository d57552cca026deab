/*
 * Retrofit interface for search, either scoped to one channel through its path or across
 * search.json.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import com.telraren.eitvcloudapi.model.Search;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

import java.util.Map;

public interface SearchRequest {
    @GET("channels/{channelId}/search.json")
    Call<Search> searchChannel(@Path("channelId") String channelId, @QueryMap Map<String, String> options);

    /**
     * searchCategories and search build the same GET search.json request; only the options each
     * caller passes tell them apart.
     */
    @GET("search.json")
    Call<Search> searchCategories(@QueryMap Map<String, String> options);

    @GET("search.json")
    Call<Search> search(@QueryMap Map<String, String> options);
}
