/*
 * Stamps a fixed User-Agent header onto every request before passing it down the OkHttp chain.
 */
package com.telraren.eitvcloudapi.network.interceptors;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

/**
 * Add user agent for all HTTP requests.
 */

public class UserAgentInterceptor implements Interceptor {
    private String agent = "AndroidApp / com.telraren.eitvcloudapi/1.0";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder requestBuilder = request.newBuilder();

        // header() replaces any User-Agent already set, so exactly one value is sent.
        requestBuilder.header("User-Agent", agent);

        return chain.proceed(requestBuilder.build());
    }
}
