package com.telraren.eitvcloudapi.model.quizzes;

import java.io.Serializable;

/** A quiz. */
public class QuizMedia implements Serializable {
    public String id;
}
