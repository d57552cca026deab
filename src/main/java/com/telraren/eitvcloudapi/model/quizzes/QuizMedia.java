package com.telraren.eitvcloudapi.model.quizzes;

import java.io.Serializable;
import java.util.List;

/** A quiz. */
public class QuizMedia implements Serializable {
    public String id;
    public String name;
    /**
     * Answers go back through postQuiz, one answers[key] form part each.
     */
    public List<Question> questions;

    /** One question of a quiz with the answers to choose from. */
    public static class Question implements Serializable {
        public String id;
        public String text;
        public List<String> answers;
    }
}
