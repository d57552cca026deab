package com.telraren.eitvcloudapi.network.requests.posts.subscriptions;

import java.io.Serializable;

/** Who pays a bank slip (or buys with a pagseguro card); the server names its errors payer_ + field. */
public class Payer implements Serializable {
    /**
     * Each field's errors come back as payer_ plus its name in SubscribeUserGroupResponse.Errors;
     * rename both together.
     */
    public String name;
    public String cpf_cnpj;
    public String phone_area_code;
    public String phone_number;
    public String address_street;
    public String address_number;
    public String address_complement;
    public String address_district;
    public String address_zip_code;
    public String address_city;
    public String address_state;
    public String address_country;
}
