/*
 * Retrofit POSTs that record views, either of an item in a chosen collection or of a program on a
 * channel. Each returns the raw response body unparsed.
 */
package com.telraren.eitvcloudapi.network.requests.posts;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface MediaViewsRequest {
	@POST("{collection}/{media_id}/views")
	Call<ResponseBody> mediaViews(@Path(value = "collection") String collection,
	                              @Path(value = "media_id") String media,
	                              @Body MediaViewsBooleanData data);

	@POST("channels/{channel_id}/programs/{program_id}/views")
	Call<ResponseBody> channelViews(@Path(value = "channel_id") String channelId,
	                                @Path(value = "program_id") String programId,
	                                @Body MediaViewsBooleanData data);

	/**
	 * Overloads the first mediaViews by body type only, so the compiler picks the request from the
	 * class of the data passed.
	 */
	@POST("{collection}/{media_id}/views")
	Call<ResponseBody> mediaViews(@Path(value = "collection") String collection,
	                              @Path(value = "media_id") String media,
	                              @Body MediaViewsStringData data);
}
