/*
 * Builds a quiz form in code. onCreate shows an empty scroll column and requests the quiz named by
 * the quizId extra. showQuiz adds a label and a radio group for each question and records each
 * group under its question id. The send button gathers the checked answers from that map and posts
 * them, and finishWith returns the result to the caller. A failure to load or to send ends the
 * activity with 5200.
 */
package com.telraren.eitvplay.userinterface.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.telraren.eitvcloudapi.model.quizzes.QuizMedia;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvcloudapi.network.responses.QuizResponse;
import com.telraren.powernet.R;

import java.util.LinkedHashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A quiz to answer, one answer per question, sent to the server; the result is 5100 once sent, else
 * 5200, with the caller's userObj handed back.
 */
public class QuizActivity extends AppCompatActivity {
    /**
     * Keeps insertion order, so answers are posted in question order. A repeated question id keeps
     * only its last group.
     */
    private final Map<String, RadioGroup> questions = new LinkedHashMap<>();
    private LinearLayout layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(layout);
        setContentView(scrollView);
        HttpRequester.requestQuiz(new Callback<QuizMedia>() {
            @Override
            public void onResponse(Call<QuizMedia> call, Response<QuizMedia> response) {
                if (response.isSuccessful() && response.body() != null) {
                    showQuiz(response.body());
                } else {
                    // An error status or an empty quiz ends at once; the user sees no form.
                    finishWith(5200);
                }
            }

            @Override
            public void onFailure(Call<QuizMedia> call, Throwable t) {
                finishWith(5200);
            }
        }, getIntent().getStringExtra("quizId"));
    }

    private void showQuiz(QuizMedia quiz) {
        setTitle(quiz.name);
        for (QuizMedia.Question question : quiz.questions) {
            TextView text = new TextView(this);
            text.setText(question.text);
            layout.addView(text);
            RadioGroup answers = new RadioGroup(this);
            for (String answer : question.answers) {
                RadioButton button = new RadioButton(this);
                button.setText(answer);
                answers.addView(button);
            }
            layout.addView(answers);
            // The group is looked up again at send time to read its checked button.
            questions.put(question.id, answers);
        }
        Button send = new Button(this);
        send.setText(R.string.send);
        // The lambda holds the quiz's id for the post.
        send.setOnClickListener(v -> sendAnswers(quiz.id));
        layout.addView(send);
    }

    private void sendAnswers(String quizId) {
        Map<String, String> answers = new LinkedHashMap<>();
        for (Map.Entry<String, RadioGroup> question : questions.entrySet()) {
            // With nothing checked the id is -1, so findViewById returns null and the question is
            // left out of the answers.
            RadioButton answer = question.getValue().findViewById(question.getValue().getCheckedRadioButtonId());
            if (answer != null) {
                answers.put(question.getKey(), answer.getText().toString());
            }
        }
        HttpRequester.postQuiz(new Callback<QuizResponse>() {
            @Override
            public void onResponse(Call<QuizResponse> call, Response<QuizResponse> response) {
                // Any successful status gives 5100, whatever the body holds.
                finishWith(response.isSuccessful() ? 5100 : 5200);
            }

            @Override
            public void onFailure(Call<QuizResponse> call, Throwable t) {
                finishWith(5200);
            }
        }, quizId, answers);
    }

    private void finishWith(int resultCode) {
        // Both results hand back the caller's userObj extra with the code.
        setResult(resultCode, new Intent().putExtra("userObj", getIntent().getSerializableExtra("userObj")));
        finish();
    }
}
