/*
 * Retrofit interface that GETs a URL chosen per call and returns the raw response body unparsed.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface DownloadFileRequest {
    @GET
    Call<ResponseBody> downloadFile(@Url String url);
}
