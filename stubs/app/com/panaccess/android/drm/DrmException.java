package com.panaccess.android.drm;

/**
 * Stand-in for the Panaccess DRM library's error (a licence service that is not served): raised
 * on every request, since the stand-in licence service always refuses.
 */
public class DrmException extends Exception {

    public DrmException(String message) {
        super(message);
    }
}
