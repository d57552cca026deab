/*
 * Adds the cookie string fixed at construction as a Cookie header, plus Cache-Control: no-cache,
 * to every request before passing it on.
 */
package com.telraren.eitvcloudapi.network.interceptors;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

/**
 * Add cookies to app requests.
 */

public class CookieInterceptor implements Interceptor {
    private volatile String cookie = null;

    public CookieInterceptor(String cookie){
        this.cookie = cookie;
        // A null cookie becomes an empty string because OkHttp's addHeader rejects a null value.
        if(this.cookie == null){
            this.cookie = "";
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder requestBuilder = request.newBuilder();

        requestBuilder.addHeader("Cookie", cookie);
        requestBuilder.addHeader("Cache-Control", "no-cache");

        return chain.proceed(requestBuilder.build());
    }
}
