/*
 * Payment session reply; the field name must match its JSON key.
 */
package com.telraren.eitvcloudapi.network.responses;

/** PagSeguro payment session. */
public class PagSeguroSessionIdResponse {
    public String pagseguro_session_id;
}
