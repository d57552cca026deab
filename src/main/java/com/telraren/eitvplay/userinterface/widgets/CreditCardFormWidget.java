/*
 * Holds the card form on top of the payer-address form it inherits, and turns what was typed into
 * the request object that a subscription type needs. setCardLastDigits decides whether the on-file
 * card block shows. The change-card button shows only while setShowChangeCardButton allows it and
 * the payment is not one-time. Pressing it opens the new-card fields and a confirm button that
 * reports to onConfirmPayment. validate must pass before getCardData or fillPagseguroFields,
 * because expiration() splits the expiry field on its slash without checking it.
 */
package com.telraren.eitvplay.userinterface.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.telraren.eitvcloudapi.network.requests.posts.PagseguroFields;
import com.telraren.eitvcloudapi.network.requests.posts.subscriptions.CardHolder;
import com.telraren.eitvcloudapi.network.requests.posts.subscriptions.SubscriptionUserData;
import com.telraren.eitvcloudapi.network.requests.posts.subscriptions.iugu.IuguCardData;
import com.telraren.eitvcloudapi.network.requests.posts.subscriptions.stripe.StripeCardData;
import com.telraren.eitvcloudapi.network.requests.posts.subscriptions.vindi.VindiTokenRequestData;
import com.telraren.powernet.R;

/**
 * The card: the one the user has on file (by its last digits, with the change-card button) or a
 * new one, and for "pagseguro" also the buyer and the card holder.
 */
public class CreditCardFormWidget extends PayerFormWidget {

    public interface CreditCardListener {
        /** The new card of a card change is confirmed. */
        void onConfirmPayment();
    }

    private CreditCardListener listener;
    /**
     * An empty string means no card on file; setCardLastDigits maps null to empty, so isEmpty
     * checks here never meet null.
     */
    private String lastDigits = "";
    private boolean showChangeCardButton;
    /**
     * The two flags are stored apart so either setter can run first; updateChangeCardButton
     * combines them each time.
     */
    private boolean oneTimePayment;

    public CreditCardFormWidget(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.widget_credit_card_form);
        findViewById(R.id.change_card_bt).setOnClickListener(v -> {
            setCardEditable(true);
            findViewById(R.id.confirm_card_bt).setVisibility(VISIBLE);
        });
        // The listener must be set before the confirm button is shown, since the click calls it
        // directly.
        findViewById(R.id.confirm_card_bt).setOnClickListener(v -> listener.onConfirmPayment());
    }

    public void setWidgetListener(CreditCardListener listener) {
        this.listener = listener;
    }

    public void setCardLastDigits(String digits) {
        lastDigits = digits == null ? "" : digits;
        ((TextView) findViewById(R.id.card_last_digits)).setText(getContext().getString(R.string.card_ending, lastDigits));
        findViewById(R.id.default_card_data_layout).setVisibility(lastDigits.isEmpty() ? GONE : VISIBLE);
    }

    /** Whether a new card can be typed. */
    public void setCardEditable(boolean editable) {
        findViewById(R.id.new_card_layout).setVisibility(editable ? VISIBLE : GONE);
        // Every call hides the confirm button. The change-card click shows it again right after
        // calling this, so those two steps must stay in that order.
        findViewById(R.id.confirm_card_bt).setVisibility(GONE);
    }

    public void setShowChangeCardButton(boolean show) {
        showChangeCardButton = show;
        updateChangeCardButton();
    }

    /** A one-time payment (a media) has no card on a subscription to change. */
    public void setOneTimePayment(boolean oneTimePayment) {
        this.oneTimePayment = oneTimePayment;
        updateChangeCardButton();
    }

    private void updateChangeCardButton() {
        findViewById(R.id.change_card_bt).setVisibility(showChangeCardButton && !oneTimePayment ? VISIBLE : GONE);
    }

    public boolean shouldHideDefaultCard() {
        return lastDigits.isEmpty();
    }

    /** A new card is typed, or there is none on file to pay with. */
    public boolean isNewCardEntered() {
        // This is true when no card is on file, even if the number field is empty. It is also true
        // whenever a number is typed, even with a card on file.
        return lastDigits.isEmpty() || !getCard_number().value().isEmpty();
    }

    public boolean validate() {
        CustomInputField expiration = findViewById(R.id.card_expiration);
        CustomInputField cvv = findViewById(R.id.card_cvv);
        // Only digits are counted, so spaces or dashes typed in the number don't count; 13 to 19
        // digits pass.
        int length = getCard_number().digits().length();
        // The checks are combined with &= rather than &&, so every field runs its check and shows
        // its own error in one pass.
        boolean valid = getCard_number().check(length >= 13 && length <= 19, R.string.invalid_field);
        valid &= getCard_name().check(!getCard_name().value().isEmpty(), R.string.field_required);
        // The pattern is a month from 01 to 12, a slash, then a two- or four-digit year. For
        // example, 07/27 and 07/2027 pass, while 7/27 and 13/27 fail.
        valid &= expiration.check(expiration.value().matches("(0[1-9]|1[0-2])/(\\d{2}|\\d{4})"), R.string.invalid_field);
        valid &= cvv.check(cvv.value().matches("\\d{3,4}"), R.string.invalid_field);
        return valid;
    }

    public void highlightCardNumber() {
        getCard_number().setError(getContext().getString(R.string.invalid_field));
        getCard_number().requestFocus();
    }

    /** The card as the subscription type's token service takes it ("pagseguro": the whole payment). */
    public Object getCardData(String subscription_type) {
        String number = getCard_number().digits();
        String name = getCard_name().value();
        String cvv = ((CustomInputField) findViewById(R.id.card_cvv)).value();
        switch (subscription_type) {
            case "iugu":
                IuguCardData iugu = new IuguCardData();
                iugu.number = number;
                iugu.verification_value = cvv;
                // The name splits at its first space: "A B C" gives first name "A" and last name
                // "B C". A single word gives an empty last name.
                iugu.first_name = name.contains(" ") ? name.substring(0, name.indexOf(' ')) : name;
                iugu.last_name = name.substring(iugu.first_name.length()).trim();
                iugu.month = expiration()[0];
                iugu.year = expiration()[1];
                return iugu;
            case "vindi":
                VindiTokenRequestData vindi = new VindiTokenRequestData();
                vindi.holder_name = name;
                // Built from expiration(), so the year here is four digits: 07/27 becomes 07/2027.
                vindi.card_expiration = expiration()[0] + "/" + expiration()[1];
                vindi.card_number = number;
                vindi.card_cvv = cvv;
                return vindi;
            case "stripe":
                StripeCardData stripe = new StripeCardData();
                stripe.number = number;
                stripe.exp_month = expiration()[0];
                stripe.exp_year = expiration()[1];
                stripe.cvc = cvv;
                stripe.name = name;
                return stripe;
            default:
                // Every other type gets the whole payment, with the payer, the card holder and
                // only the last four card digits.
                SubscriptionUserData data = new SubscriptionUserData();
                data.payer = readPayer(getBuyer_name(), getBuyer_cpf(), getBuyer_telephone());
                CardHolder holder = new CardHolder();
                holder.name = name;
                holder.date_of_birth = getBirth_owner_card().value();
                holder.cpf_cnpj = getCpf_owner_card().digits();
                String phone = getTelephone_owner_card().digits();
                // The first two digits are the area code and the rest is the number: 11987654321
                // gives 11 and 987654321. Fewer than two digits all go to the area code, leaving
                // the number empty.
                holder.phone_area_code = phone.substring(0, Math.min(2, phone.length()));
                holder.phone_number = phone.substring(holder.phone_area_code.length());
                data.card_holder = holder;
                // Takes the last four digits, or the whole number when it is shorter than four.
                data.card_last_4_digits = number.substring(Math.max(0, number.length() - 4));
                return data;
        }
    }

    /** Hands the card to the pagseguro page's script. */
    public void fillPagseguroFields(PagseguroFields fields) {
        fields.setCardData(getCard_number().digits(), ((CustomInputField) findViewById(R.id.card_cvv)).value(),
                expiration()[0], expiration()[1]);
    }

    /** The month and the four-digit year of a validated expiration. */
    private String[] expiration() {
        String[] parts = ((CustomInputField) findViewById(R.id.card_expiration)).value().split("/");
        // A two-digit year gets "20" in front, so "03/29" gives {"03", "2029"}, and a four-digit
        // year is kept as is. Without a slash, parts[1] is missing, so this relies on validate
        // having passed.
        return new String[]{parts[0], parts[1].length() == 2 ? "20" + parts[1] : parts[1]};
    }

    public CustomInputField getCard_number() {
        return findViewById(R.id.card_number);
    }

    public CustomInputField getCard_name() {
        return findViewById(R.id.card_name);
    }

    public CustomInputField getBirth_owner_card() {
        return findViewById(R.id.birth_owner_card);
    }

    public CustomInputField getCpf_owner_card() {
        return findViewById(R.id.cpf_owner_card);
    }

    public CustomInputField getTelephone_owner_card() {
        return findViewById(R.id.telephone_owner_card);
    }

    public CustomInputField getBuyer_name() {
        return findViewById(R.id.buyer_name);
    }

    public CustomInputField getBuyer_cpf() {
        return findViewById(R.id.buyer_cpf);
    }

    public CustomInputField getBuyer_telephone() {
        return findViewById(R.id.buyer_telephone);
    }
}
