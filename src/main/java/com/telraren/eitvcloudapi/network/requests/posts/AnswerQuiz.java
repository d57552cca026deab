/*
 * Retrofit callback that holds a quiz id and a user id. It starts the quiz request through
 * HttpRequester and handles the reply only by logging problems.
 */
package com.telraren.eitvcloudapi.network.requests.posts;

import com.telraren.eitvcloudapi.model.quizzes.QuizMedia;
import com.telraren.eitvcloudapi.network.HttpRequester;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AnswerQuiz implements Callback{
    private String quizID, userID;
    public AnswerQuiz(String quizID, String userID){
        this.quizID = quizID;
        this.userID = userID;
    }

    public String getQuizID() { return quizID; }

    public String getUserID() { return userID; }

    @Override
    public void onFailure(Call call, Throwable e) { e.printStackTrace(); }

    @Override
    public void onResponse(Call call, Response response) {
        // Nothing is stored or returned. A QuizMedia reply that is not successful only prints a
        // stack trace, and any other body is ignored.
        if(response.body() instanceof QuizMedia) {
            if (!response.isSuccessful()) {
                try {
                    throw new Exception("Response from get quiz not successful");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void receiveQuiz(){
        // Only quizID is sent; userID is kept but not used by this request.
        HttpRequester.requestQuiz(this, quizID);
    }

    public void setQuizID(String quizID) {
        this.quizID = quizID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }
}
