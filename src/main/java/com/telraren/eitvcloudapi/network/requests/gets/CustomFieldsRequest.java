package com.telraren.eitvcloudapi.network.requests.gets;

import com.telraren.eitvcloudapi.model.customfields.CustomFieldsList;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * Web-service request class.
 * Retrieves the custom fields of a collection.
 */

public interface CustomFieldsRequest {
    /**
     * Relative path, while other management endpoints start with a slash and resolve from the host
     * root.
     */
    @GET("management/{collection}/custom_fields.json")
    Call<CustomFieldsList> get(@Path("collection") String collection);
}
