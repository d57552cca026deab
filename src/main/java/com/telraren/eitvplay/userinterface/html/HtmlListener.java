package com.telraren.eitvplay.userinterface.html;

/**
 * Hears when an HTML page shown by the app has loaded.
 */
public interface HtmlListener {

    /**
     * Receives the address of the page that finished loading.
     */
    void onPageLoaded(String url);
}
