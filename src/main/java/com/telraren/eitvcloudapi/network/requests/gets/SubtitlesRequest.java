/*
 * Retrofit GET for the subtitle list of an item. The caller picks both the collection segment and
 * the item id that fill the path.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import com.telraren.eitvcloudapi.model.SubtitleList;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface SubtitlesRequest {

	@GET("{collection}/{id}/subtitles.json")
	Call<SubtitleList> get(@Path(value = "collection")       String collection,
	                       @Path(value = "id")               String id);
}
