/*
 * Retrofit interface that GETs one quiz by id, encoded into the path, parsed as QuizMedia.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import com.telraren.eitvcloudapi.model.quizzes.QuizMedia;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface QuizRequest {
    @GET("quizzes/{id}.json")
    Call<QuizMedia> get(@Path("id") String id);
}
