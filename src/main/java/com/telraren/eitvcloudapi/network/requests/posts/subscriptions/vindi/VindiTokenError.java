package com.telraren.eitvcloudapi.network.requests.posts.subscriptions.vindi;

import java.util.List;

/** The error body of vindi's payment profile request. */
public class VindiTokenError {
    /**
     * A list; each entry names the rejected parameter and its message.
     */
    public List<DefaultError> errors;

    public static class DefaultError {
        public String id;
        public String parameter;
        public String message;
    }
}
