package com.telraren.eitvcloudapi.network.requests.posts.subscriptions.iugu;

import java.util.List;

/** The error bodies of iugu's token request: per field on 422, else one message. */
public class IuguTokenError {
    /**
     * On 422 errors is an object of lists per field; otherwise one string.
     */
    public static class Error422 {
        public Errors errors;

        public static class Errors {
            public List<String> number;
        }
    }

    public static class DefaultError {
        public String errors;
    }
}
