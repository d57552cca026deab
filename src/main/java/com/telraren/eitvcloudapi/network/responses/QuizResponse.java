package com.telraren.eitvcloudapi.network.responses;

/** Reply to submitting quiz answers. */
public class QuizResponse {
}
