/*
 * Checks the HTTP requester against a local stub server under Robolectric. Each test points the
 * requester at the stub started in setUp and fires a request. Its Retrofit callback stores the
 * outcome in an AtomicReference, and the test runs the main looper until that reference is set.
 * The tests expect three things: the path, user agent and session cookie are sent; a
 * non-successful answer is retried before it reaches the callback; and no request goes out while
 * the shadowed connectivity manager reports no active network.
 */
package com.telraren.eitvcloudapi.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.telraren.eitvcloudapi.model.quizzes.QuizMedia;
import com.telraren.eitvcloudapi.network.exceptions.NoConnectivityException;
import com.telraren.eitvcloudapi.network.requests.posts.AnswerQuiz;
import com.telraren.eitvplay.EitvApplication;
import com.telraren.eitvplay.MainLooper;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HttpRequesterTest {
    private final StubServer stub = new StubServer();

    @Before
    public void setUp() throws Exception {
        // start returns the stub's address, so every request in the test goes to this stub;
        // tearDown stops it so that the next test gets a fresh one.
        HttpRequester.setServer("test", stub.start());
    }

    @After
    public void tearDown() throws Exception {
        stub.stop();
    }

    /** The value, once the main looper, where Retrofit delivers its callbacks, has set it. */
    static <T> T await(AtomicReference<T> value) throws InterruptedException {
        // waitFor runs the looper in 10 ms steps for at most 500 rounds and then throws
        // AssertionError, so a callback that never comes fails the test instead of hanging it.
        MainLooper.waitFor(() -> value.get() != null);
        return value.get();
    }

    /**
     * Stores either the Response or the Throwable in one reference, so a test can await either
     * outcome and tell them apart with instanceof.
     */
    private static <T> Callback<T> into(AtomicReference<Object> result) {
        return new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                result.set(response);
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                result.set(t);
            }
        };
    }

    @Test
    public void answerQuizReceivesTheQuizWithUserAgentAndSessionCookie() throws Exception {
        AtomicReference<Object> body = new AtomicReference<>();
        // Captures the body only after AnswerQuiz's own onResponse has run, so whatever that
        // handler sets, such as the saved cookie read below, is in place when await returns.
        AnswerQuiz answerQuiz = new AnswerQuiz("7", "u1") {
            @Override
            public void onResponse(Call call, Response response) {
                super.onResponse(call, response);
                body.set(response.body());
            }
        };
        answerQuiz.receiveQuiz();
        assertTrue(await(body) instanceof QuizMedia);

        // takeRequest hands back requests in the order the stub received them, so this is the quiz
        // fetch made by receiveQuiz.
        RecordedRequest first = stub.server.takeRequest();
        assertEquals("/quizzes/7.json", first.getPath());
        assertEquals("AndroidApp / com.telraren.eitvcloudapi/1.0", first.getHeader("User-Agent"));
        String session = HttpRequester.getCookies();
        assertTrue(session, session.startsWith("_session_id="));

        // A second request through a different entry point must send, as its Cookie header, the
        // same session string that was saved from the first answer.
        AtomicReference<Object> second = new AtomicReference<>();
        HttpRequester.requestQuiz(into(second), "7");
        await(second);
        assertEquals(session, stub.server.takeRequest().getHeader("Cookie"));
    }

    @Test
    public void nonSuccessfulAnswerIsRetriedThenHandedOn() throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        HttpRequester.requestQuiz(into(result), "404");
        // One call leads to four requests at the stub: the first plus the retries. After that the
        // 404 arrives as a Response through onResponse, not as a failure.
        assertEquals(404, ((Response<?>) await(result)).code());
        assertEquals(4, stub.server.getRequestCount());
    }

    @Test
    public void offlineRequestFailsWithNoConnectivity() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) EitvApplication.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the request fails with NoConnectivityException before anything
        // is sent, so the stub counts zero requests.
        shadowOf(manager).setActiveNetworkInfo(null);
        AtomicReference<Object> result = new AtomicReference<>();
        HttpRequester.requestQuiz(into(result), "7");
        assertTrue(await(result) instanceof NoConnectivityException);
        assertEquals(0, stub.server.getRequestCount());
    }
}
