/*
 * Bridges a WebView page script and the app for a pagseguro card payment. The app stores the
 * session, the card flag and the card data through the plain setters, and the script reads them
 * through the annotated getters. The script then writes back the sender hash, brand, token and
 * error flag, and each write notifies the observer given at construction.
 */
package com.telraren.eitvcloudapi.network.requests.posts;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import java.util.Observable;
import java.util.Observer;

/**
 * The pagseguro page script's AccessPagseguroAPI: it reads the session and the card and writes the
 * sender hash, card brand, card token and error flag, each write told to the observer on the main thread.
 */
public class PagseguroFields extends Observable {
    /**
     * Bound to the main looper so observers run on the UI thread, although the WebView calls
     * annotated methods on a background thread.
     */
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private String session_id;
    /**
     * Starts empty so getFirst_6_digits works before setCardData is called.
     */
    private String card_number = "";
    private String cvv;
    private String expirationMonth;
    private String expirationYear;
    private String sender_hash = "";
    private String card_brand = "";
    private String card_token = "";
    private boolean card;
    private boolean pagseguro_error;

    public PagseguroFields(Observer observer) {
        addObserver(observer);
    }

    /**
     * Clears the script's outputs without notifying, so a new attempt starts from empty values.
     */
    public void setFieldsEmptyErrorsFalse() {
        sender_hash = card_brand = card_token = "";
        pagseguro_error = false;
    }

    /**
     * Not annotated, so the page script can read these values but not set them.
     */
    public void setCardData(String number, String cvv, String month, String year) {
        card_number = number;
        this.cvv = cvv;
        expirationMonth = month;
        expirationYear = year;
    }

    public void setCard(boolean card) {
        this.card = card;
    }

    @JavascriptInterface
    public boolean isCard() {
        return card;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    @JavascriptInterface
    public String getSession_id() {
        return session_id;
    }

    @JavascriptInterface
    public String getFirst_6_digits() {
        // Returns at most six leading digits: "4111222233334444" gives "411122", and "1234" gives
        // "1234".
        return card_number.substring(0, Math.min(6, card_number.length()));
    }

    @JavascriptInterface
    public String getCard_number() {
        return card_number;
    }

    @JavascriptInterface
    public String getCvv() {
        return cvv;
    }

    @JavascriptInterface
    public String getExpirationMonth() {
        return expirationMonth;
    }

    @JavascriptInterface
    public String getExpirationYear() {
        return expirationYear;
    }

    @JavascriptInterface
    public String getSender_hash() {
        return sender_hash;
    }

    @JavascriptInterface
    public void setSender_hash(String sender_hash) {
        this.sender_hash = sender_hash;
        changed();
    }

    @JavascriptInterface
    public String getCard_brand() {
        return card_brand;
    }

    @JavascriptInterface
    public void setCard_brand(String card_brand) {
        this.card_brand = card_brand;
        changed();
    }

    @JavascriptInterface
    public String getCard_token() {
        return card_token;
    }

    @JavascriptInterface
    public void setCard_token(String card_token) {
        this.card_token = card_token;
        changed();
    }

    @JavascriptInterface
    public boolean isPagseguro_error() {
        return pagseguro_error;
    }

    @JavascriptInterface
    public void setPagseguro_error(boolean pagseguro_error) {
        this.pagseguro_error = pagseguro_error;
        changed();
    }

    private void changed() {
        mainThread.post(() -> {
            // Observable notifies nobody unless the changed flag is set, and notifyObservers
            // clears it again, so each post sets it anew.
            setChanged();
            notifyObservers();
        });
    }
}
