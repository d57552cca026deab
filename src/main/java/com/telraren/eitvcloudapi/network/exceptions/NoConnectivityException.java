package com.telraren.eitvcloudapi.network.exceptions;

import java.io.IOException;

/**
 * Thrown by the interceptors when the device has no network connection.
 */
public class NoConnectivityException extends IOException {

    /**
     * Fixed text, so every no-connection failure reads the same.
     */
    @Override
    public String getMessage() {
        return "No connectivity";
    }
}
