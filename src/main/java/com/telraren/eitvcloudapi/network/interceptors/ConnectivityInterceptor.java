/*
 * Fails each request with NoConnectivityException when HttpRequester.isOnline() reports offline,
 * and otherwise sends it down the OkHttp chain. A SocketException on that send is logged. The
 * request is then sent once more after a three-second wait, or, if the instance's retry budget is
 * already zero, the error becomes NoConnectivityException.
 */
package com.telraren.eitvcloudapi.network.interceptors;

import android.util.Log;

import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvcloudapi.network.exceptions.NoConnectivityException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketException;

/**
 * Fails fast when offline and retries a request once after a socket error.
 */
public class ConnectivityInterceptor implements Interceptor {
    private static final String TAG = "ConnectivityInterceptor";
    /**
     * Retry budget held per instance, so every request through this interceptor draws on it, and
     * each retry lowers it by one. With 1, the first socket error is retried and later ones fail
     * at once.
     */
    private int MAX_RETRIES;

    public ConnectivityInterceptor(int MAX_RETRIES){
        this.MAX_RETRIES = MAX_RETRIES;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder requestBuilder = request.newBuilder();

        if (!HttpRequester.isOnline()) {
            throw new NoConnectivityException();
        }

        try {
            return chain.proceed(requestBuilder.build());
        } catch (SocketException e) {
            Log.d(TAG, "ERROR: " + e.getMessage());

            try {
                if (MAX_RETRIES > 0) {
                    Thread.sleep(3000); //3s
                    MAX_RETRIES--;
                }else{
                    throw new NoConnectivityException();
                }
            } catch (InterruptedException ie) {
                ie.printStackTrace();
                // The call was cancelled: the interrupt is kept and the request is not sent again.
                Thread.currentThread().interrupt();
                throw new InterruptedIOException();
            }

            Log.d(TAG, "Trying again...");
            return chain.proceed(requestBuilder.build());
        }
    }
}
