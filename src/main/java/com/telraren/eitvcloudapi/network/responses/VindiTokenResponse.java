package com.telraren.eitvcloudapi.network.responses;

/** Card payment profile from Vindi. */
public class VindiTokenResponse {
    public PaymentProfile payment_profile;

    /** The tokenized card. */
    public static class PaymentProfile {
        public String gateway_token;
    }
}
