/*
 * A payer form built on PayerFormWidget's layout. The subscription type chooses which document and
 * telephone fields are visible. validate flags each visible required field that is empty, and
 * getPayer reads from the document field that type uses. Once the slip is issued, showSlipDetails
 * swaps the form for the details panel, whose button calls the listener given to
 * setWidgetListener.
 */
package com.telraren.eitvplay.userinterface.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.telraren.eitvcloudapi.model.user.User;
import com.telraren.eitvcloudapi.network.requests.posts.subscriptions.Payer;
import com.telraren.powernet.R;

/**
 * The payer of a bank slip (its CPF field and telephone depend on the subscription type), or,
 * once the slip is issued, its details with the download.
 */
public class BankSlipFormWidget extends PayerFormWidget {

    public interface BankSlipListener {
        void onInvoiceDownload();
    }

    private BankSlipListener listener;

    public BankSlipFormWidget(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.widget_bank_slip_form);
        // The listener is read at click time, so it can be set after construction.
        findViewById(R.id.download_slip_bt).setOnClickListener(v -> listener.onInvoiceDownload());
    }

    public void setWidgetListener(BankSlipListener listener) {
        this.listener = listener;
    }

    /** "iugu" and "stripe" take a CPF or CNPJ, the others a CPF and, for "pagseguro", a telephone. */
    public void setSubscriptionType(String subscription_type) {
        // For example, "stripe" shows the CPF or CNPJ field and hides CPF and telephone.
        // "pagseguro" shows CPF and telephone.
        boolean cpfOrCnpj = subscription_type.equals("iugu") || subscription_type.equals("stripe");
        getPayer_cpf_cnpj().setVisibility(cpfOrCnpj ? VISIBLE : GONE);
        getPayer_cpf().setVisibility(cpfOrCnpj ? GONE : VISIBLE);
        getPayer_telephone().setVisibility(subscription_type.equals("pagseguro") ? VISIBLE : GONE);
    }

    public boolean validate(String subscription_type) {
        // Visibility is set first, so the check below sees the fields this type uses.
        setSubscriptionType(subscription_type);
        boolean valid = true;
        for (int id : new int[]{R.id.payer_name, R.id.payer_cpf_cnpj, R.id.payer_cpf, R.id.payer_telephone,
                R.id.payer_street, R.id.payer_street_number, R.id.payer_district, R.id.payer_cep, R.id.payer_city,
                R.id.payer_state, R.id.payer_country}) {
            CustomInputField field = findViewById(id);
            // A hidden field always passes. &= keeps going after a failure, so every empty field
            // is flagged: with name and city empty, both are marked and the result is false.
            valid &= field.check(field.getVisibility() != VISIBLE || !field.value().isEmpty(), R.string.field_required);
        }
        return valid;
    }

    public Payer getPayer(String subscription_type) {
        boolean cpfOrCnpj = subscription_type.equals("iugu") || subscription_type.equals("stripe");
        // The telephone field is passed even when this type hides it.
        return readPayer(getPayer_name(), cpfOrCnpj ? getPayer_cpf_cnpj() : getPayer_cpf(), getPayer_telephone());
    }

    /** Fills the form with the payer data the user saved. */
    public void setFieldsInitialValues(User.PaymentInfo info) {
        getPayer_name().setText(info.name);
        // The same saved document goes into both fields, so whichever one is visible is filled.
        getPayer_cpf_cnpj().setText(info.cpf_cnpj);
        getPayer_cpf().setText(info.cpf_cnpj);
        // The area code is joined to the number: "11" and "912345678" give "11912345678". Without
        // an area code the field is cleared.
        getPayer_telephone().setText(info.phone_area_code == null ? null : info.phone_area_code + info.phone_number);
        getPayer_street().setText(info.address_street);
        getPayer_street_number().setText(info.address_number);
        getPayer_street_complement().setText(info.address_complement);
        getPayer_district().setText(info.address_district);
        getPayer_cep().setText(info.address_zip_code);
        getPayer_city().setText(info.address_city);
        getPayer_state_error().setText(info.address_state);
        // The saved country is only written into an editable field.
        if (getPayer_country().isEnabled()) {
            getPayer_country().setText(info.address_country);
        }
    }

    /** Hides the form and shows that the slip is issued, with its download. */
    public void showSlipDetails() {
        findViewById(R.id.slip_form_layout).setVisibility(GONE);
        findViewById(R.id.slip_details_layout).setVisibility(VISIBLE);
    }

    public CustomInputField getPayer_name() {
        return findViewById(R.id.payer_name);
    }

    public CustomInputField getPayer_cpf_cnpj() {
        return findViewById(R.id.payer_cpf_cnpj);
    }

    public CustomInputField getPayer_cpf() {
        return findViewById(R.id.payer_cpf);
    }

    public CustomInputField getPayer_telephone() {
        return findViewById(R.id.payer_telephone);
    }
}
