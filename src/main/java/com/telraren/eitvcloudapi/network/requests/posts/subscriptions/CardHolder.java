package com.telraren.eitvcloudapi.network.requests.posts.subscriptions;

/** The card holder sent with a pagseguro card payment. */
public class CardHolder {
    /**
     * Errors for these come back as card_holder_ plus the field name.
     */
    public String name;
    public String date_of_birth;
    public String cpf_cnpj;
    public String phone_area_code;
    public String phone_number;
}
