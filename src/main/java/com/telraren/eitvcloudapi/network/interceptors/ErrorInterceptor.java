package com.telraren.eitvcloudapi.network.interceptors;

import android.util.Log;

import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvcloudapi.network.exceptions.NoConnectivityException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.net.SocketException;

/**
 * Checks for a correct server response. For example:
 * Connection timed out causes a socket exception and if it isn't a long term lost of connection, we
 * can retry to get data.
 */
public class ErrorInterceptor implements Interceptor {
    private static final String TAG = "ErrorInterceptor";
    /**
     * Upper bound on extra attempts after a non-200 response; zero disables retrying.
     */
    private int max_attempts;

    public ErrorInterceptor(int max_attempts){
        this.max_attempts = max_attempts;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        int tryCount = 0;
        Request request = chain.request();
        Response response = null;

        try {
            // A SocketException is swallowed here, leaving response null so the check below
            // decides which exception to throw.
            response = chain.proceed(request);
        } catch (SocketException e) {
            e.printStackTrace();
        }

        // Retries only a non-200 response while online; a null response skips straight to the null
        // check.
        if((response != null && response.code() != 200) && HttpRequester.isOnline()) {
            // Example: with max_attempts 3, a request failing every time is sent four times in
            // total.
            while (!response.isSuccessful() && tryCount < this.max_attempts) {
                Log.d(TAG, "Request is not successful: " + request.url() + " - tryCount: " + tryCount);
                tryCount++;

                // retry the request
                try {
                    // The previous response is closed first, as OkHttp requires. A SocketException
                    // on a retry keeps it and moves on to the next attempt.
                    response.close();
                    response = chain.proceed(request);
                } catch (SocketException e) {
                    e.printStackTrace();
                }
            }
        }

        // Null only when the first attempt threw; offline this becomes NoConnectivityException,
        // otherwise a plain IOException.
        if(response == null){
            if(HttpRequester.isOnline()) {
                throw new IOException("ErrorInterceptor: (response == null)");
            }else{
                throw new NoConnectivityException();
            }
        }

        // The session cookie comes in the Set-Cookie header; the body is left for the caller.
        String cookie = response.header("Set-Cookie");
        HttpRequester.parseCookies(cookie);

        return response;
    }

}
