package com.telraren.eitvcloudapi.network.exceptions;

import java.io.IOException;

/**
 * The server refused a request with HTTP 429 (too many requests).
 */
public class TooManyRequestsException extends IOException {

    /**
     * The message is handed unchanged to IOException.
     */
    public TooManyRequestsException(String message) {
        super(message);
    }
}
