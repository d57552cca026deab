/*
 * Reads a subscribe reply: the inherited status says whether it worked, and errors lists the
 * server's messages per payment field.
 */
package com.telraren.eitvcloudapi.network.responses;

import java.util.LinkedList;

/** Reply to subscribing to a group, with the payment errors per field. */
public class SubscribeUserGroupResponse extends DefaultStatusResponse {
    /**
     * Null when the reply has no errors key, and Gson likewise leaves each list below null when
     * its key is absent, so check before reading.
     */
    public Errors errors;

    /** Error messages per payment field. */
    public static class Errors {
        public LinkedList<String> base;
        /**
         * Keys are payer_ plus a Payer field name.
         */
        public LinkedList<String> payer_name;
        public LinkedList<String> payer_address_street;
        public LinkedList<String> payer_address_number;
        public LinkedList<String> payer_address_complement;
        public LinkedList<String> payer_address_district;
        public LinkedList<String> payer_address_zip_code;
        public LinkedList<String> payer_address_city;
        public LinkedList<String> payer_address_state;
        public LinkedList<String> payer_address_country;
        public LinkedList<String> payer_cpf_cnpj;
        public LinkedList<String> payer_phone_area_code;
        public LinkedList<String> payer_phone_number;
        /**
         * Keys are card_holder_ plus a CardHolder field name.
         */
        public LinkedList<String> card_holder_name;
        public LinkedList<String> card_holder_date_of_birth;
        public LinkedList<String> card_holder_cpf_cnpj;
        public LinkedList<String> card_holder_phone_area_code;
        public LinkedList<String> card_holder_phone_number;
        public LinkedList<String> card_number;
    }
}
