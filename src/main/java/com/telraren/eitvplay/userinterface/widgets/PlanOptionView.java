/*
 * A radio button bound to one of three items (a group plan, a TVOD price or an existing
 * subscription), which it keeps for getItem. Plan and price rows share showPrice. It formats the
 * price with two decimals in the device locale and appends the coupon code when one is given. A
 * subscription row shows the name and status instead, is checked as the caller says and is
 * disabled.
 */
package com.telraren.eitvplay.userinterface.widgets;

import android.content.Context;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.telraren.eitvcloudapi.model.SubscriptionInfo;
import com.telraren.eitvcloudapi.model.TVODPrice;
import com.telraren.eitvcloudapi.model.UserGroupInfo;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.network.responses.Coupon;
import com.telraren.eitvplay.util.AppConfig;
import com.telraren.powernet.R;

import java.util.Locale;

/** One option to pay for (a group plan or a media price), or the subscription already paid. */
public class PlanOptionView extends AppCompatRadioButton {
    /**
     * Holds whatever the last bind call stored: a PlanItem, a TVODPrice or a SubscriptionInfo, or
     * null until the first bind.
     */
    private Object item;

    public PlanOptionView(Context context, Instance instance) {
        super(context);
    }

    /** The plan, media price or subscription shown. */
    public Object getItem() {
        return item;
    }

    public void bindPlan(UserGroupInfo.PlanItem plan, String currencySymbol, UserGroupInfo userGroup, Coupon coupon) {
        item = plan;
        showPrice(plan.getName(), currencySymbol, plan.price, coupon);
    }

    public void bindTvodPrice(TVODPrice price, String currencySymbol, Coupon coupon) {
        item = price;
        // Any tvod_type other than "rental", null included, is labelled as a purchase.
        showPrice(getContext().getString("rental".equals(price.tvod_type) ? R.string.rental : R.string.purchase),
                currencySymbol, price.price, coupon);
    }

    public void bindSubscription(String currencySymbol, SubscriptionInfo subscription, boolean checked) {
        item = subscription;
        setText(getContext().getString(R.string.subscription_row, subscription.name, subscription.status));
        setChecked(checked);
        setEnabled(false);
    }

    /** The price is the server's, after the coupon when one is applied. */
    private void showPrice(String name, String currencySymbol, double price, Coupon coupon) {
        // Name "Monthly", symbol "R$" and price 19.9 give "Monthly - R$ 19.90". The decimal
        // separator follows the device locale, so some locales show 19,90.
        String text = name + " - " + currencySymbol + " " + String.format(Locale.getDefault(), "%.2f", price);
        // With a coupon, its code follows in parentheses, as in "Monthly - R$ 19.90 (CODE)".
        setText(coupon == null ? text : text + " (" + coupon.code + ")");
    }

    public void applyTheme(Instance instance) {
        AppConfig.styleCheckBox(this, instance);
    }
}
