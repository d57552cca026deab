/*
 * Base for forms that inflate a layout given by the subclass, which must include the payer-address
 * fields. readPayer builds a Payer from the caller's own name, CPF and telephone fields plus the
 * shared address fields. This lets forms with different identity fields share one method.
 * clearFields and applyTheme walk the whole inflated tree through CustomInputField's recursive
 * helpers.
 */
package com.telraren.eitvplay.userinterface.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.network.requests.posts.subscriptions.Payer;
import com.telraren.powernet.R;

/**
 * A payment form that holds the payer's address (layout payer_address): the bank slip's and the
 * card's forms.
 */
public abstract class PayerFormWidget extends LinearLayout {

    /**
     * Package-private, so only widgets in this package extend it. Inflating into this view makes
     * the layout's fields reachable through findViewById as soon as the constructor returns.
     */
    PayerFormWidget(Context context, AttributeSet attrs, int layout) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, layout, this);
    }

    /** The payer from the name, CPF and telephone fields given and the address fields. */
    Payer readPayer(CustomInputField name, CustomInputField cpf, CustomInputField telephone) {
        Payer payer = new Payer();
        payer.name = name.value();
        // CPF/CNPJ, phone and zip code are sent as digits only, so any dots, dashes, spaces or
        // parentheses typed are dropped.
        payer.cpf_cnpj = cpf.digits();
        String phone = telephone.digits();
        // The first two digits become the area code and the rest the number: 2134567890 gives 21
        // and 34567890. A one-digit phone goes wholly to the area code.
        payer.phone_area_code = phone.substring(0, Math.min(2, phone.length()));
        payer.phone_number = phone.substring(payer.phone_area_code.length());
        payer.address_street = getPayer_street().value();
        payer.address_number = getPayer_street_number().value();
        payer.address_complement = getPayer_street_complement().value();
        payer.address_district = getPayer_district().value();
        payer.address_zip_code = getPayer_cep().digits();
        payer.address_city = getPayer_city().value();
        // getPayer_state_error returns the payer_state field, so this is the typed state.
        payer.address_state = getPayer_state_error().value();
        payer.address_country = getPayer_country().value();
        return payer;
    }

    public void clearFields() {
        CustomInputField.clearAll(this);
    }

    public void applyTheme(Instance instance) {
        CustomInputField.applyTheme(this, instance);
    }

    public CustomInputField getPayer_street() {
        return findViewById(R.id.payer_street);
    }

    public CustomInputField getPayer_street_number() {
        return findViewById(R.id.payer_street_number);
    }

    public CustomInputField getPayer_street_complement() {
        return findViewById(R.id.payer_street_complement);
    }

    public CustomInputField getPayer_district() {
        return findViewById(R.id.payer_district);
    }

    public CustomInputField getPayer_cep() {
        return findViewById(R.id.payer_cep);
    }

    public CustomInputField getPayer_city() {
        return findViewById(R.id.payer_city);
    }

    public CustomInputField getPayer_state_error() {
        return findViewById(R.id.payer_state);
    }

    public CustomInputField getPayer_country() {
        return findViewById(R.id.payer_country);
    }
}
