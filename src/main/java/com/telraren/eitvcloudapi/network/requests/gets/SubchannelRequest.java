/*
 * Declares a Retrofit GET for one subchannel of a channel. Both ids fill the path, and each map
 * entry becomes a query parameter on the request.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import com.telraren.eitvcloudapi.model.SubChannel;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

import java.util.Map;

public interface SubchannelRequest {

	@GET("channels/{channel_id}/subchannels/{subchannel_id}.json")
	Call<SubChannel> get(@Path(value = "channel_id") String id,
	                     @Path(value = "subchannel_id") String subchannel,
	                     @QueryMap Map<String, String> parameter);
}
