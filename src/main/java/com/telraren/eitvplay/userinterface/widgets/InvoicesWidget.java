/*
 * Rebuilds a vertical list with one text row per invoice of the given subscription, showing its
 * due date and status, then themes the rows with the instance. A tap on any row checks the
 * subscription's invoice URL, not the row's invoice. With a URL, it calls the bank slip listener's
 * onInvoiceDownload. Without one, it reports the unavailable message through the invoices
 * listener. Both listeners must be set before the first tap.
 */
package com.telraren.eitvplay.userinterface.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.telraren.eitvcloudapi.model.Invoice;
import com.telraren.eitvcloudapi.model.SubscriptionInfo;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.powernet.R;

/** The invoices of a subscription; tapping one downloads the subscription's invoice. */
public class InvoicesWidget extends LinearLayout {

    public interface InvoicesListener {
        void showError(String error);
    }

    private InvoicesListener listener;
    private BankSlipFormWidget.BankSlipListener bankSlipListener;

    public InvoicesWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setInvoices(Instance instance, SubscriptionInfo subscription) {
        // Old rows are removed first, so each call replaces the list instead of adding to it.
        removeAllViews();
        for (Invoice invoice : subscription.invoices) {
            TextView row = new AppCompatTextView(getContext());
            row.setText(getContext().getString(R.string.invoice_row, invoice.due_date, invoice.status));
            row.setOnClickListener(v -> {
                if (subscription.invoice_url != null) {
                    bankSlipListener.onInvoiceDownload();
                } else {
                    listener.showError(getContext().getString(R.string.invoice_unavailable));
                }
            });
            addView(row);
        }
        // Theming runs after the rows are added so the new rows get the instance colours too.
        applyTheme(instance);
    }

    public void setWidgetListener(InvoicesListener listener) {
        this.listener = listener;
    }

    public void setBankSlipWidgetListener(BankSlipFormWidget.BankSlipListener listener) {
        bankSlipListener = listener;
    }

    public void applyTheme(Instance instance) {
        CustomInputField.applyTheme(this, instance);
    }
}
