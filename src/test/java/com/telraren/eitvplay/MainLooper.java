package com.telraren.eitvplay;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Runs the main looper, where Retrofit answers and views lay out, for tests and the start.
 */
public class MainLooper {

    /** Runs the main looper until the condition holds, or fails. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 10 ms, about 5 s of real time and 5 s of looper clock, before it
        // times out.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            // The sleep lets network threads post their answers. idleFor then moves the paused
            // looper clock on and runs what was posted.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        // Rechecked after the loop, so a condition met in the last round still passes.
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /** The body that the server answers to one request. */
    public static <T> T fetch(Consumer<Callback<T>> request) throws InterruptedException {
        AtomicReference<T> body = new AtomicReference<>();
        request.accept(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                body.set(response.body());
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
            }
        });
        // Failures are ignored, so a failed request or a null body ends in the timeout.
        waitFor(() -> body.get() != null);
        return body.get();
    }
}
