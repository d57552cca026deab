/*
 * Retrofit interface that GETs retrieval info for one item in a collection. The leading slash
 * resolves it from the host root, and options become query parameters.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import com.telraren.eitvcloudapi.model.downloads.DownloadInfo;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

import java.util.Map;

public interface DownloadInfoRequest {
    @GET("/{collection}/{id}/retrieve")
    Call<DownloadInfo> get(@Path("collection") String collection, @Path("id") String id, @QueryMap Map<String, String> options);
}
