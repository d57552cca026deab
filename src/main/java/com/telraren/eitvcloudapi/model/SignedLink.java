package com.telraren.eitvcloudapi.model;

/** Signed link to retrieve a media file. */
public class SignedLink {
    /**
     * Address returned by requestSignedLink; null when the answer omits it.
     */
    public String url;
}
