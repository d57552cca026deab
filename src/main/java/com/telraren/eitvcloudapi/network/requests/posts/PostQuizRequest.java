/*
 * Retrofit multipart POST that sends quiz answers for a quiz id.
 */
package com.telraren.eitvcloudapi.network.requests.posts;

import com.telraren.eitvcloudapi.network.responses.QuizResponse;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;

import java.util.List;
import java.util.Map;

public interface PostQuizRequest {
	/**
	 * Map entries become parts named by their keys. The parts in the list are added as built and
	 * carry their own names.
	 */
	@Multipart
	@POST("quizzes/{quiz_id}.json")
	Call<QuizResponse> postQuiz(@Path(value = "quiz_id") String id,
	                            @PartMap Map<String, RequestBody> files,
	                            @Part List<MultipartBody.Part> quizAnswers);
}
