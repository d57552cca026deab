/*
 * Builds one radio button per method code, labelled from string resources for "card", "boleto" and
 * "coupon" and with the raw code otherwise, and keeps the checked code in currentMethod. The first
 * method is checked while the change listener is detached, so the listener hears only later
 * choices. showSubscriptionMethod reuses that build with the single method of an existing
 * subscription and disables its button.
 */
package com.telraren.eitvplay.userinterface.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.telraren.eitvcloudapi.model.SubscriptionInfo;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.powernet.R;

import java.util.Collections;
import java.util.List;

/** The payment methods to choose from ("card", "boleto", "coupon"), the first chosen at the start. */
public class PaymentMethodWidget extends RadioGroup {

    public interface PaymentMethodListener {
        void onPaymentMethodChanged(String paymentMethod, String subscription_type);
    }

    private PaymentMethodListener listener;
    private Instance instance;
    /**
     * Holds the tag of the checked button, or an empty string when there are no methods.
     */
    private String currentMethod = "";

    public PaymentMethodWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setInstance(Instance instance) {
        this.instance = instance;
    }

    public void setPaymentMethodWidgetListener(PaymentMethodListener listener) {
        this.listener = listener;
    }

    public String getCurrentSelectedMethod() {
        return currentMethod;
    }

    /** Shows the methods; choosing one later tells the listener. */
    public void setPaymentMethods(List<String> methods) {
        // Detaching the listener first keeps the removals and the first check during the rebuild
        // from reaching the listener.
        setOnCheckedChangeListener(null);
        removeAllViews();
        currentMethod = "";
        // A null list is treated as empty, which leaves no buttons and currentMethod empty.
        for (String method : methods == null ? Collections.<String>emptyList() : methods) {
            RadioButton button = new AppCompatRadioButton(getContext());
            button.setText(method.equals("card") ? getContext().getString(R.string.credit_card)
                    : method.equals("boleto") ? getContext().getString(R.string.bank_slip)
                    : method.equals("coupon") ? getContext().getString(R.string.coupon) : method);
            // The raw code is kept as the tag so a change can report it whatever the label says.
            button.setTag(method);
            addView(button);
            // Only the first method passes this test, because currentMethod is non-empty after it.
            if (currentMethod.isEmpty()) {
                currentMethod = method;
                button.setChecked(true);
            }
        }
        CustomInputField.applyTheme(this, instance);
        setOnCheckedChangeListener((group, checkedId) -> {
            // The listener receives the tag, not the label, such as "boleto". Both the listener
            // and the instance are used here, so setPaymentMethodWidgetListener and setInstance
            // must have run before the user changes the choice.
            currentMethod = (String) findViewById(checkedId).getTag();
            listener.onPaymentMethodChanged(currentMethod, instance.instanceInfo.subscription_type);
        });
    }

    /** Shows only the method that an existing subscription is paid with. */
    public void showSubscriptionMethod(SubscriptionInfo subscription) {
        setPaymentMethods(Collections.singletonList(subscription.payment_method));
        // The single button is already checked as the first method; disabling it leaves it visible
        // but not tappable.
        getChildAt(0).setEnabled(false);
    }

    public void applyTheme(Instance instance) {
        CustomInputField.applyTheme(this, instance);
    }
}
