package com.telraren.eitvplay.userinterface.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.telraren.eitvcloudapi.model.GeneralMedia;
import com.telraren.eitvcloudapi.model.GeneralMediaInfo;
import com.telraren.eitvcloudapi.model.Invoice;
import com.telraren.eitvcloudapi.model.Subscription;
import com.telraren.eitvcloudapi.model.SubscriptionInfo;
import com.telraren.eitvcloudapi.model.Subscriptions;
import com.telraren.eitvcloudapi.model.TVODPrice;
import com.telraren.eitvcloudapi.model.TvOdInfoId;
import com.telraren.eitvcloudapi.model.UserGroup;
import com.telraren.eitvcloudapi.model.UserGroupInfo;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.model.user.User;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvcloudapi.network.requests.posts.PagseguroFields;
import com.telraren.eitvcloudapi.network.requests.posts.subscriptions.CardHolder;
import com.telraren.eitvcloudapi.network.requests.posts.subscriptions.SubscriptionUserData;
import com.telraren.eitvcloudapi.network.requests.posts.subscriptions.iugu.IuguCardData;
import com.telraren.eitvcloudapi.network.requests.posts.subscriptions.iugu.IuguTokenError;
import com.telraren.eitvcloudapi.network.requests.posts.subscriptions.iugu.IuguTokenRequestData;
import com.telraren.eitvcloudapi.network.requests.posts.subscriptions.stripe.StripeCardData;
import com.telraren.eitvcloudapi.network.requests.posts.subscriptions.stripe.StripeTokenResponse;
import com.telraren.eitvcloudapi.network.requests.posts.subscriptions.vindi.VindiTokenError;
import com.telraren.eitvcloudapi.network.requests.posts.subscriptions.vindi.VindiTokenRequestData;
import com.telraren.eitvcloudapi.network.responses.Coupon;
import com.telraren.eitvcloudapi.network.responses.DefaultStatusResponse;
import com.telraren.eitvcloudapi.network.responses.DeleteSusbscriptionResponse;
import com.telraren.eitvcloudapi.network.responses.IuguTokenResponse;
import com.telraren.eitvcloudapi.network.responses.PagSeguroSessionIdResponse;
import com.telraren.eitvcloudapi.network.responses.PayTVODMediaResponse;
import com.telraren.eitvcloudapi.network.responses.ReactivateSubscriptionResponse;
import com.telraren.eitvcloudapi.network.responses.SubscribeUserGroupResponse;
import com.telraren.eitvcloudapi.network.responses.VindiTokenResponse;
import com.telraren.eitvplay.base.AppBaseActivity;
import com.telraren.eitvplay.ui.base.dialogs.DialogHelper;
import com.telraren.eitvplay.ui.base.dialogs.InputCallback;
import com.telraren.eitvplay.util.AppConfig;
import com.telraren.eitvplay.userinterface.html.HtmlHelper;
import com.telraren.eitvplay.userinterface.widgets.BankSlipFormWidget;
import com.telraren.eitvplay.userinterface.widgets.CouponWidget;
import com.telraren.eitvplay.userinterface.widgets.CreditCardFormWidget;
import com.telraren.eitvplay.userinterface.widgets.InvoicesWidget;
import com.telraren.eitvplay.userinterface.widgets.PaymentMethodWidget;
import com.telraren.eitvplay.userinterface.widgets.PlanOptionView;
import com.telraren.eitvplay.userinterface.widgets.SelectionGroup;
import com.telraren.powernet.R;
import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class SubscribeActivity extends AppBaseActivity implements PaymentMethodWidget.PaymentMethodListener,
        CouponWidget.CouponListener, CreditCardFormWidget.CreditCardListener, BankSlipFormWidget.BankSlipListener,
        SelectionGroup.SelectionListener, InvoicesWidget.InvoicesListener, Callback, Observer {

    private Toolbar toolbar;
    private AppCompatImageButton backButton;
    private LinearLayout mainLayout;
    private AppCompatTextView planNameView;
    private WebView planDescriptionWebView;
    private LinearLayout subscribeLayout;
    private PaymentMethodWidget paymentMethodWidget;
    private CreditCardFormWidget creditCardForm;
    private BankSlipFormWidget bankSlipForm;
    private CouponWidget couponWidget;
    private AppCompatTextView durationLabel;
    private RadioGroup durationsContainer;
    private LinearLayout agreementLayout;
    private AppCompatCheckBox agreementCheckBox;
    private AppCompatButton subscribeButton;
    private AppCompatButton subscriptionActionButton;
    private LinearLayout progressLayout;
    private ProgressBar progressBar;
    private SelectionGroup selectionGroup;
    private InvoicesWidget invoicesWidget;
    private LinearLayout buyerFormLayout;
    private LinearLayout ownerCardFormLayout;
    /**
     * True only while submitCardPayment's token request is in flight, so that submitWithCardToken
     * sends the token to changeCreditCard instead of creating a subscription. submitWithCardToken
     * clears it when it uses it, submitCreditCard clears it before a purchase, and the
     * unsupported-type branch of submitCardPayment resets it.
     */
    private boolean changingCard;

    private Instance instance;
    private User user;
    /**
     * Set for a plan purchase or plan management, either from the "userGroupInfo" extra or from a
     * UserGroup response; most methods test it first to choose group mode over media mode.
     */
    private UserGroupInfo userGroupInfo;

    /**
     * Set for a single paid media item from the "mediaInfo" extra or onCouponApplied. The boleto
     * branch of showSubscriptionInfo also assigns userGroupInfo here, so both may be non-null at
     * once.
     */
    private GeneralMediaInfo mediaInfo;
    private TVODPrice tvodPrice;
    /**
     * The subscription the user already holds, taken from a TvOdInfoId, Subscription,
     * Subscriptions or GeneralMedia response; cancellation, reactivation, card change and invoice
     * download all read its id.
     */
    private SubscriptionInfo currentSubscription;
    /**
     * Starts from the "selectedPlan" extra and is replaced by onPlanSelected; refreshPlans
     * reselects it each time it rebuilds the plan options.
     */
    private UserGroupInfo.PlanItem selectedPlan;
    /**
     * Set by the coupon widget's callbacks and set to null by onCouponCleared. When present, its
     * code is copied into every SubscriptionUserData that is built and it is passed to each
     * PlanOptionView bound in refreshPlans.
     */
    private Coupon coupon;
    private boolean showChangeCardButton = false;

    private AppCompatTextView errorView;
    /**
     * When true, loadPlanData searches the user's subscriptions even if the group is not marked as
     * subscribed.
     */
    private boolean isUserConfig = false;
    /**
     * Bridge object exposed to the payment page's script; the script writes the session results
     * into it, and update() reads them back when they change.
     */
    private PagseguroFields pagseguroFields;
    /**
     * cardToken, cardBrand and senderHash start as empty strings and are filled one at a time by
     * update() as the page script reports them. A card payment is submitted only once all three
     * are non-empty, and submitWithCardToken empties them again afterwards.
     */
    private String cardToken;
    private String cardBrand;
    private String senderHash;
    /**
     * Bank slip data for the "pagseguro" type, built in submitBoleto and held until update()
     * receives a sender hash, which then hands it to prepareCardHolderData.
     */
    private SubscriptionUserData boletoData;
    private User.PaymentInfo paymentInfo;
    /**
     * Set when a payment request comes back unsuccessful; the next subscribe click clears it and
     * hides errorView before trying again.
     */
    private boolean paymentError = false;
    private AppCompatTextView trialTextView;


    /**
     * For the "pagseguro" type, gets a session id from the server and then loads the payment page
     * that turns it into a sender hash and, for cards, a card token. The results come back
     * asynchronously through update(), not through this method.
     */
    private void fetchPagseguroSession() {
        //Busca uma chave (session_id) no Pagseguro para tentar criar um cartão (card_token) e um hash do comprador (sender_hash).
        setLoading(true);

        HttpRequester.NewPagSeguroSessionId(new Callback() {
            @Override
            public void onFailure(Call call, Throwable t) {
                DialogHelper.showMessage(SubscribeActivity.this, instance, getString(R.string.error_try_again_later));
                setLoading(false);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Only a successful PagSeguroSessionIdResponse continues; previous bridge error
                // flags are reset first so a stale error from an earlier attempt is not reported
                // by update().
                if (response.isSuccessful() && response.body() instanceof PagSeguroSessionIdResponse) {
                    pagseguroFields.setFieldsEmptyErrorsFalse();
                    String session_id = ((PagSeguroSessionIdResponse) response.body()).pagseguro_session_id;
                    pagseguroFields.setSession_id(session_id);

                    // Card number, CVV and expiry are copied into the bridge only for the card
                    // method, because the bank slip path needs just the session and the sender
                    // hash.
                    if (paymentMethodWidget.getCurrentSelectedMethod().equals("card")) {
                        creditCardForm.fillPagseguroFields(pagseguroFields);
                    }

                    //Carrega a lib de pagamento da PagSeguro no web view passando a session_id;
                    loadPagseguroPage(pagseguroFields);
                }

            }
        });
    }

    /**
     * Sends the card form's data to the "stripe" token request with the instance's public key. A
     * token in the response goes to submitWithCardToken, which decides from changingCard whether
     * it changes the card or buys a plan.
     */
    private void submitStripeCard() {
        setLoading(true);
        StripeCardData stripeCardData = (StripeCardData) creditCardForm.getCardData("stripe");
        stripeCardData.publicKey = instance.instanceInfo.subscription_public_key;
        HttpRequester.requestStripeCardToken(new Callback() {
            @Override
            public void onFailure(Call call, Throwable t) {
                // A call reporting isCanceled() true is ignored, so the progress view stays as it is.
                if (call.isCanceled()) {
                    return;
                }
                DialogHelper.showMessage(SubscribeActivity.this, instance, t.getMessage());
                setLoading(false);
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful() && response.body() instanceof StripeTokenResponse) {
                    StripeTokenResponse stripeTokenResponse = (StripeTokenResponse) response.body();
                    submitWithCardToken(stripeTokenResponse.token);
                }

            }
        }, stripeCardData);
    }

    /**
     * Requests a card token for the "vindi" type, passing the instance's public key as the API key
     * and the form's card data. A successful response hands the payment profile's gateway token to
     * submitWithCardToken; an error response is turned into one dialog listing every reported
     * error.
     */
    private void submitVindiCard() {
        setLoading(true);
        String vindi_api_key = instance.instanceInfo.subscription_public_key;
        VindiTokenRequestData vindiCardData = (VindiTokenRequestData) creditCardForm.getCardData("vindi");
        pendingCall = HttpRequester.requestVindiCardToken(vindi_api_key, new Callback() {
            @Override
            public void onFailure(Call call, Throwable t) {
                if (call.isCanceled()) {
                    return;
                }
                DialogHelper.showMessage(SubscribeActivity.this, instance, t.getMessage());
                setLoading(false);
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful() && response.body() instanceof VindiTokenResponse) {
                    VindiTokenResponse vindiResponse = (VindiTokenResponse) response.body();
                    submitWithCardToken(vindiResponse.payment_profile.gateway_token);
                } else {
                    // The error body is parsed with Gson into VindiTokenError. Each error becomes
                    // one line: invalid_parameter errors on card_number, card_cvv, card_expiration
                    // or holder_name get a field label in front of the server message. Example:
                    // errors invalid_parameter/card_cvv "is invalid" and
                    // invalid_parameter/holder_name "is blank" give "Código de segurança is
                    // invalid\nNome do titular is blank".
                    try {
                        String errorString = response.errorBody().string();
                        Gson gson = new Gson();
                        VindiTokenError vindiTokenError = gson.fromJson(errorString, VindiTokenError.class);

                        // A null or empty error list shows no dialog and leaves the loading state
                        // as it is.
                        if (vindiTokenError.errors != null && !vindiTokenError.errors.isEmpty()) {
                            int errorsSize = vindiTokenError.errors.size();
                            String error = "";

                            for (int i = 0; i < errorsSize; i++) {
                                VindiTokenError.DefaultError defaultError = vindiTokenError.errors.get(i);

                                if (defaultError.id.equals("unauthorized") && defaultError.parameter.equals("authorization")) {
                                    error = error + "";
                                }
                                if (defaultError.id.equals("invalid_parameter")) {
                                    if (defaultError.parameter.equals("card_number")) {
                                        error = error + "Número do cartão ";
                                    }
                                    if (defaultError.parameter.equals("card_cvv")) {
                                        error = error + "Código de segurança ";
                                    }
                                    if (defaultError.parameter.equals("card_expiration")) {
                                        error = error + "Data de vencimento do cartão ";
                                    }
                                    if (defaultError.parameter.equals("holder_name")) {
                                        error = error + "Nome do titular ";
                                    }
                                }
                                error = error + defaultError.message;

                                // The newline is added only between entries, so the last message
                                // has no trailing line break.
                                if (i + 1 < errorsSize) {
                                    error += "\n";
                                }
                            }
                            DialogHelper.showMessage(SubscribeActivity.this, instance, error);
                            setLoading(false);
                        }

                    } catch (Exception exception) {
                        exception.printStackTrace();
                        DialogHelper.showMessage(SubscribeActivity.this, instance, exception.getMessage());
                    }
                }

            }
        }, vindiCardData);
    }

    /**
     * Asks the server to reactivate currentSubscription. Result 1100 is set before the request, so
     * the calling screen receives it even if the user leaves before the answer; a
     * ReactivateSubscriptionResponse in onResponse then reloads the group.
     */
    private void reactivateSubscription() {
        setLoading(true);
        setResult(1100);
        pendingCall = HttpRequester.reactivateSubscription(SubscribeActivity.this, user.userInfo.id, currentSubscription.id);
    }

    /**
     * Shows the trial day count only for a subscription whose status is "trial"; any other status
     * leaves trialTextView unchanged. A count of 1 picks the singular string, so trial_days 7
     * shows "7 " followed by the plural string.
     */
    private void showTrialText(SubscriptionInfo subscription) {
        if (subscription != null) {
            if (subscription.status.equals("trial")) {
                if (subscription.trial_days == 1) {
                    trialTextView.setText(subscription.trial_days + " " + this.getResources().getString(R.string.number_free_day));
                } else {
                    trialTextView.setText(subscription.trial_days + " " + this.getResources().getString(R.string.number_free_days));
                }
                AppConfig.applyTextColor(trialTextView, instance);
                trialTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Joins the messages with "\n" between them and none at the end. Example: ["too short",
     * "required"] gives "too short\nrequired"; null or an empty list gives "".
     */
    private String joinErrors(LinkedList<String> errors) {
        String errorsString = "";
        if (errors != null) {
            for (int i = 0; i < errors.size(); i++) {
                errorsString = errorsString + errors.get(i);
                if (i < errors.size() - 1)
                    errorsString += "\n";
            }
        }
        return errorsString;
    }

    /**
     * Shows either the form or the progress layout, never both, and hides the keyboard on every
     * switch so it does not cover the progress view or stay open after a request ends.
     */
    private void setLoading(boolean isLoading) {
        subscribeLayout.setVisibility(isLoading ? View.GONE : View.VISIBLE);
        progressLayout.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        hideKeyboard();
    }

    /**
     * Prepares the screen for a new purchase: payment methods and coupon visibility come from the
     * group or the media item, the plan options are rebuilt, the terms checkbox and subscribe
     * button are shown, and invoices and the action button are hidden. With neither group nor
     * media set, only the coupon widget is hidden before the common steps.
     */
    private void setupPaymentView() {
        if (userGroupInfo != null) {
            paymentMethodWidget.setPaymentMethods(userGroupInfo.payment_methods);
            selectionGroup.setPaymentMethod(paymentMethodWidget.getCurrentSelectedMethod());
            // The group's coupon flag alone decides whether a coupon can be entered for a plan.
            if (userGroupInfo.coupon)
                couponWidget.setVisibility(View.VISIBLE);
            else
                couponWidget.setVisibility(View.GONE);

            couponWidget.setUserGroup(userGroupInfo);
            subscribeButton.setText(getString(R.string.subscribe_plan));
        } else if (mediaInfo != null) {
            paymentMethodWidget.setPaymentMethods(mediaInfo.tvod_payment_methods);
            // For a media item the coupon field appears if either the rental price or the purchase
            // price allows a coupon.
            if (mediaInfo.tvOdRentalPrice != null && mediaInfo.tvOdRentalPrice.coupon)
                couponWidget.setVisibility(View.VISIBLE);
            else if (mediaInfo.tvOdPurchasePrice != null && mediaInfo.tvOdPurchasePrice.coupon)
                couponWidget.setVisibility(View.VISIBLE);
            else
                couponWidget.setVisibility(View.GONE);

            couponWidget.setMediaInfo(mediaInfo);
            subscribeButton.setText(getString(R.string.pay));
        } else {
            couponWidget.setVisibility(View.GONE);
        }

        // Rebuilt here with the current coupon and selection; onPaymentMethodChanged below
        // rebuilds it again once the selected method is known.
        refreshPlans();

        agreementLayout.setVisibility(View.VISIBLE);
        subscribeButton.setVisibility(View.VISIBLE);
        invoicesWidget.setVisibility(View.GONE);
        subscriptionActionButton.setVisibility(View.GONE);

        AppCompatTextView terms = findViewById(R.id.terms_textview);
        // The terms dialog drives the checkbox: accepting ticks it and rejecting clears it.
        // submitSubscription refuses to send anything while it is unticked.
        terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Runnable onAccept = new Runnable() {
                    @Override
                    public void run() {
                        agreementCheckBox.setChecked(true);
                    }
                };
                Runnable onReject = new Runnable() {
                    @Override
                    public void run() {
                        agreementCheckBox.setChecked(false);
                    }
                };
                DialogHelper.showTerms(SubscribeActivity.this, instance, onAccept, onReject);
            }
        });

        // Called directly so the card, bank slip or coupon form matches the method selected by
        // default before the user changes anything.
        onPaymentMethodChanged(paymentMethodWidget.getCurrentSelectedMethod(), instance.instanceInfo.subscription_type);
        setLoading(false);
    }

    /**
     * Switches the screen to show an existing subscription: a single read-only PlanOptionView
     * replaces the plan list, the form matching the subscription's payment method is shown,
     * invoices appear when there are any, and the agreement and subscribe button are hidden.
     */
    private void showSubscriptionInfo(SubscriptionInfo subscriptionInfo) {
        paymentMethodWidget.showSubscriptionMethod(subscriptionInfo);
        durationsContainer.removeAllViews();

        PlanOptionView planView = new PlanOptionView(SubscribeActivity.this, instance);
        String currencySymbol = instance.instanceInfo.subscription_currency_symbol;
        switch (subscriptionInfo.payment_method) {
            case "card":
                // A recurrent card subscription keeps its card locked in the form; a non-recurrent
                // one lets the user enter a new card.
                if (subscriptionInfo.recurrent)
                    creditCardForm.setCardEditable(false);
                else
                    creditCardForm.setCardEditable(true);
                creditCardForm.setCardLastDigits(subscriptionInfo.card_last_digits);
                creditCardForm.setVisibility(View.VISIBLE);
                bankSlipForm.setVisibility(View.GONE);
                couponWidget.setVisibility(View.GONE);
                planView.bindSubscription(currencySymbol, subscriptionInfo, true);
                showTrialText(subscriptionInfo);
                updateActionButton(subscriptionInfo);
                break;

            case "boleto":
                creditCardForm.setVisibility(View.GONE);
                bankSlipForm.setVisibility(View.VISIBLE);
                // For a group subscription paid by bank slip, the group is stored as mediaInfo so
                // that downloadInvoice takes its media branches and names the file with the
                // group's id.
                if (userGroupInfo != null && subscriptionInfo.subscriptable_type.equals("UserGroup"))
                    mediaInfo = userGroupInfo;

                bankSlipForm.showSlipDetails();
                couponWidget.setVisibility(View.GONE);
                planView.bindSubscription(currencySymbol, subscriptionInfo, true);
                showTrialText(subscriptionInfo);
                updateActionButton(subscriptionInfo);
                // Result 1100 is set so the calling screen receives it when this one closes.
                setResult(1100);
                break;

            // A coupon subscription binds the plan view with false as the last argument where the
            // other methods pass true, and it does not call updateActionButton, so the action
            // button keeps whatever state it already had.
            case "coupon":
                creditCardForm.setVisibility(View.GONE);
                bankSlipForm.setVisibility(View.GONE);
                couponWidget.showAppliedCoupon();
                couponWidget.setVisibility(View.VISIBLE);
                planView.bindSubscription(currencySymbol, subscriptionInfo, false);
                break;
        }

        planView.applyTheme(instance);
        durationsContainer.addView(planView);

        List<Invoice> invoices = subscriptionInfo.invoices;
        // The invoices widget is shown only when the subscription carries at least one invoice.
        if (invoices != null && invoices.size() > 0) {
            invoicesWidget.setInvoices(instance, subscriptionInfo);
            invoicesWidget.setVisibility(View.VISIBLE);
        } else {
            invoicesWidget.setVisibility(View.GONE);
        }

        agreementLayout.setVisibility(View.GONE);
        subscribeButton.setVisibility(View.GONE);
        setLoading(false);
    }

    /**
     * Sends the purchase only when the terms box is ticked. A set userGroupInfo sends
     * subscribeUserGroup and a set mediaInfo sends payTVODVideos, both with this activity as the
     * callback; otherwise the must_accept_terms message is shown and the form comes back.
     */
    private void submitSubscription(SubscriptionUserData userData) {
        if (agreementCheckBox.isChecked()) {
            setLoading(true);
            if (userGroupInfo != null)
                pendingCall = HttpRequester.subscribeUserGroup(SubscribeActivity.this, userGroupInfo.id, userData);
            if (mediaInfo != null)
                pendingCall = HttpRequester.payTVODVideos(SubscribeActivity.this, mediaInfo.collection, mediaInfo.id, userData);
        } else {
            DialogHelper.showMessage(SubscribeActivity.this, instance, getString(R.string.must_accept_terms));
            setLoading(false);
        }
    }

    /**
     * Rebuilds the list of selectable options from scratch and registers each with selectionGroup,
     * then restores the previous selection. It runs after every payment method change and coupon
     * change, so prices are bound again with the current coupon each time.
     */
    private void refreshPlans() {
        durationsContainer.removeAllViews();
        selectionGroup.clear();
        String currencySymbol = instance.instanceInfo.subscription_currency_symbol;

        if (userGroupInfo != null) {
            if (userGroupInfo.plans != null) {
                for (UserGroupInfo.PlanItem plan : userGroupInfo.plans.getPlans()) {
                    // Plans with a price of zero or less are not offered. If every plan is
                    // filtered out, the duration label and container are hidden.
                    if (plan.price > 0) {
                        PlanOptionView planView = new PlanOptionView(SubscribeActivity.this, instance);
                        planView.bindPlan(plan, currencySymbol, userGroupInfo, coupon);
                        planView.applyTheme(instance);
                        durationsContainer.addView(planView);
                        selectionGroup.addOption(planView);
                    }
                }

                if (selectionGroup.size() == 0) {
                    durationsContainer.setVisibility(View.GONE);
                    durationLabel.setVisibility(View.GONE);
                } else {
                    // With the coupon method the options are still built but the selection group
                    // is cleared and the list hidden, so a coupon purchase carries no plan chosen
                    // from this list.
                    if (paymentMethodWidget.getCurrentSelectedMethod().equals("coupon")) {
                        selectionGroup.clear();
                        durationsContainer.setVisibility(View.GONE);
                        durationLabel.setVisibility(View.GONE);
                    } else {
                        durationsContainer.setVisibility(View.VISIBLE);
                        durationLabel.setVisibility(View.VISIBLE);
                        selectionGroup.select(selectedPlan);
                    }
                }
            }
            if (!paymentMethodWidget.getCurrentSelectedMethod().equals("coupon")) {
                // A trial is advertised with its day count only to users who have not used one; a
                // user who already did sees the evaluation_unavailable text instead. With the
                // coupon method the trial line is hidden.
                if (userGroupInfo.trial && !userGroupInfo.trial_user) {
                    if (userGroupInfo.trial_days == 1) {
                        trialTextView.setText(userGroupInfo.trial_days + " " + this.getResources().getString(R.string.number_free_day));
                    } else {
                        trialTextView.setText(userGroupInfo.trial_days + " " + this.getResources().getString(R.string.number_free_days));
                    }
                    AppConfig.applyTextColor(trialTextView, instance);
                    trialTextView.setVisibility(View.VISIBLE);
                }
                if (userGroupInfo.trial && userGroupInfo.trial_user) {
                    trialTextView.setText(getResources().getString(R.string.evaluation_unavailable));
                    AppConfig.applyTextColor(trialTextView, instance);
                    trialTextView.setVisibility(View.VISIBLE);
                }
            } else {
                trialTextView.setVisibility(View.GONE);
            }

        }

        // A media item can offer a rental option, a purchase option or both, added in that order.
        // tvodPrice, last set by onPlanSelected, is reselected afterwards.
        if (mediaInfo != null) {
            if (mediaInfo.tvOdRentalPrice != null) {
                PlanOptionView planView = new PlanOptionView(SubscribeActivity.this, instance);
                planView.bindTvodPrice(mediaInfo.tvOdRentalPrice, currencySymbol, coupon);
                planView.applyTheme(instance);
                durationsContainer.addView(planView);
                selectionGroup.addOption(planView);
            }

            if (mediaInfo.tvOdPurchasePrice != null) {
                PlanOptionView planView = new PlanOptionView(SubscribeActivity.this, instance);
                planView.bindTvodPrice(mediaInfo.tvOdPurchasePrice, currencySymbol, coupon);
                planView.applyTheme(instance);
                durationsContainer.addView(planView);
                selectionGroup.addOption(planView);
            }

            selectionGroup.select(tvodPrice);
        }
    }

    /**
     * Loads the group or media item into the screen. A group the user already belongs to, or any
     * group when isUserConfig is set, triggers a search through the user's subscriptions starting
     * at page 1, and onResponse continues from there. Otherwise the purchase form is prepared;
     * with neither group nor media the activity closes.
     */
    private void loadPlanData() {
        if (userGroupInfo != null) {
            planNameView.setText(userGroupInfo.name);

            creditCardForm.clearFields();
            bankSlipForm.clearFields();

            if (userGroupInfo.subscribed || isUserConfig) {
                setLoading(true);
                subscriptionActionButton.setVisibility(View.GONE);
                pendingCall = HttpRequester.requestUserSubscriptions(SubscribeActivity.this, user.userInfo.id, 1, false);
            } else {
                setLoading(true);
                if (user != null) {
                    creditCardForm.setCardLastDigits(user.userInfo.payment_card_last_4_digits);
                    // An empty string for the stored last four digits makes the card editable;
                    // null leaves editability to the form's own default.
                    if (user.userInfo.payment_card_last_4_digits != null && user.userInfo.payment_card_last_4_digits.equals(""))
                        creditCardForm.setCardEditable(true);
                } else
                    creditCardForm.setCardLastDigits("");
                setupPaymentView();
            }
        } else if (mediaInfo != null) {
            planNameView.setText(mediaInfo.name);

            // A null or empty description hides the WebView instead of loading nothing into it.
            if (mediaInfo.tvod_html_description == null || mediaInfo.tvod_html_description.isEmpty()) {
                planDescriptionWebView.setVisibility(View.GONE);
            } else {
                HtmlHelper.setupWebView(this, planDescriptionWebView, null, null);
                HtmlHelper.loadHtml(instance, planDescriptionWebView, mediaInfo.tvod_html_description);
                planDescriptionWebView.setVisibility(View.VISIBLE);
            }

            creditCardForm.clearFields();
            bankSlipForm.clearFields();
            creditCardForm.setCardLastDigits(user.userInfo.payment_card_last_4_digits);
            // A media item is paid once, so the card form is switched to one-time payment before
            // either branch below.
            creditCardForm.setOneTimePayment(true);

            // If the item already has a subscription it is shown instead of the purchase form; the
            // card stays editable so a new card can be entered.
            if (mediaInfo.tvod_subscription != null) {
                creditCardForm.setCardEditable(true);
                showSubscriptionInfo(mediaInfo.tvod_subscription);
            } else {
                creditCardForm.setVisibility(View.VISIBLE);
                bankSlipForm.setVisibility(View.GONE);
                setupPaymentView();
            }

            setLoading(false);
        } else {
            finish();
        }
    }

    /**
     * Starts cancellation of currentSubscription. Users whose account has the facebook or google
     * flag only confirm; others must type their password, which is sent with the request. When the
     * instance has a cancellation quiz, the quiz is opened instead and the request is sent later
     * from onActivityResult.
     */
    @SuppressLint("InflateParams")
    private void cancelSubscription() {
        setLoading(true);
        if (user.userInfo.facebook || user.userInfo.google)
            DialogHelper.showConfirmation(this, instance, getString(R.string.cancelation_confirmation), getString(R.string.delete_susbscription_warning), new Runnable() {
                @Override
                public void run() {
                    if (instance.instanceInfo.cancellation_quiz != null) {
                        openQuiz(instance, user, instance.instanceInfo.cancellation_quiz.id, null, null, true);
                    } else {
                        pendingCall = HttpRequester.cancelSubscription(SubscribeActivity.this, user.userInfo.id, currentSubscription.id, null);
                    }
                }
            }, new Runnable() {
                @Override
                public void run() {
                    // Declining the confirmation brings back the form that setLoading(true) hid at
                    // the start of this method.
                    setLoading(false);
                }
            }, false, true);
        else
            DialogHelper.showInputDialog(this, instance, getString(R.string.cancelation_confirmation), getString(R.string.delete_susbscription_warning), getString(R.string.password_hint), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, new InputCallback() {
                @Override
                public void onInput(final String input) {
                    if (instance.instanceInfo.cancellation_quiz != null) {
                        openQuiz(instance, user, instance.instanceInfo.cancellation_quiz.id, null, input, true);
                    } else {
                        pendingCall = HttpRequester.cancelSubscription(SubscribeActivity.this, user.userInfo.id, currentSubscription.id, input);
                    }
                }
            });
    }

    /**
     * Sends the new card token for the current group subscription; without a group or a current
     * subscription nothing is sent.
     */
    private void changeCreditCard(String token) {
        if (userGroupInfo != null && currentSubscription != null)
            pendingCall = HttpRequester.changeCreditCard(this, user.userInfo.id, currentSubscription.id, token);
    }

    /**
     * Applies the instance's colours and styles to the widgets and views; it needs every view
     * looked up first, so onCreate calls it after the findViewById calls.
     */
    private void applyInstanceTheme(Instance instance) {
        paymentMethodWidget.applyTheme(instance);
        creditCardForm.applyTheme(instance);
        bankSlipForm.applyTheme(instance);
        couponWidget.applyTheme(instance);
        invoicesWidget.applyTheme(instance);

        AppConfig.styleToolbar(toolbar, instance);
        AppConfig.applyImageColor(backButton, instance);
        AppConfig.applyBackground(mainLayout, instance);
        AppConfig.applyTextColor(planNameView, instance);
        AppConfig.applyTextColor(durationLabel, instance);
        AppConfig.styleCheckBox(agreementCheckBox, instance);
        AppConfig.stylePrimaryButton(subscribeButton, instance);
        AppConfig.styleSecondaryButton(subscriptionActionButton, instance);
        AppConfig.applyProgressColor(progressBar, instance);
    }

    /**
     * Completes a "pagseguro" bank slip purchase once the sender hash is known. The card holder
     * fields are sent as empty strings and the card token as "default", since no card is involved;
     * the sender hash is set only when it is non-empty.
     */
    private void prepareCardHolderData(SubscriptionUserData userData) {
        CardHolder cardHolder = new CardHolder();
        cardHolder.name = "";
        cardHolder.date_of_birth = "";
        cardHolder.cpf_cnpj = "";
        cardHolder.phone_area_code = "";
        cardHolder.phone_number = "";

        userData.card_holder = cardHolder;

        if (senderHash != null && !senderHash.isEmpty()) {
            userData.sender_hash = senderHash;
        }

        userData.card_brand = "";
        userData.card_last_4_digits = "";
        userData.card_token = "default";
        userData.reload = "false";
        userData.duration = getSelectedPlanName();
        if (coupon != null)
            userData.coupon = coupon.code;

        submitSubscription(userData);
    }

    /**
     * Loads the server's payment page for the group or media item into a JavaScript-enabled
     * WebView and, once it has loaded, injects a script that runs the payment library's steps and
     * writes each result into the bridge object.
     */
    private void loadPagseguroPage(PagseguroFields field) {
        final WebView webView = findViewById(R.id.pagseguroWebView);
        WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);

        // The name given here must match the AccessPagseguroAPI name the injected script calls, or
        // the script cannot read the session or report its results.
        webView.addJavascriptInterface(field, "AccessPagseguroAPI");


        // Both URLs are built from HttpRequester.SERVER_ADDR_HTTPS: user_groups/<id>/subscription
        // for a plan, <collection>/<id>/payment for a media item.
        if (userGroupInfo != null)
            webView.loadUrl(HttpRequester.SERVER_ADDR_HTTPS + "user_groups/" + userGroupInfo.id + "/subscription");

        if (mediaInfo != null)
            webView.loadUrl(HttpRequester.SERVER_ADDR_HTTPS + mediaInfo.collection + "/" + mediaInfo.id + "/payment");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // The script sets the session id, then asks for the sender hash. For a card it
                // looks up the brand from the first six digits and only with a non-empty brand
                // creates the card token, because the token call needs the brand. Each success is
                // written through a setter; each failure sets the pagseguro error flag, which
                // update() turns into a dialog.
                webView.loadUrl("javascript:(function() { " +
                        "console.log(AccessPagseguroAPI.getSession_id());" +
                        "var isCard = AccessPagseguroAPI.isCard();" +
                        "var session_id = AccessPagseguroAPI.getSession_id();" +
                        "PagSeguroDirectPayment.setSessionId(session_id);" +

                        "PagSeguroDirectPayment.onSenderHashReady(function(response){" +
                        "if(response.status == 'error') {" +
                        "AccessPagseguroAPI.setPagseguro_error(true);" +
                        "console.log(response.message);" +
                        "return false;}" +

                        "var hash = response.senderHash;" +
                        "console.log('sender hash: ' + hash);" +
                        "AccessPagseguroAPI.setSender_hash(hash);" +
                        "});" +

                        "if(isCard) {" +
                        "PagSeguroDirectPayment.getBrand({" +
                        "cardBin: AccessPagseguroAPI.getFirst_6_digits()," +

                        "success: function(response) {" +
                        "var card_brand = response.brand.name;" +
                        "AccessPagseguroAPI.setCard_brand(card_brand);" +

                        "var card_brand_getter = '';" +
                        "console.log('size card_brand_getter: ' + card_brand_getter.length);" +
                        "card_brand_getter = AccessPagseguroAPI.getCard_brand();" +
                        "console.log('size card_brand_getter: ' + card_brand_getter.length);" +

                        "if(card_brand_getter.length != 0) {" +
                        "PagSeguroDirectPayment.createCardToken({" +
                        "cardNumber: AccessPagseguroAPI.getCard_number()," +
                        "brand: AccessPagseguroAPI.getCard_brand()," +
                        "cvv: AccessPagseguroAPI.getCvv()," +
                        "expirationMonth: AccessPagseguroAPI.getExpirationMonth()," +
                        "expirationYear: AccessPagseguroAPI.getExpirationYear()," +

                        "success: function(response) {" +
                        "var card_token = response.card.token;" +
                        "AccessPagseguroAPI.setCard_token(card_token);" +
                        "}," +
                        "error: function(response) {" +
                        "AccessPagseguroAPI.setPagseguro_error(true);" +
                        "}," +
                        "complete: function(response) {" +
                        "}" +
                        "});" +
                        "}" +
                        "}," +

                        "error: function(response) {" +
                        "AccessPagseguroAPI.setPagseguro_error(true);" +
                        "}," +

                        "complete: function(response) {" +
                        "}" +
                        "});" +
                        "}" +
                        "})()");

            }
        });
    }

    /**
     * Sets the action button for a recurrent group subscription: "canceled" offers reactivation,
     * and "paid", "pending" and "trial" each offer cancellation. Media items and non-recurrent
     * groups hide it; any other status leaves the button as it was.
     */
    private void updateActionButton(SubscriptionInfo subscriptionInfo) {
        if (userGroupInfo == null) {
            subscriptionActionButton.setVisibility(View.GONE);

        } else {
            if (userGroupInfo != null && !userGroupInfo.recurrent) {
                subscriptionActionButton.setVisibility(View.GONE);
            } else {
                switch (subscriptionInfo.status) {
                    case "canceled":
                        subscriptionActionButton.setVisibility(View.VISIBLE);
                        subscriptionActionButton.setText(getString(R.string.subscription_reactivate));
                        // With instance colours enabled the reactivate button takes the primary
                        // style; otherwise it uses the app's confirm button drawable and text
                        // colour.
                        if (instance != null && AppConfig.useInstanceColors()) {
                            AppConfig.stylePrimaryButton(subscriptionActionButton, instance);
                        } else {
                            subscriptionActionButton.setBackground(getResources().getDrawable(R.drawable.general_confirm_button_background));
                            subscriptionActionButton.setTextColor(getResources().getColor(R.color.general_confirm_button_text_color));
                        }
                        subscriptionActionButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                reactivateSubscription();
                            }
                        });
                        break;
                    case "paid":
                        subscriptionActionButton.setVisibility(View.VISIBLE);
                        subscriptionActionButton.setText(getString(R.string.cancel_signature));
                        subscriptionActionButton.setBackgroundColor(getResources().getColor(R.color.status_expired_color));
                        subscriptionActionButton.setTextColor(getResources().getColor(R.color.white));
                        subscriptionActionButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                cancelSubscription();
                            }
                        });
                        break;
                    case "pending":
                        subscriptionActionButton.setVisibility(View.VISIBLE);
                        subscriptionActionButton.setText(getString(R.string.cancel_signature));
                        subscriptionActionButton.setBackgroundColor(getResources().getColor(R.color.status_expired_color));
                        subscriptionActionButton.setTextColor(getResources().getColor(R.color.white));
                        subscriptionActionButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                cancelSubscription();
                            }
                        });
                        break;
                    case "trial":
                        subscriptionActionButton.setVisibility(View.VISIBLE);
                        subscriptionActionButton.setText(getString(R.string.cancel_signature));
                        subscriptionActionButton.setBackgroundColor(getResources().getColor(R.color.status_expired_color));
                        subscriptionActionButton.setTextColor(getResources().getColor(R.color.white));
                        subscriptionActionButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                cancelSubscription();
                            }
                        });
                        break;
                }
            }
        }
    }

    /**
     * Downloads the invoice PDF, unless a download is already running, in which case only an alert
     * is shown. The URL comes from the media item's subscription when there is one, otherwise from
     * currentSubscription; the file is named with the media id when mediaInfo is set and with the
     * subscription id when it is not.
     */
    private void downloadInvoice(String subscription_type) {
        if (downloadInProgress) {
            DialogHelper.showAlert(this, instance, "", getString(R.string.downloading_slip));
        } else {
            if (mediaInfo != null && mediaInfo.tvod_subscription != null) {
                if (subscription_type.equals("pagseguro")) {
                    // For "pagseguro" the last "print.jhtml" in the URL is swapped for
                    // "print_pdf.jhtml", keeping everything before and after it. Example:
                    // ".../print.jhtml?code=9" becomes ".../print_pdf.jhtml?code=9".
                    int startIndex = mediaInfo.tvod_subscription.invoice_url.lastIndexOf("print.jhtml");
                    String firstPart = mediaInfo.tvod_subscription.invoice_url.substring(0, startIndex);
                    String secondPart = mediaInfo.tvod_subscription.invoice_url.substring(startIndex + "print.jhtml".length());
                    String pdfLink = firstPart + "print_pdf.jhtml" + secondPart;
                    downloadPdf(getString(R.string.downloading_slip), "invoice_", mediaInfo.id, pdfLink);
                } else {
                    downloadPdf(getString(R.string.downloading_slip), "invoice_", mediaInfo.id, mediaInfo.tvod_subscription.invoice_url);
                }
            } else {
                // This branch and the next one exclude each other by mediaInfo, so at most one
                // download starts; with no current subscription nothing is downloaded.
                if (currentSubscription != null && mediaInfo != null) {
                    if (subscription_type.equals("pagseguro")) {
                        int startIndex = currentSubscription.invoice_url.lastIndexOf("print.jhtml");
                        String firstPart = currentSubscription.invoice_url.substring(0, startIndex);
                        String secondPart = currentSubscription.invoice_url.substring(startIndex + "print.jhtml".length());
                        String pdfLink = firstPart + "print_pdf.jhtml" + secondPart;
                        downloadPdf(getString(R.string.downloading_slip), "invoice_", mediaInfo.id, pdfLink);
                    } else {
                        downloadPdf(getString(R.string.downloading_slip), "invoice_", mediaInfo.id, currentSubscription.invoice_url);
                    }
                }
                if (currentSubscription != null && mediaInfo == null) {
                    if (subscription_type.equals("pagseguro")) {
                        int startIndex = currentSubscription.invoice_url.lastIndexOf("print.jhtml");
                        String firstPart = currentSubscription.invoice_url.substring(0, startIndex);
                        String secondPart = currentSubscription.invoice_url.substring(startIndex + "print.jhtml".length());
                        String pdfLink = firstPart + "print_pdf.jhtml" + secondPart;
                        downloadPdf(getString(R.string.downloading_slip), "invoice_", currentSubscription.id, pdfLink);
                    } else {
                        downloadPdf(getString(R.string.downloading_slip), "invoice_", currentSubscription.id, currentSubscription.invoice_url);
                    }
                }
            }
        }
    }

    /**
     * Returns the plan name for a selected PlanItem or the tvod_type for a selected TVODPrice; an
     * empty string when nothing is selected or the selection is of another type. The result is
     * sent as the duration of each purchase.
     */
    private String getSelectedPlanName() {
        Object selected = selectionGroup.getSelectedItem();
        if (selected != null) {
            if (selected instanceof UserGroupInfo.PlanItem) {
                UserGroupInfo.PlanItem selectedItem = (UserGroupInfo.PlanItem) selected;
                return selectedItem.getName();
            } else if (selected instanceof TVODPrice) {
                TVODPrice selectedTvOd = (TVODPrice) selected;
                return selectedTvOd.tvod_type;
            }
        }
        return "";
    }

    /**
     * Receives a card token from any gateway, or "default" when the stored card is reused. During
     * a card change it only calls changeCreditCard; otherwise it builds the purchase with
     * installments, plan name and coupon and submits it once.
     */
    private void submitWithCardToken(String token) {
        String subscription_type = instance.instanceInfo.subscription_type;
        if (changingCard) {
            changingCard = false;
            changeCreditCard(token);
        } else {
            SubscriptionUserData userData = new SubscriptionUserData();
            userData.payment_method = "card";
            userData.card_token = token;
            userData.installments = selectionGroup.getInstallments();
            userData.reload = "false";
            userData.duration = getSelectedPlanName();
            if (coupon != null)
                userData.coupon = coupon.code;

            // For "pagseguro" the data built above is replaced by the card form's own data, filled
            // with the sender hash, brand and token gathered by update().
            if (!subscription_type.equals("pagseguro")) {
                submitSubscription(userData);
            }

            if (subscription_type.equals("pagseguro")) {
                userData = (SubscriptionUserData) creditCardForm.getCardData("pagseguro");
                userData.sender_hash = senderHash;
                userData.card_brand = cardBrand;
                userData.card_token = token;
                userData.payment_method = "card";
                userData.installments = selectionGroup.getInstallments();
                userData.reload = "false";
                userData.duration = getSelectedPlanName();
                if (coupon != null)
                    userData.coupon = coupon.code;

                // Emptying the three values means update() cannot submit this card again until the
                // page script reports a fresh hash, brand and token.
                senderHash = "";
                cardBrand = "";
                cardToken = "";

                submitSubscription(userData);
            }

        }
    }

    /**
     * Starts the purchase for the selected method. Each branch is responsible for hiding the
     * progress view again when it stops early, for example on a failed validation.
     */
    private void onSubscribeClicked() {
        setLoading(true);
        switch (paymentMethodWidget.getCurrentSelectedMethod()) {
            case "card":
                submitCreditCard();
                break;
            case "boleto":
                submitBoleto();
                break;
            case "coupon":
                submitCoupon();
                break;
        }
        // These coupon hints are set right after the request is started, without waiting for its
        // answer: a required coupon gets the required message, and the coupon method on a group
        // whose coupon is optional gets the invalid message.
        if (userGroupInfo != null && userGroupInfo.coupon && userGroupInfo.coupon_required)
            couponWidget.setCouponRequiredError(getResources().getString(R.string.coupon_field_required));
        if (paymentMethodWidget.getCurrentSelectedMethod().equals("coupon") && userGroupInfo != null && userGroupInfo.coupon)
            if (userGroupInfo.coupon && !userGroupInfo.coupon_required)
                couponWidget.setCouponRequiredError(getResources().getString(R.string.coupon_field_invalid));
    }

    /**
     * Validates the bank slip form for the instance's subscription type. For "pagseguro" the payer
     * is stored in boletoData and a session is fetched, with the purchase finished later by
     * update(); other types submit straight away with plan name and coupon.
     */
    private void submitBoleto() {
        String subscription_type = instance.instanceInfo.subscription_type;
        if (bankSlipForm.validate(subscription_type)) {
            if (subscription_type.equals("pagseguro")) {
                boletoData = new SubscriptionUserData();
                boletoData.payment_method = "boleto";
                boletoData.payer = bankSlipForm.getPayer(subscription_type);
                pagseguroFields.setCard(false);
                fetchPagseguroSession();

            } else {
                SubscriptionUserData userData = new SubscriptionUserData();
                userData.payment_method = "boleto";
                userData.payer = bankSlipForm.getPayer(subscription_type);
                userData.reload = "false";
                userData.duration = getSelectedPlanName();
                if (coupon != null)
                    userData.coupon = coupon.code;

                submitSubscription(userData);
            }
        } else {
            setLoading(false);
        }
    }

    /**
     * Handles the change-of-card button from the invoices widget. changingCard is set before the
     * token request so submitWithCardToken sends the token to changeCreditCard; "pagseguro" is not
     * handled here and ends in the unsupported-type message.
     */
    private void submitCardPayment() {
        setLoading(true);
        if (creditCardForm.validate()) {
            changingCard = true;
            String subscription_type = instance.instanceInfo.subscription_type;
            switch (subscription_type) {
                case "iugu":
                    submitIuguCard();
                    break;
                case "vindi":
                    submitVindiCard();
                    break;
                case "stripe":
                    submitStripeCard();
                    break;
                default:
                    DialogHelper.showMessage(SubscribeActivity.this, instance, getString(R.string.unsuported_subscription_type));
                    changingCard = false;
            }
        } else {
            setLoading(false);
        }
    }

    /**
     * A newly typed card is validated and tokenized by the gateway for the instance's type, with
     * "pagseguro" going through the WebView session. Without a new card the stored one is used by
     * passing "default" as the token.
     */
    private void submitCreditCard() {
        // A subscription, even after a change of card that failed
        changingCard = false;
        if (creditCardForm.isNewCardEntered()) {
            if (creditCardForm.validate()) {
                String subscription_type = instance.instanceInfo.subscription_type;
                switch (subscription_type) {
                    case "iugu":
                        submitIuguCard();
                        break;
                    case "vindi":
                        submitVindiCard();
                        break;
                    case "stripe":
                        submitStripeCard();
                        break;
                    case "pagseguro":
                        pagseguroFields.setCard(true);
                        fetchPagseguroSession();
                        break;
                    default:
                        DialogHelper.showMessage(SubscribeActivity.this, instance, getString(R.string.unsuported_subscription_type));
                }
            } else {
                setLoading(false);
            }
        } else {
            submitWithCardToken("default");
        }
    }

    /**
     * A coupon purchase sends no card or payer data, only the coupon code along with the
     * installments and plan name from the selection group.
     */
    private void submitCoupon() {
        SubscriptionUserData userData = new SubscriptionUserData();
        userData.payment_method = "coupon";
        userData.installments = selectionGroup.getInstallments();
        userData.reload = "false";
        userData.duration = getSelectedPlanName();
        if (coupon != null)
            userData.coupon = coupon.code;

        submitSubscription(userData);
    }

    /**
     * Requests a card token for the "iugu" type, using the instance's public key as the account
     * id. The test flag is true only when HttpRequester.SERVER equals "modolo".
     */
    private void submitIuguCard() {
        setLoading(true);
        IuguCardData data = (IuguCardData) creditCardForm.getCardData("iugu");
        IuguTokenRequestData tokenData = new IuguTokenRequestData();
        tokenData.account_id = instance.instanceInfo.subscription_public_key;
        tokenData.data = data;
        tokenData.test = HttpRequester.SERVER.equals("modolo");

        pendingCall = HttpRequester.requestIuguCardToken(new Callback() {
            @Override
            public void onFailure(Call call, Throwable t) {
                if (call.isCanceled()) {
                    return;
                }
                DialogHelper.showMessage(SubscribeActivity.this, instance, t.getMessage());
                setLoading(false);
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    if (response.body() instanceof IuguTokenResponse) {
                        IuguTokenResponse iuguToken = (IuguTokenResponse) response.body();
                        submitWithCardToken(iuguToken.token);
                    }
                } else {
                    try {
                        String errorString = response.errorBody().string();
                        // A 422 answer carries per-field errors: the first card number error is
                        // shown with the number label and the number field is highlighted. Other
                        // error codes are parsed as a single error text and shown as is.
                        if (response.raw().code() == 422) {
                            Gson gson = new Gson();
                            IuguTokenError.Error422 error = gson.fromJson(errorString, IuguTokenError.Error422.class);
                            if (error.errors != null && error.errors.number != null && error.errors.number.size() > 0) {
                                String errorMessage = error.errors.number.get(0);
                                DialogHelper.showMessage(SubscribeActivity.this, instance, getString(R.string.number) + " " + errorMessage);
                                creditCardForm.highlightCardNumber();
                                setLoading(false);
                            }
                        } else {
                            Gson gson = new Gson();
                            IuguTokenError.DefaultError error = gson.fromJson(errorString, IuguTokenError.DefaultError.class);
                            DialogHelper.showMessage(SubscribeActivity.this, instance, error.errors);
                            setLoading(false);
                        }

                    } catch (Exception exception) {
                        exception.printStackTrace();
                        DialogHelper.showMessage(SubscribeActivity.this, instance, exception.getMessage());
                    }
                }
            }
        }, tokenData);
    }

    /**
     * Stores the choice by its type, since the same listener serves plans and media prices. A
     * media price also passes its tvod_type to the coupon widget.
     */
    @Override
    public void onPlanSelected(Object selectedItem) {
        if (selectedItem instanceof UserGroupInfo.PlanItem)
            selectedPlan = (UserGroupInfo.PlanItem) selectedItem;

        if (selectedItem instanceof TVODPrice) {
            tvodPrice = (TVODPrice) selectedItem;
            couponWidget.setTvodType(tvodPrice.tvod_type);
        }
    }

    /**
     * Shows the form for the chosen method and hides the others. A card with the "pagseguro" type
     * also shows the buyer and card owner sections and hides the stored-card block; the coupon
     * method hides the plan list. The coupon widget and selection group are told the method before
     * the list is rebuilt.
     */
    @Override
    public void onPaymentMethodChanged(String paymentMethod, String subscription_type) {
        switch (paymentMethod) {
            case "card":
                if (subscription_type.equals("pagseguro")) {
                    buyerFormLayout.setVisibility(View.VISIBLE);
                    ownerCardFormLayout.setVisibility(View.VISIBLE);
                    creditCardForm.findViewById(R.id.default_card_data_layout).setVisibility(View.GONE);
                }
                creditCardForm.setVisibility(View.VISIBLE);
                if (creditCardForm.shouldHideDefaultCard()) {
                    creditCardForm.findViewById(R.id.default_card_data_layout).setVisibility(View.GONE);
                }
                bankSlipForm.setVisibility(View.GONE);

                durationLabel.setVisibility(View.VISIBLE);
                durationsContainer.setVisibility(View.VISIBLE);
                break;
            case "boleto":
                creditCardForm.setVisibility(View.GONE);
                bankSlipForm.setVisibility(View.VISIBLE);
                bankSlipForm.setSubscriptionType(subscription_type);
                durationLabel.setVisibility(View.VISIBLE);
                durationsContainer.setVisibility(View.VISIBLE);
                break;
            case "coupon":
                creditCardForm.setVisibility(View.GONE);
                bankSlipForm.setVisibility(View.GONE);
                durationLabel.setVisibility(View.GONE);
                durationsContainer.setVisibility(View.GONE);
                break;
        }

        couponWidget.setPaymentMethod(paymentMethod);
        selectionGroup.setPaymentMethod(paymentMethod);
        refreshPlans();
    }

    /**
     * Only the field is cleared; the plan prices keep their coupon binding until the next
     * refreshPlans.
     */
    @Override
    public void onCouponCleared() {
        coupon = null;
    }

    @Override
    public void onInvoiceDownload() {
        downloadInvoice(instance.instanceInfo.subscription_type);
    }

    @Override
    public void onConfirmPayment() {
        submitCardPayment();
    }

    /**
     * The comparison is by reference, so applying the same Coupon object again does nothing. A
     * different one replaces the coupon and the media item and rebuilds the options with the new
     * prices.
     */
    @Override
    public void onCouponApplied(Coupon coupon, GeneralMediaInfo updatedMedia) {
        if (this.coupon != coupon) {
            this.coupon = coupon;
            this.mediaInfo = updatedMedia;
            refreshPlans();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result of the cancellation quiz: the answer is sent along with the cancellation
        if (requestCode == 5000) {
            // Only results 5100 and 5200 lead to cancellation. A String in the "userObj" extra is
            // sent as the answer; anything else sends an empty string.
            if (resultCode == 5100 || resultCode == 5200) {
                Serializable serializable = data.getSerializableExtra("userObj");
                if (serializable instanceof String) {
                    String quizResponse = (String) serializable;
                    pendingCall = HttpRequester.cancelSubscription(SubscribeActivity.this, user.userInfo.id, currentSubscription.id, quizResponse);
                } else {
                    pendingCall = HttpRequester.cancelSubscription(SubscribeActivity.this, user.userInfo.id, currentSubscription.id, "");
                }
            }
        }
    }

    /**
     * Result 1100 is set and every HttpRequester request is cancelled. The failure handlers here
     * return early on a cancelled call, so no dialog or view change follows after leaving.
     */
    @Override
    public void onBackPressed() {
        setResult(1100);
        super.onBackPressed();
        HttpRequester.cancelAllRequests();
        finishWithResult(1100);
    }

    /**
     * Signs the user out with the "signout" reason when the base activity reports its cookies were
     * cleared.
     */
    @Override
    public void onCookiesCleanup() {
        logout(user, false, "signout");
    }

    /**
     * Reads the user, instance, group, selected plan, media item and flags from the intent, binds
     * the views, themes them, wires the widget listeners and starts the first load. The selection
     * group has to exist before that load, because loadPlanData and refreshPlans use it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subscribe_activity);
        user = (User) getIntent().getSerializableExtra("user");
        instance = (Instance) getIntent().getSerializableExtra("instance");
        userGroupInfo = (UserGroupInfo) getIntent().getSerializableExtra("userGroupInfo");
        selectedPlan = (UserGroupInfo.PlanItem) getIntent().getSerializableExtra("selectedPlan");
        mediaInfo = (GeneralMediaInfo) getIntent().getSerializableExtra("mediaInfo");
        // The two flags are read with getSerializableExtra and unboxed, so each is read only when
        // hasExtra confirms it is present; otherwise the field keeps its false default.
        if (getIntent().hasExtra("showChangeCardButton"))
            showChangeCardButton = (boolean) getIntent().getSerializableExtra("showChangeCardButton");

        if (getIntent().hasExtra("isUserConfig"))
            isUserConfig = (boolean) getIntent().getSerializableExtra("isUserConfig");

        mainLayout = findViewById(R.id.subscribe_main_layout);
        errorView = findViewById(R.id.base_error);
        planNameView = findViewById(R.id.subscribe_plan_name);
        planDescriptionWebView = findViewById(R.id.subscribe_plan_html_desc);
        subscribeLayout = findViewById(R.id.subscribe_layout);
        paymentMethodWidget = findViewById(R.id.paymentMethod);
        creditCardForm = findViewById(R.id.credit_card_form);
        bankSlipForm = findViewById(R.id.bank_slip_form);
        couponWidget = findViewById(R.id.coupom_widget);
        durationLabel = findViewById(R.id.duration_label);
        durationsContainer = findViewById(R.id.durations_container);
        agreementLayout = findViewById(R.id.agreement_layout);
        agreementCheckBox = findViewById(R.id.agreement_checkbox);
        subscribeButton = findViewById(R.id.subscribe_bt);
        subscriptionActionButton = findViewById(R.id.subscription_action_bt);
        invoicesWidget = findViewById(R.id.invoice_widget);
        progressLayout = findViewById(R.id.progress_layout);
        progressBar = findViewById(R.id.progress_bar);
        buyerFormLayout = creditCardForm.findViewById(R.id.buyer_form_layout);
        ownerCardFormLayout = creditCardForm.findViewById(R.id.owner_card_form_layout);
        trialTextView = findViewById(R.id.trial_text);

        // Starting from empty strings lets update() and the submit check use isEmpty without null
        // checks on the first round.
        cardToken = "";
        cardBrand = "";
        senderHash = "";

        pagseguroFields = new PagseguroFields(this);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setCustomView(R.layout.actionbar);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
        }

        backButton = findViewById(R.id.back_bt);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        applyInstanceTheme(instance);

        // For "iugu" the bank slip country is fixed to "Brasil" and locked; for "pagseguro" and
        // "vindi" both the card and bank slip country fields are.
        String paymentProcessor = instance.instanceInfo.subscription_type;
        if (paymentProcessor.equals("iugu")) {
            bankSlipForm.getPayer_country().setText("Brasil");
            bankSlipForm.getPayer_country().setEnabled(false);
        }
        if (paymentProcessor.equals("pagseguro") || paymentProcessor.equals("vindi")) {
            creditCardForm.getPayer_country().setText("Brasil");
            creditCardForm.getPayer_country().setEnabled(false);
            bankSlipForm.getPayer_country().setText("Brasil");
            bankSlipForm.getPayer_country().setEnabled(false);
        }

        final String userGroupId = getIntent().getStringExtra("userGroupId");
        String tvOdID = getIntent().getStringExtra("tvodId");
        boolean mustReloadOnBack = getIntent().getBooleanExtra("mustReloadOnBack", false);

        // Set now so that leaving the screen by any path returns 1100, even when nothing is
        // bought.
        if (mustReloadOnBack)
            setResult(1100);

        subscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A previous payment error is cleared before a retry, so its text in errorView is
                // not shown next to the new attempt.
                if (paymentError) {
                    paymentError = false;
                    errorView.setVisibility(View.GONE);
                }
                onSubscribeClicked();
            }
        });

        if (showChangeCardButton)
            creditCardForm.setShowChangeCardButton(showChangeCardButton);

        creditCardForm.setWidgetListener(this);
        paymentMethodWidget.setInstance(instance);
        paymentMethodWidget.setPaymentMethodWidgetListener(this);
        couponWidget.setWidgetListener(this);
        invoicesWidget.setWidgetListener(this);
        invoicesWidget.setBankSlipWidgetListener(this);
        bankSlipForm.setWidgetListener(this);

        selectionGroup = new SelectionGroup();
        selectionGroup.setSelectionListener(this);
        // The progress view stays up until the first response, or until loadPlanData calls
        // setupPaymentView.
        setLoading(true);
        // A group id without its data loads the group first; otherwise a tvod id loads that item's
        // subscription. With neither, the data from the intent is used directly.
        if (userGroupInfo == null && userGroupId != null && !userGroupId.isEmpty())
            pendingCall = HttpRequester.requestUserGroup(SubscribeActivity.this, userGroupId, 1);
        else if (tvOdID != null && !tvOdID.isEmpty())
            pendingCall = HttpRequester.requestTvOdUser(SubscribeActivity.this, user.userInfo.id, tvOdID);
        else {
            // Prefills the bank slip form with the user's saved payment details. Failures are
            // ignored, and the answer may arrive after loadPlanData below has already built the
            // screen.
            HttpRequester.requestUserPaymentInfo(new Callback() {
                @Override
                public void onFailure(Call call, Throwable t) {
                    return;
                }

                @Override
                public void onResponse(Call call, Response response) {
                    if (response.isSuccessful() && response.body() instanceof User) {
                        User user = (User) response.body();
                        User.PaymentInfo paymentInfo = user.payment_info;
                        if (paymentInfo != null) {
                            SubscribeActivity.this.paymentInfo = paymentInfo;
                            bankSlipForm.setFieldsInitialValues(paymentInfo);
                        }
                    }
                }
            });

            loadPlanData();
        }
    }

    /**
     * Clears the description WebView's cache and destroys it when the activity goes away.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (planDescriptionWebView != null) {
            planDescriptionWebView.clearCache(true);
            planDescriptionWebView.destroy();
        }
    }

    /**
     * The shared callback for every HttpRequester call started with this activity as listener. A
     * call reporting isCanceled() true is ignored and leaves the loading state unchanged.
     */
    @Override
    public void onFailure(Call call, Throwable t) {
        if (call.isCanceled()) {
            return;
        }
        setLoading(false);
        showErrorDialog(instance, getString(R.string.general_fail_message));
    }

    /**
     * Branches on the body's type and usually returns from the branch that handled it. Branches
     * that fall through reach the DefaultStatusResponse check and then the final
     * setLoading(false).
     */
    @Override
    public void onResponse(Call call, Response response) {
        if (response.isSuccessful()) {
            errorView.setVisibility(View.GONE);
            // A successful subscription reloads the group, which flows back through loadPlanData
            // into the subscription search and shows the new subscription. With status false
            // nothing returns, so the form comes back at the end.
            if (response.body() instanceof SubscribeUserGroupResponse) {
                SubscribeUserGroupResponse subscribeUserGroupResponse = (SubscribeUserGroupResponse) response.body();
                if (subscribeUserGroupResponse.status) {
                    pendingCall = HttpRequester.requestUserGroup(SubscribeActivity.this, userGroupInfo.id, 1);
                    setResult(1100);
                    return;
                }
            } else if (response.body() instanceof TvOdInfoId) {
                TvOdInfoId tvOdInfoId = (TvOdInfoId) response.body();
                planNameView.setText(tvOdInfoId.tvod.name);
                currentSubscription = tvOdInfoId.tvod;
                showSubscriptionInfo(currentSubscription);
                subscriptionActionButton.setVisibility(View.GONE);
                return;
            } else if (response.body() instanceof Subscription) {
                Subscription sub = (Subscription) response.body();
                currentSubscription = sub.info;
                showSubscriptionInfo(sub.info);
                return;
            } else if (response.body() instanceof Subscriptions) {
                Subscriptions subscriptions = (Subscriptions) response.body();
                boolean foundSubscription = false;
                for (final SubscriptionInfo subscriptionInfo : subscriptions.subscriptions) {
                    if (subscriptionInfo.user_group_id.equals(userGroupInfo.id)) {
                        foundSubscription = true;
                        currentSubscription = subscriptionInfo;
                        pendingCall = HttpRequester.requestUserSubscription(this, user.userInfo.id, subscriptionInfo.id);
                        break;
                    }

                }
                // With no match on this page, the next page is requested. The answer comes back
                // through this same handler, so paging continues until a match is found. The last
                // page without one offers the plans instead. Example: if current is 1, page 2 is
                // requested.
                if (!foundSubscription && subscriptions.pagination.last) {
                    setupPaymentView();
                } else if (!foundSubscription) {
                    int page = subscriptions.pagination.current + 1;
                    pendingCall = HttpRequester.requestUserSubscriptions(SubscribeActivity.this, user.userInfo.id, page, false);
                }
                return;
            } else if (response.body() instanceof UserGroup) {
                UserGroup userGroup = (UserGroup) response.body();
                userGroupInfo = userGroup.userGroupInfo;
                loadPlanData();
                return;
            } else if (response.body() instanceof DeleteSusbscriptionResponse) {
                DefaultStatusResponse statusResp = (DeleteSusbscriptionResponse) response.body();
                if (statusResp.isSuccessful())
                    finishWithResult(1100);
                else
                    DialogHelper.showMessage(this, instance, statusResp.message);
                setLoading(false);
                return;
            } else if (response.body() instanceof ReactivateSubscriptionResponse) {
                DefaultStatusResponse statusResp = (ReactivateSubscriptionResponse) response.body();
                if (statusResp.isSuccessful()) {
                    pendingCall = HttpRequester.requestUserGroup(SubscribeActivity.this, userGroupInfo.id, 1);
                } else
                    DialogHelper.showMessage(this, instance, statusResp.message);
                setLoading(false);
                return;
            } else if (response.body() instanceof PayTVODMediaResponse) {
                PayTVODMediaResponse payMediaResp = (PayTVODMediaResponse) response.body();
                if (payMediaResp.success) {
                    pendingCall = HttpRequester.requestMedia(SubscribeActivity.this, mediaInfo.collection, mediaInfo.id, 1, true, false);
                } else {
                    DialogHelper.showMessage(this, instance, getString(R.string.buy_tvod_error));
                    setLoading(false);
                }
                return;
            } else if (response.body() instanceof GeneralMedia) {
                GeneralMedia media = (GeneralMedia) response.body();
                if (media.info.tvod_subscription != null) {
                    if (media.info.tvod_subscription.status.equals("paid")) {
                        finishWithResult(2100);
                    } else {
                        showSubscriptionInfo(media.info.tvod_subscription);
                        currentSubscription = media.info.tvod_subscription;
                        setResult(2100);
                    }
                } else {
                    DialogHelper.showMessage(this, instance, getString(R.string.buy_tvod_error));
                }
            }
            // Any other DefaultStatusResponse that succeeds reloads the group and returns, so the
            // progress view stays until the group arrives; a failure shows its message.
            if (response.body() instanceof DefaultStatusResponse) {
                DefaultStatusResponse defaultStatusResponse = (DefaultStatusResponse) response.body();
                if (defaultStatusResponse.isSuccessful()) {
                    pendingCall = HttpRequester.requestUserGroup(SubscribeActivity.this, userGroupInfo.id, 1);
                    return;
                } else {
                    DialogHelper.showMessage(this, instance, defaultStatusResponse.message);
                }
            }
        } else {
            // An unsuccessful answer is parsed as a payment error. General messages go to
            // errorView, and field messages are set on the matching input for bank slip payments
            // and for the "pagseguro" type.
            this.paymentError = true;
            errorView.setVisibility(View.GONE);
            String subscription_type = instance.instanceInfo.subscription_type;
            SubscribeUserGroupResponse errorResponse = HttpRequester.parsePaymentError(response);
            if (errorResponse != null) {
                Log.d("SubscribeActivity", errorResponse.toString());
                if (errorResponse.errors != null) {
                    if (errorResponse.errors.base != null) {
                        String errors = joinErrors(errorResponse.errors.base);
                        errorView.setText(errors);
                        errorView.setVisibility(View.VISIBLE);
                    }
                    // Payer errors go to the card form's buyer fields for a "pagseguro" card
                    // payment and to the bank slip form in every other case that reaches here.
                    if (paymentMethodWidget.getCurrentSelectedMethod().equals("boleto") || subscription_type.equals("pagseguro")) {
                        String errors = "";
                        if (errorResponse.errors.payer_name != null) {
                            errors = joinErrors(errorResponse.errors.payer_name);
                            if (subscription_type.equals("pagseguro") && paymentMethodWidget.getCurrentSelectedMethod().equals("card"))
                                creditCardForm.getBuyer_name().setError(errors);
                            else
                                bankSlipForm.getPayer_name().setError(errors);
                        }
                        if (errorResponse.errors.payer_address_street != null) {
                            errors = joinErrors(errorResponse.errors.payer_address_street);
                            if (subscription_type.equals("pagseguro") && paymentMethodWidget.getCurrentSelectedMethod().equals("card"))
                                creditCardForm.getPayer_street().setError(errors);
                            else
                                bankSlipForm.getPayer_street().setError(errors);
                        }
                        if (errorResponse.errors.payer_address_number != null) {
                            errors = joinErrors(errorResponse.errors.payer_address_number);
                            if (subscription_type.equals("pagseguro") && paymentMethodWidget.getCurrentSelectedMethod().equals("card"))
                                creditCardForm.getPayer_street_number().setError(errors);
                            else
                                bankSlipForm.getPayer_street_number().setError(errors);
                        }
                        if (errorResponse.errors.payer_address_complement != null) {
                            errors = joinErrors(errorResponse.errors.payer_address_complement);
                            if (subscription_type.equals("pagseguro") && paymentMethodWidget.getCurrentSelectedMethod().equals("card"))
                                creditCardForm.getPayer_street_complement().setError(errors);
                            else
                                bankSlipForm.getPayer_street_complement().setError(errors);
                        }
                        if (errorResponse.errors.payer_address_district != null) {
                            errors = joinErrors(errorResponse.errors.payer_address_district);
                            if (subscription_type.equals("pagseguro") && paymentMethodWidget.getCurrentSelectedMethod().equals("card"))
                                creditCardForm.getPayer_district().setError(errors);
                            else
                                bankSlipForm.getPayer_district().setError(errors);
                        }
                        if (errorResponse.errors.payer_address_zip_code != null) {
                            errors = joinErrors(errorResponse.errors.payer_address_zip_code);
                            if (subscription_type.equals("pagseguro") && paymentMethodWidget.getCurrentSelectedMethod().equals("card"))
                                creditCardForm.getPayer_cep().setError(errors);
                            else
                                bankSlipForm.getPayer_cep().setError(errors);
                        }
                        if (errorResponse.errors.payer_address_city != null) {
                            errors = joinErrors(errorResponse.errors.payer_address_city);
                            if (subscription_type.equals("pagseguro") && paymentMethodWidget.getCurrentSelectedMethod().equals("card"))
                                creditCardForm.getPayer_city().setError(errors);
                            else
                                bankSlipForm.getPayer_city().setError(errors);
                        }
                        if (errorResponse.errors.payer_address_state != null) {
                            errors = joinErrors(errorResponse.errors.payer_address_state);
                            if (subscription_type.equals("pagseguro") && paymentMethodWidget.getCurrentSelectedMethod().equals("card"))
                                creditCardForm.getPayer_state_error().setError(errors);
                            else
                                bankSlipForm.getPayer_state_error().setError(errors);
                        }
                        // The CPF/CNPJ error has three targets: the buyer field for a "pagseguro"
                        // card payment, the payer CPF field for other types except "iugu" and
                        // "stripe", and the combined CPF/CNPJ field for those two.
                        if (errorResponse.errors.payer_cpf_cnpj != null) {
                            errors = joinErrors(errorResponse.errors.payer_cpf_cnpj);
                            if (subscription_type.equals("pagseguro") && paymentMethodWidget.getCurrentSelectedMethod().equals("card"))
                                creditCardForm.getBuyer_cpf().setError(errors);
                            else if (!subscription_type.equals("iugu") && !subscription_type.equals("stripe"))
                                bankSlipForm.getPayer_cpf().setError(errors);
                            else bankSlipForm.getPayer_cpf_cnpj().setError(errors);
                        }
                        // Area code and number errors share one telephone field. Example: area
                        // code ["invalid"] and number ["too short"] give "invalid\ntoo short" on
                        // that field.
                        if (subscription_type.equals("pagseguro")) {
                            if (errorResponse.errors.payer_phone_area_code != null && errorResponse.errors.payer_phone_area_code != null) {
                                errors = joinErrors(errorResponse.errors.payer_phone_area_code);
                                if (paymentMethodWidget.getCurrentSelectedMethod().equals("boleto"))
                                    bankSlipForm.getPayer_telephone().setError(errors);
                                if (paymentMethodWidget.getCurrentSelectedMethod().equals("card"))
                                    creditCardForm.getBuyer_telephone().setError(errors);
                            }
                            if (errorResponse.errors.payer_phone_number != null) {
                                if (errorResponse.errors.payer_phone_area_code != null)
                                    errors += "\n" + joinErrors(errorResponse.errors.payer_phone_number);
                                else
                                    errors = joinErrors(errorResponse.errors.payer_phone_number);
                                if (paymentMethodWidget.getCurrentSelectedMethod().equals("boleto"))
                                    bankSlipForm.getPayer_telephone().setError(errors);
                                if (paymentMethodWidget.getCurrentSelectedMethod().equals("card"))
                                    creditCardForm.getBuyer_telephone().setError(errors);
                            }
                            // Card holder and card number errors exist only for "pagseguro" card
                            // payments, whose form carries an owner section.
                            if (paymentMethodWidget.getCurrentSelectedMethod().equals("card")) {
                                if (errorResponse.errors.card_holder_name != null) {
                                    errors = joinErrors(errorResponse.errors.card_holder_name);
                                    creditCardForm.getCard_name().setError(errors);
                                }
                                if (errorResponse.errors.card_holder_date_of_birth != null) {
                                    errors = joinErrors(errorResponse.errors.card_holder_date_of_birth);
                                    creditCardForm.getBirth_owner_card().setError(errors);
                                }
                                if (errorResponse.errors.card_holder_cpf_cnpj != null) {
                                    errors = joinErrors(errorResponse.errors.card_holder_cpf_cnpj);
                                    creditCardForm.getCpf_owner_card().setError(errors);
                                }
                                if (errorResponse.errors.card_holder_phone_area_code != null) {
                                    errors = joinErrors(errorResponse.errors.card_holder_phone_area_code);
                                    creditCardForm.getTelephone_owner_card().setError(errors);
                                }
                                // As with the buyer phone, a number error is appended after an
                                // area code error on the owner telephone field instead of
                                // replacing it.
                                if (errorResponse.errors.card_holder_phone_number != null) {
                                    if (errorResponse.errors.card_holder_phone_area_code != null)
                                        errors += "\n" + joinErrors(errorResponse.errors.card_holder_phone_number);
                                    else
                                        errors = joinErrors(errorResponse.errors.card_holder_phone_number);
                                    creditCardForm.getTelephone_owner_card().setError(errors);
                                }
                                if (errorResponse.errors.card_number != null) {
                                    errors = joinErrors(errorResponse.errors.card_number);
                                    creditCardForm.getCard_number().setError(errors);
                                }
                            }
                        }
                        // Country errors are mapped only for types other than "pagseguro", whose
                        // country field is locked to "Brasil".
                        if (!subscription_type.equals("pagseguro")) {
                            if (errorResponse.errors.payer_address_country != null) {
                                errors = joinErrors(errorResponse.errors.payer_address_country);
                                bankSlipForm.getPayer_country().setError(errors);
                            }
                        }
                    }
                }
            } else {
                // Without a payment error the body is tried as a plain status message; if that
                // fails too, the generic error dialog is shown and the method returns before
                // setLoading(false).
                DefaultStatusResponse defaultResponse = HttpRequester.parseDefaultError(response);
                if (defaultResponse != null) {
                    DialogHelper.showMessage(SubscribeActivity.this, instance, defaultResponse.message);
                } else {
                    showErrorDialog(instance, getString(R.string.error_try_again_later));
                    return;
                }
            }
        }
        setLoading(false);
    }

    /**
     * Sets the result code for the calling screen and closes this one.
     */
    public void finishWithResult(int resultCode) {
        setResult(resultCode);
        finish();
    }

    /**
     * Shows a widget's error message in a dialog themed with the instance.
     */
    @Override
    public void showError(String error) {
        DialogHelper.showMessage(this, instance, error);
    }

    /**
     * Same rule as onCouponApplied for groups: only a different Coupon object replaces the group
     * with the updated one and rebuilds the options.
     */
    @Override
    public void onCouponAppliedToGroup(Coupon coupon, UserGroupInfo groupUpdated) {
        if (this.coupon != coupon) {
            this.coupon = coupon;
            userGroupInfo = groupUpdated;
            refreshPlans();
        }
    }

    /**
     * Receives the bridge's changes as the page script reports them one at a time. An error flag
     * shows a dialog and brings the form back; a sender hash is stored and, for a bank slip,
     * immediately finishes the purchase; for a card, brand and token are stored as they come and
     * the purchase is sent only once hash, brand and token are all non-empty.
     */
    @Override
    public void update(Observable o, Object arg) {
        PagseguroFields fields = (PagseguroFields) o;
        if (fields != null) {
            if (fields.isPagseguro_error()) {
                DialogHelper.showMessage(SubscribeActivity.this, instance, getString(R.string.error_try_again_later));
                setLoading(false);
            } else {
                if (fields.getSender_hash() != null && !fields.getSender_hash().isEmpty()) {
                    senderHash = fields.getSender_hash();
                    if (paymentMethodWidget.getCurrentSelectedMethod().equals("boleto"))
                        prepareCardHolderData(boletoData);
                }
                if (paymentMethodWidget.getCurrentSelectedMethod().equals("card")) {
                    if (fields.getCard_brand() != null && !fields.getCard_brand().isEmpty()) {
                        cardBrand = fields.getCard_brand();
                    }
                    if (fields.getCard_token() != null && !fields.getCard_token().isEmpty()) {
                        cardToken = fields.getCard_token();
                    }
                    if (senderHash != null && cardBrand != null && cardToken != null && !senderHash.isEmpty() && !cardBrand.isEmpty() && !cardToken.isEmpty()) {
                        submitWithCardToken(cardToken);
                    }
                }
            }
        }
    }

    @Override
    public void showFragment(Fragment fragment) {

    }

    @Override
    public void setNavigationVisible(boolean visibility) {

    }
}
