/*
 * Retrofit interface that GETs the instance info, always sending the fixed query app=android.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import com.telraren.eitvcloudapi.model.instance.Instance;

import retrofit2.Call;
import retrofit2.http.GET;

public interface InstanceInfoRequest {
    @GET("info.json?app=android")
    Call<Instance> get();
}
